/*
 * Compiles a parsed IQL query into SQL pieces held by an IntermediateQuery and returns the RawSQL
 * produced by prepareSQL. compile creates the intermediate query and lets the select-part compiler
 * fill the result side. It then runs, in a fixed order, an optional inheritance type filter, the
 * user filter, ORDER BY handling, inheritance restrictions for recorded joins and primary-key
 * joins between the tables of each nav point. The intermediateQuery field is the state that every
 * helper reads, so init and then compile must run before any helper is used. FilterCompiler and
 * IQLSimplePathJoinNavigator are handed this compiler, so they can call back into it.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.FilterSegmentList;
import com.norsanor.ibo.core.services.datastore.jdbc.ReferenceFilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.SQLFilterSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.SQLOrderSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.UserFilter;
import com.norsanor.ibo.core.services.datastore.jdbc.ValueFilterSegment;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingUtils;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryParameter;
import com.norsanor.ibo.core.services.impl.server.query.IQL2QueryCompiler;
import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCompilationUnit;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOrderBySegment;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLVariable;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.CollectionMapping;
import com.norsanor.ibo.mapping.DatastoreMapping;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.jdbc.InheritanceClassProvider;
import com.norsanor.ibo.mapping.jdbc.InheritanceDescriptor;
import com.norsanor.ibo.mapping.jdbc.impl.JDBCFieldMapping;
import com.norsanor.ibo.mapping.jdbc.impl.ManyToManyMapping;
import com.norsanor.ibo.mapping.jdbc.impl.MultiTableKeyDescriptor;
import com.norsanor.ibo.mapping.jdbc.impl.OneToOneMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.JDODataStoreException;

/**
 * Each compile call replaces intermediateQuery, so an instance only holds the working state of the
 * latest query it compiled.
 */
public class IQL2SQLCompiler implements IQL2QueryCompiler{

    public static final String TEMPORARY_ALIAS = "iboxtemp";

    private NamingService ns;
    private MappingService ms;
    private ConfigurationService cs;
    /**
     * Working state of the current compile: created at the start of compile and read by all helper
     * methods, including the public ones called back from FilterCompiler and the path navigator.
     */
    private IntermediateQuery intermediateQuery;

    /**
     * When true, compile skips restrictClassesInTable, so no inheritance type filter is added for
     * the base class's shared default table.
     */
    private boolean isBulkQuery = false;

    public IQL2SQLCompiler() {
    }

    /**
     * Sets the flag rather than reading it; it only affects compile calls made after it.
     */
    public void isBulkQuery(final boolean isBulkQuery) {
        this.isBulkQuery = isBulkQuery;
    }

    /**
     * Fetches the mapping and configuration services by name from the naming service; compile
     * needs both, and it also passes the naming service into each new IntermediateQuery.
     */
    public void init(final NamingService ns) {
        this.ns = ns;
        ms = (MappingService)this.ns.getService("MANAGER_MAPPING");
        cs = (ConfigurationService)ns.getService("MANAGER_CONFIG");
    }

    public Object compile(final IQLQuery iql,
            final QueryConfiguration queryConfiguration,
            final QueryParameter[] queryParameters) {
        // A new IntermediateQuery is built for each call, so nav points, joins and filters from an
        // earlier compile do not carry over.
        intermediateQuery = new IntermediateQuery(ns, iql, queryConfiguration, queryParameters);
        // The select-part compiler is given the same navigation factory that all later steps use
        // to look up nav points and tables.
        final IQL2SQLSelectPartCompiler selectPartCompiler = new IQL2SQLSelectPartCompiler(ms, intermediateQuery.getSQLNavigationFactory());
        selectPartCompiler.compile(iql, intermediateQuery);

        if (!isBulkQuery) {
            restrictClassesInTable(iql, intermediateQuery);
        }

        final SQLSelectQuery sql = intermediateQuery.getSQLSelectQuery();

        // A query without a filter gives a null compilation unit and gets no user filter at all.
        final IQLCompilationUnit cUnit = iql.getWherePart().getFilter();
        final FilterCompiler comp = new FilterCompiler();
        if (cUnit != null) {
            final FilterPart fPart = comp.compile(cUnit, intermediateQuery, cs,
                                queryParameters, ms, this);
            // Only a non-empty compiled filter is wrapped in a UserFilter and attached to the
            // query.
            if (fPart.filterLength() > 0) {
                final UserFilter userFilter = new UserFilter();
                userFilter.setFilter(fPart);
                sql.setUserFilter(userFilter);
            }
        }
        // The order of these steps matters. The ORDER BY handling can navigate paths, and it runs
        // before handleJoins reads the join descriptors and before createTableRelations walks the
        // nav points, so the later steps also cover whatever the earlier ones recorded.
        handleOrderBy(iql);
        handleJoins();
        createTableRelations();
        final RawSQL rawSQL = sql.prepareSQL();
        // Diagnostic pass: each table entry is read as a name, then a space, then the rest. The
        // name is compared with names already seen, so "T1 a" and "T1 b" both yield T1 and are
        // reported.
        if (D.debugIBO_DATASTORE_JDBC) {
            final List tableList = rawSQL.getTables();
            if (tableList.size() > 1) {
                final List foundTables = new ArrayList();
                final Iterator iter = tableList.iterator();
                while (iter.hasNext()) {
                    final String v = (String) iter.next();
                    final int idx = v.indexOf(" ");
                    final String tableName = v.substring(0, idx);
                    D.error("IBO.DATASTORE.JDBC", " found "  + v + " / " + v.getClass());
                    if (foundTables.contains(tableName)) {
                        // A duplicate is only reported through a printed stack trace; compilation
                        // carries on and the SQL is still returned.
                        new Exception("possible error case: table " + tableName + " is used multiple times").printStackTrace();
                    }
                    foundTables.add(tableName);
                }
            }
        }
        return rawSQL;
    }

    /**
     * Adds an inheritance type filter when the default table of the base class
     * also holds classes that are not candidates of the query.
     */
    private void restrictClassesInTable(final IQLQuery query, final IntermediateQuery intermediateQuery) {


        // Works from the FROM part's base class. Nothing is done unless that class has an
        // inheritance descriptor.
        final Class baseClass = query.getFromPart().getBaseClass();
        final ClassMappingService baseCMS = ms.getClassMapping(baseClass);
        final InheritanceDescriptor ihd = baseCMS.getInheritanceDescriptor();
        final SQLSelectQuery sql = intermediateQuery.getSQLSelectQuery();

        if (ihd != null) {
            final Class[] candidateClasses = MappingUtils.getSafeCandidateClasses(baseCMS);
            // Applies only when the safe candidate list is exactly the base class. Any other
            // candidate set is left without this filter.
            if (candidateClasses.length == 1 && candidateClasses[0].equals(baseClass)) {
                final Class[] classesInTable = baseCMS.getClassesInDefaultTable();
                final Class[] candidates = baseCMS.getSubClasses(true, true);

                // Classes stored in the default table, minus the classes from getSubClasses(true,
                // true). Example: the table holds A, B and C, and base B returns B and C; then
                // nonCandidates is {A}, so a filter is needed to keep A's rows out.
                final Set nonCandidates = new HashSet();
                nonCandidates.addAll(Arrays.asList(classesInTable));
                nonCandidates.removeAll(Arrays.asList(candidates));
                if (!nonCandidates.isEmpty()) {
                    final Mapping inhMapping = baseCMS.getInheritanceTypeMapping();
                    final InheritanceClassProvider inhprov = ihd.getInheritanceClassProvider();
                    // Builds one equality test per candidate on the inheritance type column and
                    // joins them with OR, for example type = id(B) OR type = id(C). The whole list
                    // goes into the query as a single filter part.
                    final FilterSegmentList segments = new FilterSegmentList("OR");
                    for (int i = 0; i < candidates.length; i++) {
                        final Class candidate = candidates[i];
                        // The inheritance class provider gives the value that is stored in the
                        // type column for this class.
                        final Object dbdef = inhprov.getIdForClass(candidate);
                        final FilterSegment fs = new ValueFilterSegment(inhMapping,
                                intermediateQuery.getSQLNavigationFactory().lookupEntity(query.getFromPart().getBaseNavigation(), ihd.getTableName()),
                                ihd.getFieldName(),
                                "=",
                                dbdef,
                                ((JDBCFieldMapping)inhMapping).getTableSQLType());
                        if (D.debugIBO_QUERY) {
                            D.debug("IBO.QUERY", this + " (1) " + fs.toSQL());
                        }
                        segments.addFilterPart(fs);
                    }
                    sql.addFilterPart(segments);
                }
            }
        }
    }

    /**
     * Looks up the nav point for the context's navigation without creating one. A new nav point is
     * created only when none exists; its join is then filled in by JoinUtilities.onJoin and added
     * to the FROM part. Either way the context's current nav point is set, so repeated navigation
     * over the same path reuses one join.
     */
    void createJoinIfNeeded(final NavigationContext ctx) {
        final IQL2SQLNavigationFactory fact = intermediateQuery.getSQLNavigationFactory();

        final IQLNavigation nav = ctx.getMappingStack();
        IQLNavPoint localNavPoint = intermediateQuery.getSQLNavigationFactory().
                getNavPoint(fact.getJoinKey(nav, nav.isAllowNull()), false);

        final SQLSelectQuery sql = intermediateQuery.getSQLSelectQuery();
        if (localNavPoint == null) {
            // Same key lookup as above, but with true, so that a nav point is created when the
            // first lookup found none.
            localNavPoint = fact.getNavPoint(fact.getJoinKey(nav, nav.isAllowNull()), true);
            final IQLNavigation np = ctx.getMappingStack();

            final QueryUtilities.FilterPartContainer iqlSelect = sql.getFilterPartContainer(np);
            // The join key is rebuilt with the new nav point's allowNull flag, not the
            // navigation's own flag.
            JoinUtilities.onJoin(iqlSelect, ms, intermediateQuery, fact.getJoinKey(np, localNavPoint.isAllowNull()));
            // The filter part container returned for this navigation is also added as a FROM part,
            // and only when the nav point has just been created.
            sql.addFromPart((QueryUtilities.FromPart)iqlSelect);
        }
        ctx.setCurrentNavPoint(localNavPoint);
    }


    public void setExtensionsEnabled(final boolean b) {
    }

    /**
     * Works in three passes. First it collects the user's segments plus synthetic ones for paths
     * that end under a collection or a primary key. Next it navigates each path and expands it
     * into one segment per relevant candidate class. Last it sorts them, resolves the real column
     * for each and adds it both as an ORDER BY entry and as a result column.
     */
    private void handleOrderBy(final IQLQuery iql)
    {
        final List localSegments = new LinkedList();
        final List segments = new ArrayList();
        final List newSegs = new LinkedList();
        final List orderSegments = Arrays.asList(iql.getOrderByPart().getOrderBySegments());
        for (final Iterator orderIter = orderSegments.iterator(); orderIter.hasNext();)
        {
            final IQLOrderBySegment orderElem = (IQLOrderBySegment)orderIter.next();
            localSegments.add(orderElem);
            segments.add(orderElem);
            final IQLNavigation stack = orderElem.getNavigation();
            // Only paths with at least two steps are checked for synthetic ordering. For order by
            // x.items.price, parent ends at items; if that last element is a field access, items
            // becomes am and realStack is the path ending at x.
            if (stack != null && stack.size() > 1)
            {
                Mapping am = null;
                final QueryConfiguration queryConf = intermediateQuery.getQueryConfiguration();
                if (queryConf != null && stack != null && stack.size() >= 2)
                {
                    final IQLNavigation parent = stack.pop();
                    IQLNavigation realStack = null;

                    final IQLNavigationElement elem = parent.safePeek();
                    if (elem instanceof IQLFieldAccess)
                    {
                        am = (Mapping)((IQLFieldAccess)elem).getIQLField();
                        realStack = parent.pop();
                    }

                    if (am != null)
                    {
                        // Synthetic segments are kept apart and appended after all user segments,
                        // so they come later in the list that is handed to the sorter.
                        final IQLOrderBySegment[] segs = createNeededSyntheticOrderBy(realStack, am);
                        newSegs.addAll(Arrays.asList(segs));
                    }
                }
            }
        }
        for (final Iterator iter = newSegs.iterator(); iter.hasNext();)
        {
            localSegments.add(iter.next());
        }
        final List segments1 = new ArrayList();
        final List orderSegments1 = localSegments;
        for (final Iterator orderIter = orderSegments1.iterator(); orderIter.hasNext();)
        {
            final IQLOrderBySegment orderElem = (IQLOrderBySegment)orderIter.next();
            final IQLNavigation stack = orderElem.getNavigation();
            // False only for a synthetic segment whose path has no nav point yet. Such a segment
            // is dropped instead of adding a join just for ordering.
            final boolean isNeeded = navigatePathExpression(stack, orderElem.isAllowNull(), orderElem.isSynthetic(), false);
            if (!isNeeded) continue;
            final Mapping m = (Mapping)stack.peek().getIQLField();
            final Class c = m.getContainerClass();
            final List candidates;
            // When subclasses are included, the field is ordered once per safe candidate of its
            // container class, each using that class's own mapping. Otherwise only the container
            // class is used.
            if (intermediateQuery.getQueryConfiguration().isIncludeSubclasses()) {
                candidates = Arrays.asList(MappingUtils.getSafeCandidateClasses(ms.getClassMapping(c)));
            } else {
                candidates = new ArrayList();
                candidates.add(c);
            }
            for (final Iterator iter = candidates.iterator(); iter.hasNext();) {
                final Class cc = (Class)iter.next();
                // With more than one candidate, classes that the navigation factory reports as
                // having no persistent instances are skipped. A single candidate is always kept.
                if (candidates.size() > 1) {
                    if (!intermediateQuery.getSQLNavigationFactory().findPersistentInstancesForCandidateClass(cc)) {
                        continue;
                    }
                }
                final ClassMappingService workCms = ms.getClassMapping(cc);
                // Uses the same field number, resolved through this candidate's own class mapping,
                // which may differ in table or column.
                final JDBCFieldMapping aam = (JDBCFieldMapping)workCms.getMappingForFieldNumber(m.getFieldNumber());
                // Rebuilds the path with the candidate's mapping as its last step and keeps the
                // original path's allowNull flag.
                final IQLNavigation nav = iql.getFactory().getNavigation(stack.pop(), aam, stack.isAllowNull());
                final IQL2SQLNavigationFactory fact = intermediateQuery.getSQLNavigationFactory();
                final IQLNavPoint np = fact.getNavPoint(fact.getJoinKeyForNavigation(nav), false);
                IQLOrderBySegment oe = null;
                // The segment's allowNull follows the existing nav point's mapping stack; when no
                // nav point exists it is false.
                if (np != null) {
                    oe = new IQLOrderBySegment(orderElem.getOrderMode(), orderElem.isSynthetic(), nav, np.getMappingStack().isAllowNull());
                } else {
                    oe = new IQLOrderBySegment(orderElem.getOrderMode(), orderElem.isSynthetic(), nav, false);
                }
                oe.setClazz(cc);
                segments1.add(oe);
            }
        }
        final List compiledOrderSegments = new ArrayList();
        compiledOrderSegments.addAll(segments1);
        final QueryOrderSorter quos = new QueryOrderSorter();
        // The sorter reorders compiledOrderSegments in place, using the intermediate query.
        quos.sortSegments(compiledOrderSegments, intermediateQuery);
        // Holds the emitted SQLOrderSegments. A segment equal to one already added is skipped
        // together with its result column, so the same column reached twice is ordered only once.
        final Set uniqueOrderElements = new HashSet();

        final SQLSelectQuery sql = intermediateQuery.getSQLSelectQuery();
        for (final Iterator iter = compiledOrderSegments.iterator(); iter.hasNext();) {
            final IQLOrderBySegment oe = (IQLOrderBySegment)iter.next();
            final IQL2SQLNavigationFactory fact = intermediateQuery.getSQLNavigationFactory();
            final SQLJoinKey key = fact.getJoinKeyForNavigation(oe.getNavigation());
            final IQLNavPoint np = fact.getNavPoint(key, false);
            final JDBCFieldMapping aam = (JDBCFieldMapping)oe.getNavigation().peek().getIQLField();
            // Resolves the table and field that really hold the column for the segment's class.
            // Element 0 is the table name and element 1 the field name.
            final String[] tableAndField = MappingUtils.calculateRealTableAndField(aam.getTableName(), aam.getTableFieldName(), ms,
                    ms.getClassMapping(oe.getClazz()), false);

            final SQLTable tableRef = intermediateQuery.getSQLNavigationFactory().lookupEntity(np, tableAndField[0]);

            // The column reference is the table id, a dot and the field; table id t3 and field
            // NAME give t3.NAME.
            final String dbFieldName = tableRef.getTableId() + "."
                    + tableAndField[1];

            final String alias = intermediateQuery.getSQLNavigationFactory().getFieldId(
                    tableRef.getTableName(),
                    tableRef.getTableId(),
                    tableAndField[1]);
            final SQLOrderSegment soe = new SQLOrderSegment(dbFieldName,
                    alias,
                    oe.getOrderMode(),
                    oe.getNavigation(),
                    oe.isSynthetic());

            if (uniqueOrderElements.add(soe)) {
                // The ordered column is also added as a result field, with the mapping's user type
                // and SQL type, alongside the ORDER BY entry.
                final SQLAttribute attr = intermediateQuery.getSQLNavigationFactory().fetchAttribute(np, tableAndField[0], oe.getNavigation(), tableAndField[1]);
                sql.addResultFieldSegment(attr, aam.getUserFieldType(), aam.getTableSQLType(), false);
                sql.addOrderSegment(soe);
            }
        }

    }

    /**
     * Builds ascending synthetic segments. A collection field gives one segment per primary key
     * mapping of the base navigation's successor class. A primary key field under AUTOORDER_PK
     * gives a segment for the field itself, unless the base path ends in a one-to-one mapping.
     * Both cases can apply, and neither may apply, which gives an empty array.
     */
    private IQLOrderBySegment[] createNeededSyntheticOrderBy(final IQLNavigation baseNavigation, final Mapping field)
        throws JDODataStoreException {
        final List ret = new LinkedList();
        if (field instanceof CollectionMapping)
        {
            final Class c = baseNavigation.getSuccessorClass();
            final Mapping pkMap[] = ms.getClassMapping(c).getMappingsForPrimaryKey();
            // A class with no primary key mappings adds no segments here.
            if (pkMap != null)
            {
                for (int i = 0; i < pkMap.length; i++)
                {
                    final Mapping pkMapping = pkMap[i];
                    final IQLFactory factory = intermediateQuery.getIQL().getFactory();
                    final IQLNavigation nav = factory.getNavigation(baseNavigation, pkMapping, false);
                    final IQLOrderBySegment seg = new IQLOrderBySegment("ascending", true, nav, nav.isAllowNull());
                    ret.add(seg);
                }
            }
        }
        if (field.isPrimaryKey() && intermediateQuery.getQueryConfiguration().getAutoOrder() == ConfigurationService.AUTOORDER_PK)
        {
            boolean check = true;
            // An empty base path has no last field, so check stays true and the key field is
            // ordered.
            if (baseNavigation.size() > 0)
            {
                final IQLField f = baseNavigation.peek().getIQLField();
                if (f instanceof OneToOneMapping)
                {
                    check = false;
                }
            }
            if (check)
            {
                final IQLFactory factory = intermediateQuery.getIQL().getFactory();
                final IQLNavigation nav = factory.getNavigation(baseNavigation, field, false);
                // Unlike the collection case, allowNull is taken from the base path rather than
                // from the new navigation.
                final IQLOrderBySegment seg = new IQLOrderBySegment("ascending", true, nav, baseNavigation.isAllowNull());
                ret.add(seg);
            }
        }
        return (IQLOrderBySegment[])ret.toArray(new IQLOrderBySegment[0]);
    }

    /**
     * Returns false, leaving the query unchanged, only when a synthetic path has no nav point yet.
     * Otherwise it walks the path, null included, with a new IQLSimplePathJoinNavigator that is
     * given this compiler, and returns true. checkAllowNull is passed straight to navigatePath4.
     */
    public boolean navigatePathExpression(final IQLNavigation n, final boolean allowNull, final boolean synthetic, final boolean checkAllowNull) {
        if (n != null) {
            final IQL2SQLNavigationFactory fact = intermediateQuery.getSQLNavigationFactory();
            final IQLNavPoint np = fact.getNavPoint(fact.getJoinKey(n, allowNull), false);
            if (np == null && synthetic) return false;
        }
        final IQLSimplePathJoinNavigator navi = new  IQLSimplePathJoinNavigator(intermediateQuery, ms, this);
        QueryUtilities.navigatePath4(n, navi, intermediateQuery.getIQL().getFactory(), checkAllowNull);
        return true;
    }

    private void handleJoins() {
        // Null means no joins were recorded. Each descriptor's join key and mapping get an
        // inheritance restriction.
        final JoinUtilities.JoinDescriptor[] jds = intermediateQuery.getJoinDescriptors();
        if (jds != null) {
            for (int i = 0; i < jds.length; i++) {
                handleRestrictionForFlatModel(intermediateQuery, jds[i].joinKey, ms, jds[i].m);
            }
        }
    }

    /**
     * Restricts a joined table to the rows of the wanted classes when the detail class's default
     * table also holds other classes. For each candidate class with instances, it builds an OR of
     * type-column tests for that class and its subclasses. It then puts the list on the whole
     * query when the path starts at a variable, and otherwise on the filter container of the
     * path's nav point.
     */
    private static void handleRestrictionForFlatModel(final IntermediateQuery sc,
            final SQLJoinKey joinKey,
            final MappingService ms,
            final Mapping m) throws JDODataStoreException {
        final Class baseDetail = joinKey.getWorkNavigation().getSuccessorClass();
        final ClassMappingService baseDetailCms = ms.getClassMapping(baseDetail);
        final Class[] frimClasses = MappingUtils.getSafeCandidateClasses(baseDetailCms);
        final SQLSelectQuery sql = sc.getSQLSelectQuery();
        final int size = frimClasses.length;
        for (int i = 0; i < size; i++) {
            final Class frimBase = frimClasses[i];

            // With more than one candidate, classes without persistent instances get no
            // restriction.
            if (size > 1) {
                if (!sc.getSQLNavigationFactory().findPersistentInstancesForCandidateClass(frimBase)) {
                    continue;
                }
            }
            final IQLNavigation mappingStack = sc.getIQL().getFactory().getNavigation(joinKey.getWorkNavigation(), frimBase);

            final ClassMappingService frimDetailCms = ms.getClassMapping(frimBase);
            // A non-empty work set means the detail table also holds classes that are not
            // candidates, so rows must be filtered by type.
            final Set workSet = calculateWorkSetForFlatRestriction(baseDetailCms, frimDetailCms);
            if (!workSet.isEmpty()) {
                final List realClasses = new ArrayList(Arrays.asList(frimDetailCms.getSubClasses(true, true)));

                if (realClasses.size() != 0) {
                    // An outer join with more than one real class gets no restriction for this
                    // candidate.
                    if (realClasses.size() > 1 && joinKey.isAllowNull()) continue;

                    final FilterSegmentList fsList = new FilterSegmentList("OR");
                    final InheritanceDescriptor ihd = frimDetailCms.getInheritanceDescriptor();

                    // Without an inheritance descriptor no tests are added, but the empty OR list
                    // is still placed below.
                    if (ihd != null) {
                        final JDBCFieldMapping inhMap = (JDBCFieldMapping)frimDetailCms.getInheritanceTypeMapping();
                        final InheritanceClassProvider iprov = ihd.getInheritanceClassProvider();
                        for (final Iterator cciter = realClasses.iterator(); cciter.hasNext();) {
                            final Class workClass = (Class)cciter.next();
                            // A type test that the intermediate query already reports for this
                            // path, table, column and class id is not added again.
                            final boolean exists = sc.checkClassFilterSegment(mappingStack, inhMap.getTableName(), inhMap.getTableFieldName(), iprov.getIdForClass(workClass));
                            if (!exists) {
                                final SimpleExpressionFilter sexp =
                                    new SimpleExpressionFilter(sc.getSQLNavigationFactory().lookupEntity(mappingStack, inhMap.getTableName()),
                                            inhMap.getTableFieldName());
                                final SQLFilterSegment sqlFilter = new
                                    SQLFilterSegment(m, sexp, iprov.getIdForClass(workClass), inhMap.getTableSQLType(), joinKey.isAllowNull(),
                                            sc.getSQLNavigationFactory().lookupEntity(mappingStack, inhMap.getTableName()));
                                    fsList.addFilterPart(sqlFilter);
                            }
                        }
                    }

                    boolean isVariable = false;
                    // The first element of the path decides where the OR list goes: an IQLVariable
                    // sends it to the query itself.
                    if (mappingStack.size() > 0) {
                        final IQLNavigationElement elem = (IQLNavigationElement)mappingStack.asList().get(0);
                        isVariable = elem instanceof IQLVariable;
                    }

                    if (isVariable) {
                        sql.addFilterPart(fsList);

                    } else {
                        // Otherwise the list goes to the filter container of the nav point for
                        // this path, candidate class and allowNull.
                        final IQLNavPoint np = sc.getSQLNavigationFactory().getNavPoint(mappingStack, frimBase, joinKey.isAllowNull());
                        final QueryUtilities.FilterPartContainer fpContainer = sc.lookupFilterPartContainer(np, sql);
                        fpContainer.addFilterPart(fsList);
                    }
                }
            }
        }
    }


    /**
     * Classes in the base detail's default table minus all candidate classes of the other mapping.
     * Example: the table holds A, B and C, and the candidates are B and C; the result is {A}. An
     * empty set means no restriction is needed.
     */
    private static Set calculateWorkSetForFlatRestriction(
            final ClassMappingService baseDetailCms,
            final ClassMappingService frimDetailCms) {
        final Class[] candidateClasses = MappingUtils.getAllCandidateClasses(frimDetailCms);
        final Class[] tableClasses = baseDetailCms.getClassesInDefaultTable();
        final Set workSet = new HashSet();
        workSet.addAll(Arrays.asList(tableClasses));
        workSet.removeAll(Arrays.asList(candidateClasses));
        return workSet;
    }

    /**
     * One table and the key column used for it, an element of the chain that
     * insertTableRelationsForNavPoint joins pair by pair.
     */
    private static class DatastoreField {
        public String tableName;
        public String fieldName;

        public DatastoreField(final String tableName, final String fieldName) {
            this.tableName = tableName;
            this.fieldName = fieldName;
        }
    }

    private void createTableRelations() {
        // The set holds map entries, and each entry's value is the nav point that gets its key
        // joins.
        final Set navPoints = intermediateQuery.getSQLNavigationFactory().getNavPoints();
        final Iterator iter = navPoints.iterator();
        while (iter.hasNext()) {
            final Map.Entry entry = (Map.Entry) iter.next();
            final IQLNavPoint np = (IQLNavPoint) entry.getValue();
            insertTableRelationsForNavPoint(intermediateQuery, np);
        }
    }

    /**
     * Joins the tables used by a nav point along their primary key fields.
     */
    private void insertTableRelationsForNavPoint(final IntermediateQuery iql, final IQLNavPoint np) {
        // Copied, so the removals below leave the nav point's own map unchanged. Fewer than two
        // tables need no join.
        final Map usedTables = new HashMap(np.getUsedTables());
        if (usedTables.size() == 0) return;
        if (usedTables.size() == 1) return;

        boolean loj = false;
        final List navs = np.getMappingStack().asList();

        Mapping relation = null;
        boolean variable = false;
        // The last path element gives the relation and the outer-join flag. A field access gives
        // its field and allowNull; a variable gives the last field of its own navigation and its
        // allowNull, and is marked as variable.
        if (navs.size() > 0) {
            final Object o = navs.get(navs.size() - 1);
            if (o instanceof IQLFieldAccess) {
                final IQLFieldAccess fa = (IQLFieldAccess)o;
                relation = (Mapping)fa.getIQLField();
                loj = fa.isAllowNull();
            } else if (o instanceof IQLVariable) {
                final IQLVariable fa = (IQLVariable)o;
                final IQLNavigation nav = fa.getNavigation();
                final IQLFieldAccess xfa = nav.peek();
                relation = (Mapping)xfa.getIQLField();
                loj = nav.isAllowNull();
                variable = true;
            }
        }

        // A root nav point whose class is in frim mode gets no key joins here.
        if (np.getMappingStack().size() == 0) {
            final ClassMappingService successor = np.getCMS();
            final Class[] candidateClasses = MappingUtils.getSafeCandidateClasses(successor);
            if (MappingUtils.isFrimMode(successor.getPersistenceCapableClass(), candidateClasses)) {
                return;
            }
        }

        if (relation != null) {
            // The many-to-many lookup table is taken out of the chain; in frim mode, each
            // candidate's own lookup table for the same field number is taken out as well. If
            // fewer than two tables remain, nothing is joined.
            if (relation instanceof ManyToManyMapping) {
                usedTables.remove(((ManyToManyMapping)relation).getReference().getLookupTable());
                final Class container = relation.getContainerClass();
                final ClassMappingService lcms = ms.getClassMapping(container);
                final Class[] candidates = MappingUtils.getSafeCandidateClasses(lcms);
                final boolean isFrim = MappingUtils.isFrimMode(relation.getContainerClass(), candidates);
                if (isFrim) {
                    for (int k = 0; k < candidates.length; k++) {
                        final Mapping m = ms.getClassMapping(candidates[k]).getMappingForFieldNumber(relation.getFieldNumber());
                        if (m instanceof ManyToManyMapping) {
                            usedTables.remove(((ManyToManyMapping)m).getReference().getLookupTable());
                        }
                    }
                }
                if (usedTables.size() == 0) return;
                if (usedTables.size() == 1) return;
            }
        }

        final Class successorClass = np.getMappingStack().getSuccessorClass();
        final ClassMappingService cms = ms.getClassMapping(successorClass);
        final Class[] candidates = cms.getSubClasses(true, true);
        // Groups the successor class and its subclasses by default table, so each table maps to
        // the class mappings stored there.
        final Map cmsPerTable = new HashMap();
        for (int i = 0; i < candidates.length; i++) {
            final ClassMappingService localCms = ms.getClassMapping(candidates[i]);
            List cmsList = (List)cmsPerTable.get(localCms.getDefaultTable());
            if (cmsList == null) {
                cmsList = new LinkedList();
                cmsPerTable.put(localCms.getDefaultTable(), cmsList);
            }
            cmsList.add(localCms);
        }

        // One join chain is built per primary key mapping, so a two-field key gives two chains
        // over the same tables.
        final DatastoreMapping[] mappings = cms.getMappingsForPrimaryKey();

        final List tables = new LinkedList();
        for (final Iterator usedTableIter = usedTables.keySet().iterator(); usedTableIter.hasNext();) {
            tables.add(usedTableIter.next());
        }

        // Puts the end table last and then the start table first; the other tables keep map order.
        // For example, [B, A, C] with start A and end C becomes [A, B, C].
        final String startTable = np.getStartTable();
        final String endTable = np.getEndTable();
        if (endTable != null && tables.remove(endTable)) {
            tables.add(endTable);
        }
        if (startTable != null && tables.remove(startTable)) {
            tables.add(0, startTable);
        }
        final StringBuffer sb = new StringBuffer();
        for (final Iterator tableIter = tables.iterator(); tableIter.hasNext();) {
            if (sb.length() > 0) {
                sb.append(" -> ");
            }
            sb.append("" + tableIter.next());
        }

        for (int i = 0; i < mappings.length; i++) {
            final List attributes = new LinkedList();
            final JDBCFieldMapping m = (JDBCFieldMapping)mappings[i];
            for (final Iterator tableIter = tables.iterator(); tableIter.hasNext();) {
                    final String table = (String)tableIter.next();
                    // For a table that is some candidate's default table, the first such class
                    // mapping resolves the key column. A foreign-key descriptor whose source is
                    // this table overrides that column.
                    final List locals = (List)cmsPerTable.get(table);
                    String fieldName = null;
                    if (locals != null && locals.size() > 0) {
                        final ClassMappingService lcms = (ClassMappingService)locals.get(0);
                        final Mapping localMapping = lcms.getMappingForFieldNumber(m.getFieldNumber());
                        fieldName = MappingUtils.getRealFieldName(lcms, ms, (JDBCFieldMapping)localMapping);
                        final MultiTableKeyDescriptor[] mtks = lcms.getForeignKeyMultiTableKeyDescriptors(table);
                        if (mtks != null) {
                            for (int j = 0; j < mtks.length; j++) {
                                if (mtks[j].isForeignKey() && table.equals(mtks[j].getSrcTableName())) {
                                    fieldName = mtks[j].getSrcFieldName();
                                }
                            }
                        }
                    } else {
                        // Otherwise the nav point's own class mapping resolves the column for this
                        // table. A foreign-key descriptor on its default table whose destination
                        // is this table overrides that column.
                        final ClassMappingService lcms = np.getCMS();
                        final Mapping localMapping = lcms.getMappingForFieldNumber(m.getFieldNumber());
                        fieldName = MappingUtils.getRealFieldName(lcms, (JDBCFieldMapping)localMapping, table);
                        final MultiTableKeyDescriptor[] mtks = lcms.getForeignKeyMultiTableKeyDescriptors(lcms.getDefaultTable());
                        if (mtks != null) {
                            for (int j = 0; j < mtks.length; j++) {
                                if (mtks[j].isForeignKey() && table.equals(mtks[j].getDstTableName())) {
                                    fieldName = mtks[j].getDstFieldName();
                                }
                            }
                        }
                    }
                    if (sb.length() > 0) {
                        sb.append(" -> ");
                    }
                    sb.append(table + "." + fieldName);

                    attributes.add(new DatastoreField(table, fieldName));
                }
                // Adjacent tables are joined: [A, B, C] gives A to B and B to C, each on the key
                // column found for that table.
                for (int j = 0; j < attributes.size() - 1; j++) {
                    final DatastoreField f1 = (DatastoreField)attributes.get(j);
                    final DatastoreField f2 = (DatastoreField)attributes.get(j + 1);
                    final SQLJoin join = iql.getSQLNavigationFactory().fetchRelation(
                            np,
                            np,
                            f1.tableName,
                            f1.fieldName,
                            f2.tableName,
                            f2.fieldName);
                    // The join goes on the whole query, unless the path is non-empty and the nav
                    // point is not global, or is an outer join not reached through a variable. In
                    // that case it goes to the nav point's own container, and back to the query if
                    // there is none.
                    QueryUtilities.FilterPartContainer container = iql.getSQLSelectQuery();
                    final IQLNavigation nav = np.getMappingStack();
                    if (nav != null && nav.size() > 0) {
                        if (!np.isGlobal() || (loj && !variable)) {
                            container = iql.lookupFilterPartContainer(np);
                        }
                    }
                    if (container == null) {
                        container = iql.getSQLSelectQuery();
                    }
                    container.addFilterPart(new ReferenceFilterSegment(relation, join, m.getTableSQLType(), loj));

                    // A container that is itself a filter segment is also added to the query.
                    if (container instanceof FilterSegment) {
                        iql.getSQLSelectQuery().addFilterPart((FilterSegment)container);
                    }
                }
        }
    }

    /**
     * Result returned by compile. The debug pass in compile reads each getTables entry as a table
     * name followed by a space.
     */
    public interface RawSQL {

        public Object getLocalQuery();

        public List getColumns();

        public List getTables();

        public List getFilterSegments();

        public UserFilter getUserFilter();

        public SQLOrderSegment[] getOrderParts();
    }
}
