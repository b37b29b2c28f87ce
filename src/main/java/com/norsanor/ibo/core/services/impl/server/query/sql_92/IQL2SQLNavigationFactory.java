/*
 * Translates IQL navigation paths into the SQL pieces of an intermediate query (nav points, table
 * references, attributes, joins and aliases), caching each so the same path always resolves to the
 * same object. getBaseStack trims a path back to its last reference or collection step and rebases
 * it on the real base class, getJoinKey wraps that in an SQLJoinKey, getNavPoint finds or creates
 * the IQLNavPoint for the key, and lookupEntity caches one SQLTable per nav point, table and alias
 * for fetchAttribute and fetchRelation to build on. IdGenerator hands out stable table and field
 * aliases, and getTables lists the tables of every nav point created through getNavPoint.
 * findPersistentInstancesForCandidateClass counts rows in a class's default table and caches the
 * answer.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.DataStoreManagerService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLFilterManager;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLOperator;
import com.norsanor.ibo.core.services.impl.server.datastore.DataStoreServiceImpl;
import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLContext;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLRelation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLVariable;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.CollectionMapping;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IQL2SQLNavigationFactory implements IntermediateQuery.TablesProvider
{

    private Joins joins;
    private IdGenerator fieldIdGen = new IdGenerator();
    private IntermediateQuery intermediateQuery;
    private IQLQuery iql; 
    private MappingService ms;
    private NamingService ns;

    /**
     * Resolves the mapping and configuration services by name; the Joins cache calls back into the
     * parent query's navigation factory when it misses.
     */
    public IQL2SQLNavigationFactory(NamingService naming, IntermediateQuery parent)
    {
        this.intermediateQuery = parent;
        this.iql = parent.getIQL();
        this.ns = naming;
        this.ms = (MappingService) ns.getService("MANAGER_MAPPING");
        this.cs = (ConfigurationService) ns.getService("MANAGER_CONFIG");
        this.joins = new Joins(parent);
    }
    
    /**
     * Returns the factory-checked navigation; callers that ignore the result still get whatever
     * checks checkNavigation performs on the input.
     */
    private final IQLNavigation ensureValidStack(IQLNavigation input)
    {
        IQLFactory navFact = this.iql.getFactory();
        return navFact.checkNavigation(input);
    }

    public String getTableId(IQLNavigation stack, ClassMappingService cms,
            String tableName)
    {
        return fieldIdGen.getTableId(stack, cms, tableName);
    }

    /**
     * Resolves without registering: a key already in navPoints yields the cached nav point, an
     * unknown key yields a fresh IQLNavPoint that is not stored, so each such call creates a new
     * one.
     */
    public IQLNavPoint fetch(SQLJoinKey key)
    {
        return fetch0(key, intermediateQuery, false, false);
    }
    
    /**
     * Shared creation path; getNavPoint passes true for both flags so the new nav point is found
     * by later lookups and also contributes its tables to getTables.
     */
    private IQLNavPoint fetch0(SQLJoinKey key, IntermediateQuery query, 
            boolean registerNavPointByName, boolean registerNavPointByAlias)
    {
        IQLNavPoint np = navPoints.get(key);
        if (np != null)
        {
            if (registerNavPointByName)
            {
                return np;
            }
            else
            {
                return np;
            }
        }

        // Only reached on a cache miss; the nav point is bound to the given query and the mapping
        // service.
        np = new IQLNavPoint(query, key, ms);
        IQLNavigation stack = key.getNavigation();
        if (registerNavPointByName)
        {
            if (stack == null)
            {
                stack = query.getIQL().getFromPart().getBaseNavigation();
            }
            // Registering by key makes later getNavPoint calls with an equal SQLJoinKey return
            // this same instance.
            navPoints.put(key, np);
        }
        if (registerNavPointByAlias)
        {
            // navPoints2 keeps creation order and is the only source getTables reads, so a nav
            // point added only to navPoints appears in no FROM list.
            navPoints2.add(np);
        }

        return np;
    }
    
    /**
     * Consults only the Joins cache, not navPoints, so a key created solely through
     * getNavPoint(SQLJoinKey, boolean) reports false here.
     */
    public boolean existsNavPoint(SQLJoinKey joinKey)
    {
        return joins.existsNavPoint(joinKey);
    }

    public SQLAttribute fetchAttribute(IQLNavPoint navPoint, String tableName,
            IQLNavigation stack, String fieldName)
    {
        return new SQLAttribute(lookupEntity(navPoint,tableName), fieldName, stack);
    }

    /**
     * The last stack element is the field itself; popping it gives the owning navigation, whose
     * nav point is created if missing, with that owner's allowNull as the outer-join flag.
     */
    public SQLAttribute fetchAttribute(String tableName, IQLNavigation stack, String fieldName)
    {
        IQLNavigation parent = stack.pop();
        IQLNavPoint np = getNavPoint(getJoinKey(parent, parent.isAllowNull()), true);
        return new SQLAttribute(lookupEntity(np, tableName), fieldName, stack);
    }

    public SQLJoin fetchRelation(IQLNavPoint rsLastIdGen,
            IQLNavPoint rsIdGen, String fromTableName, String fromFieldName,
            String toTableName, String toFieldName)
    {
        return new SQLJoin(lookupEntity(rsLastIdGen, fromTableName), fromFieldName, 
                lookupEntity(rsIdGen, toTableName), toFieldName);
    }

    /**
     * Same as the previous overload, except the source table is looked up under fromAlias, so the
     * same table can appear twice on one nav point under different aliases.
     */
    public SQLJoin fetchRelation(IQLNavPoint rsLastIdGen,
            IQLNavPoint rsIdGen, String fromTableName, String fromAlias, String fromFieldName,
            String toTableName, String toFieldName)
    {
        return new SQLJoin(lookupEntity(rsLastIdGen, fromTableName,fromAlias), fromFieldName, 
                lookupEntity(rsIdGen, toTableName), toFieldName);
    }

    /**
     * The source side is derived by popping the target nav point's mapping stack, so this fits a
     * relation whose source is the target's immediate parent navigation.
     */
    public SQLJoin fetchRelation(IQLNavPoint rsIdGen,
        String fromTableName, String fromFieldName, String toTableName, String toFieldName)
    {
        IQLNavigation fromStack = rsIdGen.getMappingStack().pop();
        IQLNavPoint rsLastIdGen = getNavPoint(getJoinKey(fromStack, fromStack.isAllowNull()), true);
        return new SQLJoin(lookupEntity(rsLastIdGen,fromTableName), fromFieldName, 
                lookupEntity(rsIdGen, toTableName),toFieldName);
    }
        
    /**
     * Cached per Class in tableCache; on any exception the answer is taken as true and that is
     * cached too, so later calls repeat it without querying.
     */
    public boolean findPersistentInstancesForCandidateClass(Class c)
    {
        if (tableCache.containsKey(c))
            return ((Boolean) tableCache.get(c)).booleanValue();

        boolean foundElements = false;
        try
        {
            DataStoreManagerService dsms = (DataStoreManagerService) ns
                    .getService("SERVICE_DSMS");
            
            DataStoreServiceImpl dssi = (DataStoreServiceImpl) dsms.getDataStore();
            ClassMappingService cm = this.ms.getClassMapping(c);
            JDBCServiceProvider jspProvider = (JDBCServiceProvider) dssi
                    .getServiceProvider(cm);
            ResourceManager.ConnectionResult cnr = jspProvider.acquireConnection(cm);
            Connection conn = cnr.getConnection();

            // The same tableCache is passed on, where table names are stored as String keys next
            // to the Class keys used here.
            foundElements = hasPersistentInstances0(conn, c, this.ms, tableCache);

            jspProvider.releaseConnection(cnr);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // on error assume instances exist, to be on the safe side
            foundElements = true;
        }
        tableCache.put(c, new Boolean(foundElements));

        return foundElements;
    }

    /**
     * Returns true when the default table holds at least one row; null connection, mapping service
     * or class also count as true.
     */
    private boolean hasPersistentInstances0(Connection connection, Class persistentClass,
            MappingService ms, Map tableCache)
    {
        // missing input: assume instances exist
        if (connection == null)
            return true;

        if (ms == null)
            return true;

        if (persistentClass == null)
            return true;

        Statement sqlStmt = null;
        ResultSet rs = null;

        ClassMappingService cms = ms.getClassMapping(persistentClass);

        try
        {
            String tableName = cms.getDefaultTable();

            // Caching by table name means classes that share a default table run only one count
            // query.
            if (!(tableCache != null && tableCache.containsKey(tableName)))
            {
                String stmt = "select count(*) from " + tableName;

                sqlStmt = connection.createStatement();

                rs = sqlStmt.executeQuery(stmt);
                // count(*) always returns exactly one row, so the result of next() is not checked.
                rs.next();

                int value = rs.getInt(1);
                if (tableCache != null)
                {
                    boolean v = false;
                    if (value > 0)
                    {
                        v = true;
                    }

                    tableCache.put(tableName, new Boolean(v));
                }

                // For example a count of 0 gives false and a count of 3 gives true, matching the
                // Boolean cached just above.
                if (value > 0)
                    return true;
                else
                    return false;
            }
            else
            {
                Boolean val = (Boolean) tableCache.get(tableName);
                return val.booleanValue();
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // A failed query counts as having instances and is not cached by table name, so the
            // next call for that table queries again.
            return true;
        }
        finally
        {
            // always close the resultsets and statements opened
            try
            {
                if (rs != null)
                    rs.close();
            }
            catch (Exception ex1)
            {
                // Close failures are reported only when SQL debugging is on and never replace the
                // returned value.
                if (D.debugIBO_SQL)
                {
                    D.warn("IBO.SQL", "Warning: " + ex1.getMessage()
                            + ex1.fillInStackTrace());
                    ex1.printStackTrace();
                }
            }

            try
            {
                if (sqlStmt != null)
                    sqlStmt.close();
            }
            catch (Exception ex1)
            {
                if (D.debugIBO_SQL)
                {
                    D.warn("IBO.SQL", "Warning: " + ex1.getMessage()
                            + ex1.fillInStackTrace());
                    ex1.printStackTrace();
                }
            }
        }
    }

    public String getFieldId(String tableName, String tableId, String fieldName)
    {
        return fieldIdGen.getFieldId(tableName, tableId, fieldName);
    }


    
    /**
     * Pops plain-field steps off the end of the path until a reference or collection mapping is on
     * top, then rebases the remaining path on the real base class; for a path a.b.name where name
     * is a plain field and b a reference, name is popped and the result ends at b.
     */
    public IQLNavigation getBaseStack(IQLNavigation mappingStack)
    {
        IQLNavigation validStack = ensureValidStack(mappingStack);
        IQLNavigation workStack = validStack;
        while (workStack != null && workStack.size() != 0)
        {
            // For a variable the mapping comes from the top of the variable's own navigation
            // rather than from the variable element.
            IQLNavigationElement elem = workStack.safePeek();
            Mapping map = null;
            if (elem instanceof IQLFieldAccess)
            {
                map = (Mapping) ((IQLFieldAccess) elem).getIQLField();
            }
            else if (elem instanceof IQLVariable)
            {
                IQLNavigation nav = ((IQLVariable) elem).getNavigation();
                map = (Mapping) nav.peek().getIQLField();
            }
            else
            {
                System.err.println("unexpected TOS in NavFactory#buildStack "
                        + elem.getClass());
            }

            // A null mapping also stops the loop, as does an element of any other type, since its
            // mapping stays null.
            if (map == null || map instanceof CollectionMapping
                    || map instanceof ReferenceMapping)
            {
                break;
            }

            workStack = workStack.pop();

        }
        // Rebuilding the path on the class that JoinUtilities.getRealBaseClass returns makes paths
        // ending at related classes of one mapping yield equal join keys.
        ClassMappingService cms = ms.getClassMapping(workStack.getSuccessorClass());
        ClassMappingService baseCms = JoinUtilities.getRealBaseClass(cms, ms);
        workStack = iql.getFactory().getNavigation(workStack, 
                baseCms.getPersistenceCapableClass());
        return workStack;
    }
    
    /**
     * The key holds the trimmed base path for identity and the outer-join flag, plus the untrimmed
     * path; a null path gives a null key.
     */
    public SQLJoinKey getJoinKey(IQLNavigation nav, boolean isAllowNull)
    {
        if (nav == null)return null;
        IQLNavigation realNav = getBaseStack(nav);
        return new SQLJoinKey(realNav, isAllowNull, nav);
    }
    
    public SQLSelectKey getSelectKey(IQLNavigation nav)
    {
        if (nav == null)return null;
        IQLNavigation key = getNavigationKey(nav);
        return new SQLSelectKey(key, key, nav);
    }
    
    /**
     * Caches each navigation to its normalized select key, so repeated and shared prefixes are
     * normalized only once.
     */
    private Map selectKeys = new HashMap();
    
    private static final boolean ENABLE_CHECKS = false;
    
    /**
     * Normalizes recursively: the parent prefix is normalized first, then the top field is
     * reapplied on it; every element is assumed to be an IQLFieldAccess.
     */
    private IQLNavigation getNavigationKey(IQLNavigation nav)
    {
        if (nav == null)return null;
        if (nav.size() == 0)return nav;
        IQLNavigation ret = (IQLNavigation) selectKeys.get(nav);
        if (ret != null) 
        {
            return ret;
        }
        if (nav.size() == 0)return nav;
        IQLNavigationElement elem = nav.safePeek();
        IQLField f= ((IQLFieldAccess) elem).getIQLField();
        IQLNavigation parent = getNavigationKey(nav.pop());
        if (f instanceof IQLRelation)
        {
            //use parent nav name here, to make sure that we always 
            //return keys that have the same name as the parent's
            ret = iql.getFactory().getNavigation(parent, f, nav.getSuccessorClass(),
                    false, parent.getName());
        }
        else
        {
            ret = iql.getFactory().getNavigation(parent, f,false);
        }

        selectKeys.put(nav, ret);
        return ret;
    }
    
    /**
     * With createNew false an unknown key yields null; with true the nav point is created and
     * registered both by key and for getTables.
     */
    public IQLNavPoint getNavPoint(SQLJoinKey joinKey, boolean createNew)
    {
        ensureValidStack(joinKey.getNavigation());
        IQLNavPoint cached = navPoints.get(joinKey);
        if (cached != null) 
        {
            return cached;
        }
        IQLNavPoint value = navPoints.get(joinKey);
        if (value == null && createNew)
        {
            value = fetch0(joinKey, this.intermediateQuery, true, true);
        }
        
        return value;
    }

    /**
     * Narrows nav to class c before building the key; on a Joins miss the nav point is resolved
     * for nav's own unnarrowed key, so the narrowed key becomes a second name for that nav point.
     */
    public IQLNavPoint getNavPoint(IQLNavigation nav, Class c, boolean isOuterJoin)
    {
        
        IQLFactory fact = this.iql.getFactory();
        IQLNavigation rel = fact.getNavigation(nav, c);
        SQLJoinKey key = getJoinKey(rel, isOuterJoin);
        return joins.getNavPoint(nav, key);
    }
    
    /**
     * Binds key to np in Joins only if the key is not yet present; the first registration wins and
     * later calls return the earlier nav point.
     */
    public IQLNavPoint getNavPoint(SQLJoinKey key, IQLNavPoint np)
    {
        return joins.getNavPoint(key, np);
    }

    /**
     * Resolves a path through its base stack; an empty base stack is looked up without creating
     * anything, so it yields null if the root was never registered.
     */
    public IQLNavPoint getNavPoint(IQLNavigation _nav)
    {
        if (_nav == null)return null;
        IQLNavigation nav = getBaseStack(_nav);
        if (nav.size() == 0)return getNavPoint(getJoinKey(nav, _nav.isAllowNull()), false);
        
        
        Mapping baseMapping = null;
        IQLNavigationElement elem = nav.safePeek();
        if (elem instanceof IQLFieldAccess)
        {
            baseMapping = (Mapping) ((IQLFieldAccess) elem).getIQLField();
        }
        else if (elem instanceof IQLVariable)
        {
            IQLNavigation nav2 = ((IQLVariable) elem).getNavigation();
            baseMapping = (Mapping) nav2.peek().getIQLField();
        }
        else
        {
            System.err.println("unexpected TOS in IntermediateQuery#getNavPoint "
                    + elem.getClass());
        }
        
        // The navigation is narrowed to the class that contains the top mapping, so the key built
        // below is one step typed differently from nav.
        Class baseClass = baseMapping.getContainerClass();
        
        boolean outerJoin = false;
        // Only a reference mapping can make this an outer join, and only when it allows null;
        // collection mappings always give an inner join here.
        if (baseMapping instanceof ReferenceMapping) 
        {
            outerJoin = ((ReferenceMapping) baseMapping).isAllowNull();
        }
        
        IQLFactory fact = this.iql.getFactory();
        IQLNavigation rel = fact.getNavigation(nav, baseClass);
        // The nav point is created for nav itself; the narrowed key is then bound to that same nav
        // point, so both paths share one set of tables.
        IQLNavPoint baseNp = getNavPoint(getJoinKey(nav,nav.isAllowNull()), true);
        SQLJoinKey key = getJoinKey(rel, outerJoin);
        return getNavPoint(key, baseNp);
            
    }

    /**
     * Live read-only view of every key to nav point pair registered so far; later registrations
     * show through it.
     */
    public Set getNavPoints()
    {
        return Collections.unmodifiableSet(this.navPoints.entrySet());
    }
    
    
    /**
     * Returns one mutable map per navigation, created on first request and shared by all later
     * calls with an equal navigation.
     */
    public Map handleNavId(IQLNavigation stack)
    {
        Map tableIds = (Map) m_ids.get(stack);
        checkMappingStack(stack);
        if (tableIds == null)
        {
            tableIds = new HashMap();
            m_ids.put(stack, tableIds);
        }
        return tableIds;
    }
    
    /**
     * Uses the path's own allowNull as the outer-join flag; the overload below takes the flag
     * explicitly.
     */
    public SQLTable lookupEntity(IQLNavigation stack, String table)
    {
        IQLNavPoint np = getNavPoint(getJoinKey(stack, stack.isAllowNull()), true);
        return lookupEntity(np, table, null);
    }
    
    public SQLTable lookupEntity(IQLNavigation stack, boolean isAllowNull, String table)
    {
        IQLNavPoint np = getNavPoint(getJoinKey(stack, isAllowNull), true);
        return lookupEntity(np, table, null);
    }
    
    public SQLTable lookupEntity(IQLNavPoint np, String table)
    {
        return lookupEntity(np, table, null);
    }

    /**
     * Cached by nav point, table and alias (null for the alias-less overloads), so every attribute
     * and join that names the same table on the same nav point shares one SQLTable.
     */
    public SQLTable lookupEntity(IQLNavPoint np, String table, String alias)
    {
        SQLTableKey key = new SQLTableKey(np, table, alias);
        SQLTable ref = (SQLTable) m_entities.get(key);
        if (ref != null)return ref;
        ref = new SQLTable(np, table, alias);
        m_entities.put(key, ref);
        
        return ref;
    }

    private void checkMappingStack(IQLNavigation ms)
    {
    }

    /**
     * Every nav point registered by key, including those reached only through getNavPoint with
     * createNew.
     */
    private NavPoints navPoints = new NavPoints();
    private List navPoints2 = new ArrayList();

    /**
     * Mixes Class keys from findPersistentInstancesForCandidateClass with table-name keys from
     * hasPersistentInstances0, all mapped to Boolean.
     */
    private Map tableCache = new HashMap();
    private Map m_ids = new HashMap();
    private Map m_entities = new HashMap();
    private ConfigurationService cs;

    /**
     * Secondary cache from join keys, including narrowed keys, to nav points; entries are added
     * only through its two getNavPoint methods and never replaced.
     */
    private static class Joins
    {
        private static final boolean CHECK_JOIN = true;
        private Map data = new HashMap();
        private IntermediateQuery intermediateQuery;
        
        public Joins(IntermediateQuery intermediateQuery)
        {
            this.intermediateQuery = intermediateQuery;
        }
        
        public boolean existsNavPoint(SQLJoinKey joinKey)
        {
            return data.containsKey(joinKey);
        }

        /**
         * Being static, the class reaches the factory through the query; on a miss it creates the
         * nav point for nav's own key with this key's outer-join flag and stores it under joinKey.
         */
        public IQLNavPoint getNavPoint(IQLNavigation nav, SQLJoinKey joinKey) 
        {
            if (data.containsKey(joinKey))
            {
                return (IQLNavPoint) data.get(joinKey);
            }
            else
            {
                IQL2SQLNavigationFactory fact = intermediateQuery.getSQLNavigationFactory();
                IQLNavPoint np = fact.getNavPoint(fact.getJoinKey(nav, joinKey.isAllowNull()), true);
                data.put(joinKey, np);
                return np;
            }
        }

        /**
         * A null nav point is rejected before the cache is checked, so even a cached key cannot be
         * looked up with null.
         */
        public IQLNavPoint getNavPoint(SQLJoinKey joinKey, IQLNavPoint np) 
        {
            if (np == null)
            {
                throw new RuntimeException("unexpected: " +
                        "found no navPoint for " + np);
            }
            
            if (data.containsKey(joinKey))
            {
                return (IQLNavPoint) data.get(joinKey);
            }
            else
            {
                if (np == null)
                {
                    throw new RuntimeException("unexpected: found no navPoint for " + joinKey);
                }
                data.put(joinKey, np);
                return np;
            }
        }
    }

    /**
     * Typed wrapper over a HashMap from SQLJoinKey to IQLNavPoint.
     */
    private static class NavPoints
    {
        private Map realVals = new HashMap();
        public boolean containsKey(SQLJoinKey key)
        {
            return realVals.containsKey(key);
        }
        public Set entrySet()
        {
            return this.realVals.entrySet();
        }
        public IQLNavPoint get(SQLJoinKey key)
        {
            return (IQLNavPoint) realVals.get(key);
        }
        public void put(SQLJoinKey key, IQLNavPoint value)
        {
            realVals.put(key, value);
        }
        
    }
    
    
    /**
     * Hands out stable SQL aliases; both counters start at -1 so the first generated ids are f0
     * and t0.
     */
    public static class IdGenerator 
    {
        private Map fieldIds = new HashMap();
        private int nextFieldId = -1;
        private int nextTableId = -1;
        private Map tableKeys = new HashMap();
        private Set usedLocals = new HashSet();

        /**
         * The key joins table name, table id and field name; for example PERSON / t0 / NAME gets
         * f0 on first request and f0 again later, while the next new triple gets f1.
         */
        public String getFieldId(String tableName, String tableId, String fieldName)
        {
            String key = tableName + " / " + tableId + " / " + fieldName;
            
            String fieldAlias = (String) fieldIds.get(key);
            if (fieldAlias == null)
            {
                fieldAlias = getNextFieldId();
                fieldIds.put(key, fieldAlias);
            }
            return fieldAlias;
        }
        
        private String getNextFieldId()
        {
            nextFieldId++;
            return "f" + nextFieldId;
        }

        private String getNextTableId()
        {
            nextTableId++;
            return "t" + nextTableId;
        }

        /**
         * Keyed by the stack's string form plus table name, so an equal stack and table always get
         * the same alias.
         */
        public String getTableId(IQLNavigation stack, ClassMappingService cms, String tableName)
        {
            String key = stack + " / " + tableName;
            String id = (String) tableKeys.get(key);
            if (id == null)
            {
                // reuse the navigation name as table id for its default table, once
                String navId = stack.getName();
                // The navigation name is used only for the class's default table, only once per
                // name and never for the name iboxtemp; for example a stack named p gives p for
                // its default table PERSON, while a second table on it, or a later stack also
                // named p, gets t0, then t1.
                if (navId==null || (usedLocals.contains(navId) || cms == null || 
                        !cms.getDefaultTable().equals(tableName) 
                        || "iboxtemp".equals(navId)))
                {
                    id = getNextTableId();
                }
                else 
                {
                    id = navId;
                    usedLocals.add(id);
                }
                tableKeys.put(key, id);
            }
            return id;
        }
    }

    /**
     * Looks up the operator in the configured JDOQL filter manager; an unknown operator throws
     * IBO#3029, and the SQL form is padded with one space on each side so it can sit directly
     * between operands.
     */
    public String getSQLOperator(String jdoqlOp)
    {
        return getSQLOperator(cs, jdoqlOp);
    }
    
    private String getSQLOperator(ConfigurationService sc, String jdoqlOp)
    {
        JDOQLFilterManager filterManager = sc.getJDOQLFilterManager();
        JDOQLOperator sqlOp = filterManager.getOperator(jdoqlOp);
        
        if (sqlOp == null)
            throw ExceptionManager.createRuntimeException(
                    "IBO.MAPPING.JDBC",
                    "[IBO#3029]", "operator=" + jdoqlOp);

        return " " + sqlOp.getSQLOperator() + " ";
    }

    /**
     * Gathers the used tables of every nav point created through getNavPoint, as "table alias"
     * when the query context enables aliasing, else the bare table name; the set removes
     * duplicates, so the list order is not defined.
     */
    public List getTables()
    {
        Set usedTables = new HashSet();
        IQLNavPoint tmpGen = null;
        IQLContext ctx = this.iql.getContext();
        for (Iterator it = this.navPoints2.iterator(); it.hasNext();)
        {
            tmpGen = (IQLNavPoint) it.next();
            for (Iterator it2 = tmpGen.getUsedTables().keySet().iterator(); 
                it2.hasNext();)
            {
                Object tableName = it2.next();
                
                if (ctx.getAliasing())
                {
                    String newTable = tableName + " " + tmpGen.getUsedTables().get(tableName);
                    usedTables.add(newTable);
                }
                else
                {
                    String newTable = tableName.toString();
                    usedTables.add(newTable);
                }
            }
        }
        return new ArrayList(usedTables);
    }
    
    /**
     * Returns the key only if a nav point already exists for it; for a path of one element or less
     * an unknown key is still returned, while a longer unmatched path throws IBO#1041.
     */
    public SQLJoinKey getJoinKeyForNavigation(IQLNavigation nav)
    {
        if (nav == null)return null;
        IQLNavigation base = getBaseStack(nav);
        SQLJoinKey ret = new SQLJoinKey(base, base.isAllowNull(), nav);
        if (this.joins.existsNavPoint(ret)) return ret;
        if (navPoints.containsKey(ret)) return ret;
        if (nav.size()> 1)
        { 
            ret = null;
            IQLNavigation parentNav = nav.pop();
            // When the parent step is a non-null relation, the parent is rebuilt under nav's name
            // with the factory flag true and then false, and either variant already in navPoints
            // is returned.
            if (!parentNav.isAllowNull())
            {
                IQLField f= parentNav.peek().getIQLField();
                if (f instanceof IQLRelation)
                {
                    IQLNavigation testNav = iql.getFactory().getNavigation(parentNav.pop(), f, f.getSuccessorClass(),
                            true, nav.getName());
                    SQLJoinKey testKey = new SQLJoinKey(testNav, testNav.isAllowNull(), parentNav);
                    if (navPoints.containsKey(testKey)) return testKey;
                    IQLNavigation testNav1 = iql.getFactory().getNavigation(parentNav.pop(), f, f.getSuccessorClass(),
                            false, nav.getName());
                    SQLJoinKey testKey1 = new SQLJoinKey(testNav1, testNav1.isAllowNull(), parentNav);
                    if (navPoints.containsKey(testKey1)) return testKey1;
                }
            }
            throw ExceptionManager.createRuntimeException(
                    "IBO.MAPPING",
                    "[IBO#1041]",
                    "No JoinKey found for " + nav);
            
        }
        return ret;
    }

    /**
     * Unlike getJoinKeyForNavigation, this never checks existence; it just builds the key with the
     * path's own outer-join flag.
     */
    public SQLJoinKey getJoinKeyForSelectedNavigation(IQLNavigation nav)
    {
        if (nav == null)return null;
        return getJoinKey(nav, nav.isAllowNull());
    }
    
    /**
     * Narrows the select key's navigation to the successor class of its join mapping before
     * building the join key.
     */
    public SQLJoinKey getJoinKeyForNavigation(SQLSelectKey nav)
    {
        if (nav == null)return null;
        Mapping m = JoinUtilities.getJoinPart(nav.getNavigation());
        Class c = m.getSuccessorClass();
        IQLNavigation realNav = iql.getFactory().getNavigation(
                nav.getNavigation(), c);
        return getJoinKey(realNav, realNav.isAllowNull());
        
    }

    /**
     * Set.add returns false for an existing element, so the first call for a stack and class
     * returns false and marks it, and every later call returns true.
     */
    public boolean isTableRelationHandled(IQLNavigation stack, ClassMappingService cms)
    {
        IQLNavigation key = iql.getFactory().getNavigation(stack, cms.getPersistenceCapableClass());
        return !usedTableRelations.add(key);
    }
    
    private Set usedTableRelations = new HashSet();
    
}
