/*
 * Holds the default options for a query as mutable fields, each read and written through its own
 * getter and setter, with one string key per option and a fetch plan object. Setters store values
 * without any check, so callers must pass meaningful ones. getClone builds an independent copy by
 * creating a fresh instance and copying all 28 fields. A caller can then change the copy's options
 * without touching the source. Instances are Serializable, and the fixed serialVersionUID
 * identifies the serialized form.
 */
package com.norsanor.ibo.conf;

import com.norsanor.ibo.mapping.fetchplan.IBOFetchPlan;
import com.norsanor.ibo.mapping.fetchplan.impl.IBOFetchPlanImpl;

import java.io.Serializable;

public class QueryConfiguration implements Serializable, Cloneable {

    /**
     * Each key is "com.norsanor.ibo.query.option." plus the field name. For example, the key
     * ending "fetchSize" belongs to fetchSize. New options should follow that pattern.
     */
    public static final String com_norsanor_ibo_query_option_cacheFetchedObjects = "com.norsanor.ibo.query.option.cacheFetchedObjects";

    public static final String com_norsanor_ibo_query_option_fetchAll = "com.norsanor.ibo.query.option.fetchAll";

    public static final String com_norsanor_ibo_query_option_fetchSize = "com.norsanor.ibo.query.option.fetchSize";

    public static final String com_norsanor_ibo_query_option_ignoreCache = "com.norsanor.ibo.query.option.ignoreCache";

    /**
     * The suffix follows the field sqlResultSetType, while the accessors spell it
     * getSQLResultSetType and setSQLResultSetType.
     */
    public static final String com_norsanor_ibo_query_option_sqlResultSetType = "com.norsanor.ibo.query.option.sqlResultSetType";

    public static final String com_norsanor_ibo_query_option_includeSubclasses = "com.norsanor.ibo.query.option.includeSubclasses";

    /**
     * The suffix follows the field name optHint, while the accessors are named getOptimizationHint
     * and setOptimizationHint.
     */
    public static final String com_norsanor_ibo_query_option_optHint = "com.norsanor.ibo.query.option.optHint";

    public static final String com_norsanor_ibo_query_option_resultsetType = "com.norsanor.ibo.query.option.resultsetType";

    public static final String com_norsanor_ibo_query_option_useCachedObjects = "com.norsanor.ibo.query.option.useCachedObjects";

    public static final String com_norsanor_ibo_query_option_useCacheOnly = "com.norsanor.ibo.query.option.useCacheOnly";

    public static final String com_norsanor_ibo_query_option_autoOrder = "com.norsanor.ibo.query.option.autoOrder";

    public static final String com_norsanor_ibo_query_option_fetchHint = "com.norsanor.ibo.query.option.fetchHint";

    public static final String com_norsanor_ibo_query_option_useQueryOptimizer = "com.norsanor.ibo.query.option.useQueryOptimizer";

    public static final String com_norsanor_ibo_query_option_allowIncompleteFetchGroups = "com.norsanor.ibo.query.option.allowIncompleteFetchGroups";

    public static final String com_norsanor_ibo_query_option_maximumJoinDepth = "com.norsanor.ibo.query.option.maximumJoinDepth";

    public static final String com_norsanor_ibo_query_option_useDistinct = "com.norsanor.ibo.query.option.useDistinct";

    /**
     * The suffix follows the field useFetchGroup, which holds an int rather than a boolean.
     */
    public static final String com_norsanor_ibo_query_option_useFetchGroup = "com.norsanor.ibo.query.option.useFetchGroup";

    public static final String com_norsanor_ibo_query_option_lookupNavigations = "com.norsanor.ibo.query.option.lookupNavigations";

    public static final String com_norsanor_ibo_query_option_splitFrimRelations = "com.norsanor.ibo.query.option.splitFrimRelations";

    /**
     * The key ends in sqlHint like the field, while the accessors are spelled getSQLHint and
     * setSQLHint.
     */
    public static final String com_norsanor_ibo_query_option_sqlHint = "com.norsanor.ibo.query.option.sqlHint";

    public static final String com_norsanor_ibo_query_option_sqlFetchClause = "com.norsanor.ibo.query.option.sqlFetchClause";

    public static final String com_norsanor_ibo_query_option_sqlOptimizeForClause = "com.norsanor.ibo.query.option.sqlOptimizeForClause";

    public static final String com_norsanor_ibo_query_option_importRegisteredClasses = "com.norsanor.ibo.query.option.importRegisteredClasses";

    public static final String com_norsanor_ibo_query_option_unique = "com.norsanor.ibo.query.option.unique";

    public static final String com_norsanor_ibo_query_option_aliasing = "com.norsanor.ibo.query.option.aliasing";

    public static final String com_norsanor_ibo_query_option_checkCompleteLoad = "com.norsanor.ibo.query.option.checkCompleteLoad";


    /**
     * The suffix matches the field, while the setter is spelled setLoadFieldsApplyFetchplan with a
     * lowercase p.
     */
    public static final String com_norsanor_ibo_query_option_loadFieldsApplyFetchPlan = "com.norsanor.ibo.query.option.loadFieldsApplyFetchPlan";
    
    /**
     * Fixed so that serialized instances keep matching this class across recompiles, as long as
     * this number stays the same.
     */
    private static final long serialVersionUID = -5559477784635705526L;

    private boolean cacheFetchedObjects = true;

    private boolean fetchAll = false;

    /**
     * Default fetch size of 10; setFetchSize stores any int unchanged, including zero or a
     * negative number.
     */
    private int fetchSize = 10;

    private boolean ignoreCache = false;

    /**
     * Starts at -1 and is kept apart from resultsetType, which starts at 1; each has its own key
     * and accessors, and getClone copies both.
     */
    private int sqlResultSetType = -1;

    private boolean includeSubclasses = true;

    /**
     * Default of 1, reached through getOptimizationHint and setOptimizationHint, whose names
     * differ from the field's.
     */
    private int optHint = 1;

    private int resultsetType = 1;

    private boolean useCachedObjects = true;

    private boolean useCacheOnly = false;
    
    /**
     * Defaults to ConfigurationService.AUTOORDER_NONE (1); setAutoOrder stores any int without
     * checking that it is AUTOORDER_NONE or AUTOORDER_PK.
     */
    private int autoOrder = ConfigurationService.AUTOORDER_NONE;
    
    /**
     * Defaults to ConfigurationService.FETCHHINT_JOIN (1); the other declared value is
     * FETCHHINT_SEPARATECOLLECTIONS (2), and setFetchHint does not check between them.
     */
    private int fetchHint = ConfigurationService.FETCHHINT_JOIN;
    
    /**
     * Has no initializer, so it starts false by the language default, as does
     * allowIncompleteFetchGroups below.
     */
    private boolean useQueryOptimizer;

    private boolean allowIncompleteFetchGroups;

    /**
     * Default of 1; setMaximumJoinDepth accepts any int without a range check.
     */
    private int maximumJoinDepth = 1;

    /**
     * The parameter is named customOptimizer but simply sets useQueryOptimizer.
     */
    public void setUseQueryOptimizer(final boolean customOptimizer) {
        useQueryOptimizer = customOptimizer;
    }

    public boolean isUseQueryOptimizer() {
        return useQueryOptimizer;
    }

    /** Should DISTINCT be applied by default to queries. */
    private boolean useDistinct = false;

    /**
     * An int despite the use prefix, defaulting to 1 and exposed as getUseFetchGroup and
     * setUseFetchGroup.
     */
    private int useFetchGroup = 1;

    private boolean checkCompleteLoad = true;

    private boolean lookupNavigations = true;

    private boolean splitFrimRelations = false;

    /**
     * These three SQL strings start as null; the setters accept null, which puts an option back to
     * its initial unset state.
     */
    private String sqlHint;

    private String sqlFetchClause;

    private String sqlOptimizeForClause;

    private boolean importRegisteredClasses = false;
    
    private boolean unique = false;
    
    private boolean aliasing = true;
    
    /**
     * The apply fetchplan behaviour when loading fields.
     */
    private int loadFieldsApplyFetchPlan = ConfigurationService.LOADFIELDS_APPLYFETCHPLAN_IF_MEMBER;
    
    /**
     * Only this initializer and getClone assign this field, and no setter replaces it. Serializing
     * an instance also writes this object, so its runtime class must itself be serializable.
     */
    private IBOFetchPlan fetchPlan = new IBOFetchPlanImpl();
    
    /**
     * Creates a new <code>QueryConfiguration</code> instance with default values.
     */
    public QueryConfiguration() {
        // Only runs the Object constructor; every default comes from the field initializers,
        // including a new IBOFetchPlanImpl for each instance.
        super();
    }

    public final int getFetchSize() {
        return this.fetchSize;
    }

    /**
     * Builds the copy with the no-arg constructor, so the defaults and a fresh fetch plan are
     * created first and then overwritten field by field. A field added to the class but left out
     * of this list keeps its default in the copy. For example, fetchSize set to 50 on the source
     * would come back as 10.
     */
    public final QueryConfiguration getClone() {
        QueryConfiguration clonedQueryConfiguration = new QueryConfiguration();

        clonedQueryConfiguration.cacheFetchedObjects = this.cacheFetchedObjects;
        clonedQueryConfiguration.fetchAll = this.fetchAll;
        clonedQueryConfiguration.fetchSize = this.fetchSize;
        clonedQueryConfiguration.ignoreCache = this.ignoreCache;
        clonedQueryConfiguration.includeSubclasses = this.includeSubclasses;
        clonedQueryConfiguration.resultsetType = this.resultsetType;
        clonedQueryConfiguration.useCachedObjects = this.useCachedObjects;
        clonedQueryConfiguration.useDistinct = this.useDistinct;
        clonedQueryConfiguration.useCacheOnly = this.useCacheOnly;
        clonedQueryConfiguration.optHint = this.optHint;
        clonedQueryConfiguration.allowIncompleteFetchGroups = this.allowIncompleteFetchGroups;
        clonedQueryConfiguration.autoOrder = this.autoOrder;
        clonedQueryConfiguration.fetchHint = this.fetchHint;
        clonedQueryConfiguration.useQueryOptimizer = this.useQueryOptimizer;
        clonedQueryConfiguration.maximumJoinDepth = this.maximumJoinDepth;
        clonedQueryConfiguration.useFetchGroup = this.useFetchGroup;
        clonedQueryConfiguration.sqlResultSetType = this.sqlResultSetType;
        clonedQueryConfiguration.lookupNavigations = this.lookupNavigations;
        clonedQueryConfiguration.importRegisteredClasses = this.importRegisteredClasses;
        clonedQueryConfiguration.loadFieldsApplyFetchPlan = this.loadFieldsApplyFetchPlan;
        clonedQueryConfiguration.checkCompleteLoad = this.checkCompleteLoad;
        clonedQueryConfiguration.unique = this.unique;
        clonedQueryConfiguration.aliasing = this.aliasing;
        clonedQueryConfiguration.splitFrimRelations = this.splitFrimRelations;
        // The strings are shared by reference, which cannot link the two objects because strings
        // are immutable.
        clonedQueryConfiguration.sqlHint = this.sqlHint;
        clonedQueryConfiguration.sqlFetchClause = this.sqlFetchClause;
        clonedQueryConfiguration.sqlOptimizeForClause = this.sqlOptimizeForClause;
        // Unlike the other fields, the fetch plan is taken from fetchPlan.getClone() rather than
        // assigned directly. A null fetchPlan would throw NullPointerException here.
        clonedQueryConfiguration.fetchPlan = this.fetchPlan.getClone();
        
        return clonedQueryConfiguration;
    }

    /**
     * Returns optHint under a longer name; the property key still uses optHint.
     */
    public int getOptimizationHint() {
        return this.optHint;
    }

    /**
     * Declared final, like several accessors here, so subclasses cannot override it; unmarked ones
     * such as getOptimizationHint can still be overridden.
     */
    public final int getResultsetType() {
        return this.resultsetType;
    }

    public final boolean isCacheFetchedObjects() {
        return this.cacheFetchedObjects;
    }

    public final boolean isFetchAll() {
        return this.fetchAll;
    }

    public final boolean isIgnoreCache() {
        return this.ignoreCache;
    }

    /**
     * Reads sqlResultSetType, a separate value from the resultsetType returned by
     * getResultsetType.
     */
    public final int getSQLResultSetType() {
        return this.sqlResultSetType;
    }

    public final boolean isIncludeSubclasses() {
        return this.includeSubclasses;
    }

    public final boolean isUseCachedObjects() {
        return this.useCachedObjects;
    }

    /**
     * Reads a field independent of useCachedObjects; nothing in this class keeps the two
     * consistent with each other.
     */
    public boolean isUseCacheOnly() {
        return this.useCacheOnly;
    }

    public boolean isUseDistinct() {
        return this.useDistinct;
    }

    public final void setCacheFetchedObjects(final boolean cacheFetchedObjects) {
        this.cacheFetchedObjects = cacheFetchedObjects;
    }

    public final void setFetchAll(final boolean fetchAll) {
        this.fetchAll = fetchAll;
    }

    /**
     * No validation, so the value is stored exactly as given.
     */
    public final void setFetchSize(final int fetchSize) {
        this.fetchSize = fetchSize;
    }

    public final void setIgnoreCache(final boolean ignoreCache) {
        this.ignoreCache = ignoreCache;
    }

    /**
     * Despite the parameter name, this writes sqlResultSetType; resultsetType changes only through
     * setResultsetType.
     */
    public final void setSQLResultSetType(final int resultSetType) {
        sqlResultSetType = resultSetType;
    }

    public final void setIncludeSubclasses(final boolean includeSubclasses) {
        this.includeSubclasses = includeSubclasses;
    }

    /**
     * Writes optHint without checks; getOptimizationHint returns the same value.
     */
    public void setOptimizationHint(final int optHint) {
        this.optHint = optHint;
    }

    public final void setResultsetType(final int resultsetType) {
        this.resultsetType = resultsetType;
    }

    public final void setUseCachedObjects(final boolean useCachedObjects) {
        this.useCachedObjects = useCachedObjects;
    }

    public void setUseCacheOnly(final boolean useCacheOnly) {
        this.useCacheOnly = useCacheOnly;
    }
    
    public void setUseDistinct(final boolean useDistinct) {
        this.useDistinct = useDistinct;
    }
    
    /**
     * Stores the value unchanged, so an undeclared number such as 5 is kept and later returned by
     * getAutoOrder.
     */
    public void setAutoOrder(final int autoOrder) {
        this.autoOrder = autoOrder;
    }
    
    public int getAutoOrder() {
        return this.autoOrder;
    }

    public void setFetchHint(final int fetchHint) {
        this.fetchHint = fetchHint;
    }
    
    public int getFetchHint() {
        return this.fetchHint;
    }

    /**
     * Not final, unlike most other setters, so a subclass may override it.
     */
    public void setAllowIncompleteFetchGroups(final boolean allowIncompleteFetchGroups) {
        this.allowIncompleteFetchGroups = allowIncompleteFetchGroups;
    }

    public boolean isImportRegisteredClasses() {
        return this.importRegisteredClasses;
    }

    public void setImportRegisteredClasses(final boolean importRegisteredClasses) {
        this.importRegisteredClasses = importRegisteredClasses;
    }

    public boolean isSplitFrimRelations() {
        return this.splitFrimRelations;
    }

    public void setSplitFrimRelations(final boolean splitFrimRelations) {
        this.splitFrimRelations = splitFrimRelations;
    }

    public boolean isAllowIncompleteFetchGroups() {
        return this.allowIncompleteFetchGroups;
    }

    public int getMaximumJoinDepth() {
        return this.maximumJoinDepth;
    }

    /**
     * Stores any int unchanged, including 0 or a negative depth.
     */
    public void setMaximumJoinDepth(final int maxJoinDepth) {
        this.maximumJoinDepth = maxJoinDepth;
    }


    public int getUseFetchGroup() {
        return useFetchGroup;
    }

    public boolean isCheckCompleteLoad() {
        return this.checkCompleteLoad;
    }

    /**
     * Stores the int unchanged; the default was 1.
     */
    public void setUseFetchGroup(final int fetchGroup) {
        useFetchGroup = fetchGroup;
    }

    public void setCheckCompleteLoad(final boolean checkCompleteLoad) {
        this.checkCompleteLoad = checkCompleteLoad;
    }

    /**
     * Sets the SQL hint for queries.
     *
     * @param sqlHint the SQL hint
     */
    public void setSQLHint(final String sqlHint) {
        // Null is accepted and leaves the hint unset as at construction.
        this.sqlHint = sqlHint;
    }
     
    public String getSQLHint() {
        return this.sqlHint;
    }

    /**
     * Sets the fetch clause for SQL query.
     *
     * @param fetchClause set fetchClause parameter
     */
    public void setSQLFetchClause(final String fetchClause) {
        // Stored unchanged, with null allowed as for the other SQL strings.
        sqlFetchClause = fetchClause;
    }

    public String getSQLFetchClause() {
        return this.sqlFetchClause;
    }

    /**
     * Stored unchanged; getClone copies it by reference.
     */
    public void setSQLOptimizeForClause(final String optForClause) {
        sqlOptimizeForClause = optForClause;
    }

    public String getSQLOptimizeForClause() {
        return sqlOptimizeForClause;
    }

    public boolean isLookupNavigations() {
        return this.lookupNavigations;
    }

    public void setLookupNavigations(final boolean lookupNavigations) {
        this.lookupNavigations = lookupNavigations;
    }

    public boolean isUnique() {
        return this.unique;
    }

    public void setUnique(final boolean unique) {
        this.unique = unique;
    }

    /**
     * Uses a get prefix for a boolean, unlike the is accessors nearby; the default is true.
     */
    public boolean getAliasing() {
        return this.aliasing;
    }

    public void setAliasing(boolean aliasing) {
        this.aliasing = aliasing;
    }
    
    /**
     * Returns the held object itself, so changes made through it apply to this configuration's
     * fetch plan.
     */
    public IBOFetchPlan getFetchPlan() {
        return this.fetchPlan;
    }

    /**
     * Defaults to ConfigurationService.LOADFIELDS_APPLYFETCHPLAN_IF_MEMBER (2); the other declared
     * values are NEVER (0) and ALWAYS (1).
     */
    public int getLoadFieldsApplyFetchPlan() {
        return this.loadFieldsApplyFetchPlan;
    }

    /**
     * Spelled with a lowercase p, unlike the getter, and stores any int without checking it
     * against the three LOADFIELDS_APPLYFETCHPLAN values.
     */
    public void setLoadFieldsApplyFetchplan(final int loadFieldsAppyFetchPlan) {
        this.loadFieldsApplyFetchPlan = loadFieldsAppyFetchPlan;
    }
}
