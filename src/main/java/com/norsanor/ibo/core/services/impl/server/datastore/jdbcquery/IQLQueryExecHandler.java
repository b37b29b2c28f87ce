/*
 * Turns an IQL query into one or more SQL selects and runs them on one shared connection,
 * returning a result holder per compilation unit. execute normalizes and optimizes the
 * where-filter into a list of filter units, optionally splits each with the frim transformer, then
 * builds a QueryInfo per unit that must be driven in the order prepare, execute, postWork. The
 * connection is released here unless at least one unit was prepared, in which case it stays open
 * inside the returned QueryInfo objects. The query's saved filter is put back and the query
 * resealed in finally, on success or failure.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.StatementProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.query.QueryAttributes;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingUtils;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultFieldSegment;
import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.QueryCompilerFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCompilationUnit;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.IQL2SQLCompiler;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.SQLSelectQuery;
import com.norsanor.ibo.core.services.impl.server.query.transform.IQLFrimTransformer;
import com.norsanor.ibo.core.services.impl.server.query.transform.IQLNormalizer;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.JDODataStoreException;

/**
 * Subclasses hand in an already compiled IQLQuery; the inner QueryInfo implements QueryResources
 * so callers can read the result set, statement, column segments and the post-filtering flag of
 * each unit.
 */
public class IQLQueryExecHandler extends AbstractQueryExecHandler
{

    public IQLQueryExecHandler(JDBCServiceProvider provider)
    {
        super(provider);
    }

    /**
     * Returns one array slot per compilation unit; a slot stays null when its unit selects no
     * entities, so callers must skip null entries.
     */
    public QueryResources[] execute(IQLQuery iqlQuery, QueryConfiguration queryConfiguration, QueryParameter[] queryParameters)
    {
        MappingService ms = provider.getMappingService();
        ClassMappingService cms = ms.getClassMapping(iqlQuery.getFromPart().getBaseClass());

        IQLNormalizer normalizer = new IQLNormalizer(ms, queryConfiguration, iqlQuery.getFromPart().getBaseClass());
        normalizer.normalizeFilter(iqlQuery.getWherePart().getFilter(), false);

        // Saved after normalizeFilter has run, so the finally block restores this filter tree.
        IQLCompilationUnit iqlWhere = iqlQuery.getWherePart().getFilter();
        // Each filter unit is set on the query in turn because the frim transformer reads and
        // rewrites the filter held by the query itself.
        List outer = normalizer.optimizeFilter(iqlQuery.getWherePart().getFilter());
        List inner = new LinkedList();

        Iterator iter = outer.iterator();
        while (iter.hasNext()) {
            IQLCompilationUnit cu = (IQLCompilationUnit) iter.next();
            iqlQuery.getWherePart().setFilter(cu);
            IQLCompilationUnit[] units;
            // With frim splitting, breakup may return several units for one filter; otherwise the
            // filter is used as one unit. For example, two optimized filters each broken into two
            // units give four units, hence four QueryInfo slots.
            if (queryConfiguration.isSplitFrimRelations())
            {
                IQLFrimTransformer t = new IQLFrimTransformer(ms);
                t.transform(iqlQuery);
                units = t.breakup(iqlQuery);
            }
            else
            {
                units = new IQLCompilationUnit[] { iqlQuery.getWherePart().getFilter() };
            }
            inner.addAll(Arrays.asList(units));
        }
        // When no units came out, a single null unit is added so that one select is still
        // attempted.
        if (inner.size() == 0)
        {
            inner.add((IQLCompilationUnit)null);
        }

        IQLCompilationUnit[] units = (IQLCompilationUnit[]) inner.toArray(new IQLCompilationUnit[0]);
        QueryInfo[] ret = new QueryInfo[units.length];

        // One connection is acquired for all units and handed to every QueryInfo created below.
        ResourceManager.ConnectionResult con = provider.acquireConnection(cms);
        // owned says whether the finally block must release the connection; prepared becomes true
        // once any unit has been prepared and executed.
        boolean owned = true;
        boolean prepared = false;
        try
        {
            for (int i=0; i<units.length; i++)
            {
                IQLCompilationUnit local = units[i];
                IQLQuery localIQL = new IQLQuery(iqlQuery.getFactory(), iqlQuery.getFromPart(), iqlQuery.getSelectPart(), iqlQuery.getWherePart(), iqlQuery.getOrderByPart(), iqlQuery.getContext());
                localIQL.getWherePart().setFilter(local);
                QueryInfo queryInfo = new QueryInfo(provider, con, cms);
                if (queryInfo.prepare(iqlQuery, queryConfiguration, queryParameters)) {
                    try {
                        queryInfo.execute();
                    } catch (Exception e) {
                        // cleanup already releases the connection, so owned is cleared to keep the
                        // finally block from releasing it a second time before the error is
                        // rethrown as [IBO#3025].
                        owned = false;
                        queryInfo.cleanup();
                        throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3025]", e, null);
                    }
                    // Column segments are captured only after a successful execute, and only then
                    // is the unit stored in the result.
                    queryInfo.postWork();
                    ret[i] = queryInfo;
                    prepared = true;
                }
            }
            // The caller releases the connection only when at least one unit was prepared.
            owned = !prepared;
        }
        finally
        {
            if (owned)
            {
                provider.releaseConnection(con);
            }

            // setFilter is wrapped in unseal and seal so the query can be changed back and then
            // locked again.
            iqlQuery.unseal();
            iqlQuery.getWherePart().setFilter(iqlWhere);
            iqlQuery.seal();
        }

        return ret;
    }

    public void close()
    {
    }

    /**
     * Holds one unit's compiled SQL and JDBC handles; fields are filled step by step by prepare,
     * execute and postWork, so getters return null if called before the step that sets their
     * field.
     */
    class QueryInfo implements QueryResources
    {
        private ClassMappingService cms;
        private JDBCServiceProvider provider;
        private ResourceManager.ConnectionResult con;
        private StatementProvider.SelectResult selectResult;
        private ResultSet rs;
        private Statement stmt;
        private ResultFieldSegment[] rfsArray;
        private IQL2SQLCompiler.RawSQL rawSQL;
        private IntermediateQuery intermediateQuery;
        private boolean requiresPostFiltering;

        public QueryInfo(JDBCServiceProvider aprovider, ResourceManager.ConnectionResult con, ClassMappingService acms)
        {
            this.cms = acms;
            this.provider = aprovider;
            this.con = con;
        }

        /**
         * Compiles with the sql_92 compiler, binds parameter values and aligns in-memory parameter
         * values with any JDBC conversion; returns false when the result descriptor selects no
         * entities, leaving rawSQL unset so the unit is not executed.
         */
        public boolean prepare(IQLQuery iqlQuery, QueryConfiguration queryConfiguration, QueryParameter[] queryParameters)
        {
            // compile the Intermediate-Query-Language into SQL
            IQL2SQLCompiler iql2sql = (IQL2SQLCompiler) QueryCompilerFactory.getQueryCompiler("sql_92", provider.getNamingService());
            IQL2SQLCompiler.RawSQL rawSQL = (IQL2SQLCompiler.RawSQL) iql2sql.compile(iqlQuery, queryConfiguration, queryParameters);

            intermediateQuery = (IntermediateQuery) rawSQL.getLocalQuery();

            // assign matching values to all parameters; if query parameters there are (JDOQL)
            initFilterParameter(intermediateQuery, iqlQuery);

            // in-memory conversion check if parameters got converted by JDBC; make sure that same value is used for
            // in-memory filtering, too.
            checkParameterValueConversions(intermediateQuery);
            if (intermediateQuery.getResultSetDescriptor().getSelectedEntities().size() > 0)
            {
                this.rawSQL = rawSQL;
                this.requiresPostFiltering = calculatePostFiltering(provider.getMappingService(), intermediateQuery);
                return true;
            }
            return false;
        }

        /**
         * @throws SQLException
         */
        public void execute() throws SQLException
        {
            // QueryAttributes carries the fetch clause, hint, optimize-for clause, distinct flag
            // and fetch size from the compiled query's configuration into the select.
            QueryAttributes qa = new QueryAttributes(intermediateQuery);
            QueryConfiguration queryConfiguration = intermediateQuery.getQueryConfiguration();
            qa.setSQLFetchClause(queryConfiguration.getSQLFetchClause());
            qa.setSQLHint(queryConfiguration.getSQLHint());
            qa.setSQLOptimizeForClause(queryConfiguration.getSQLOptimizeForClause());
            qa.setUseDistinct(queryConfiguration.isUseDistinct());
            qa.setFetchSize(queryConfiguration.getFetchSize());

            // The result set type is chosen by ListCoreFactory from the class mapping, the
            // configuration and the provider.
            int resultSetType = ListCoreFactory.getResultSetType(cms, queryConfiguration, provider);

            // run the select through the statement provider
            selectResult = provider.getStatementProvider(cms).select(cms, con.getConnection(),
                rawSQL.getColumns(),
                rawSQL.getTables(),
                rawSQL.getFilterSegments(),
                rawSQL.getUserFilter(),
                rawSQL.getOrderParts(),
                createPessimisticLock(),
                resultSetType,
                qa
            );
            // The result set and statement are kept open for the caller; the connection is not
            // released here.
            rs = selectResult.getResultSet();
            stmt = selectResult.getStatement();
        }

        public void cleanup()
        {
            // Releases the connection that was shared by all units of this execution.
            provider.releaseConnection(con);
        }

        public void postWork()
        {
            // Copies the selected columns into an array in the same order as the SQL select list.
            rfsArray = new ResultFieldSegment[rawSQL.getColumns().size()];
            rawSQL.getColumns().toArray(rfsArray);
        }

        /**
         * Decides whether rows need re-checking in memory: false for one table or none; true as
         * soon as a nav point's class is in frim mode and its candidate classes map to more than
         * one default table; otherwise true only when more than one nav point has an empty mapping
         * stack. Example: two candidates sharing one default table give a set of size one, so that
         * point alone does not require post-filtering.
         */
        private boolean calculatePostFiltering(MappingService ms, IntermediateQuery local) throws JDODataStoreException
        {
            SQLSelectQuery sql = local.getSQLSelectQuery();
            List tables = sql.getTables();
            if (tables.size() <= 1)
            {
                return false;
            }

            Set nps = local.getSQLNavigationFactory().getNavPoints();
            Iterator navPointsIter = nps.iterator();
            int baseClasses = 0;
            while (navPointsIter.hasNext())
            {
                Map.Entry entry = (Map.Entry) navPointsIter.next();
                // Entries with a null key are skipped and never counted.
                if (entry.getKey() != null)
                {
                    IQLNavPoint np = (IQLNavPoint) entry.getValue();
                    if (np.getMappingStack().size() == 0)
                    {
                        baseClasses++;
                    }
                    ClassMappingService xcms = np.getCMS();
                    if (xcms != null)
                    {
                        Class xc = xcms.getPersistenceCapableClass();
                        Class[] xcandidates = MappingUtils.getSafeCandidateClasses(ms.getClassMapping(xc));
                        if (MappingUtils.isFrimMode(xc, xcandidates))
                        {
                            Set localTables = new HashSet();
                            Iterator iter = Arrays.asList(xcandidates).iterator();
                            while (iter.hasNext())
                            {
                                Class c = (Class) iter.next();
                                ClassMappingService lcms = ms.getClassMapping(c);
                                localTables.add(lcms.getDefaultTable());
                            }
                            if (localTables.size() > 1)
                            {
                                return true;
                            }
                        }
                    }
                }
            }
            if (baseClasses > 1)
            {
                return true;
            }
            return false;
        }

        public ResourceManager.ConnectionResult getConnection()
        {
            return con;
        }

        public Statement getStatement()
        {
            return stmt;
        }

        public ResultFieldSegment[] getResultFieldSegments()
        {
            return rfsArray;
        }

        public Map getResultSetTranslation()
        {
            // Delegates to the select result, so it is only usable after execute.
            return selectResult.getResultSetTranslation();
        }

        public ResultSet getResultSet()
        {
            return rs;
        }

        public IQLQuery getIQL()
        {
            return intermediateQuery.getIQL();
        }

        public Object getLocalQuery()
        {
            return intermediateQuery;
        }

        public boolean requiresPostFiltering()
        {
            return requiresPostFiltering;
        }

    }
}
