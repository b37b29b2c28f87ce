/*
 * Runs a JDOQL query against the database. The filter, when non-empty, is parsed into an AST and
 * compiled to IQL, then executed through the inherited IQL handler, which may yield several SQL
 * units. Each non-null unit becomes a result-set proxy, wrapped in a filtering proxy when the unit
 * needs post-filtering, and unless the query ignores the cache an in-memory proxy is placed first.
 * The proxies are combined into one and wrapped in the list built by ListCoreFactory.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ObjectBuilder;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy.EmptyResultSetProxy;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy.FilteringResultSetProxy;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy.ImqResultSetProxy;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy.ResultSetProxy;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy.SortingResultSetProxy;
import com.norsanor.ibo.core.services.impl.server.query.Query2IQLCompiler;
import com.norsanor.ibo.core.services.impl.server.query.QueryCompilerFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQLParserFactory;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.parser.jdoql.v1_0.ASTCompilationUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JDOQLQueryExecHandler extends IQLQueryExecHandler
{

    public JDOQLQueryExecHandler(JDBCServiceProvider provider)
    {
        super(provider);
    }

    public List execute(Object q)
    {
        if (q == null || !(q instanceof JDOQLQueryImpl))
        {
            throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3024]", "expected=JDOQLQuery; provided=" + q);
        }

        JDOQLQueryImpl query = (JDOQLQueryImpl) q;
        MappingService ms = provider.getMappingService();

        // The builder is created once and shared by the proxies of all units.
        ObjectBuilder objectBuilder = new ObjectBuilder(provider, query.getQueryConfiguration(), true);

        // jdoql - parser
        String jdoqlFilter = query.getFilter();

        ASTCompilationUnit ast = null;

        // A null or empty filter leaves ast null, and the compiler receives null.
        if (jdoqlFilter != null && jdoqlFilter.length() > 0)
        {
            ast = JDOQLParserFactory.parseJDOQL(query.getFilter());
        }

        // compile to Intermediate-Query-Language
        Query2IQLCompiler query2iql = (Query2IQLCompiler) QueryCompilerFactory.getQueryCompiler("jdoql_1_0", provider.getNamingService());
        IQLQuery iqlQuery = query2iql.compile(query, ast);

        QueryResources qr[] = super.execute(iqlQuery, query.getQueryConfiguration(), query.getQueryParameters());

        List queryResources = new ArrayList();
        if (qr != null)
        {
            for (int i = 0; i < qr.length; i++)
            {
                // Null slots are units that selected no entities and are dropped here.
                if (qr[i] != null)
                {
                    queryResources.add(qr[i]);
                }
            }

        }

        List proxies = new ArrayList();

        if (!query.getIgnoreCache())
        {
            // The in-memory proxy is added before the database proxies, so it is always the first
            // element of the list.
            proxies.add(new ImqResultSetProxy(query, iqlQuery, provider));
        }

        Iterator it = queryResources.iterator();
        while (it.hasNext())
        {
            IQLQueryExecHandler.QueryInfo queryInfo = (IQLQueryExecHandler.QueryInfo) it.next();
            // A null proxy from the inherited getResultSetProxy means the unit is skipped.
            ResultSetProxy localProxy = getResultSetProxy(query, queryInfo, objectBuilder, provider, ms);
            if (localProxy != null)
            {
                if (queryInfo.requiresPostFiltering())
                {
                    localProxy = new FilteringResultSetProxy(localProxy, iqlQuery);
                }
                proxies.add(localProxy);
            }
        }
        ResultSetProxy usedProxy = null;
        // Zero proxies give an empty proxy, one is used directly, and more are merged by the
        // sorting proxy. For example, a query that does not ignore the cache and yields one SQL
        // unit has two proxies, so the sorting proxy is used.
        switch(proxies.size())
        {
            case 0:
                usedProxy = new EmptyResultSetProxy();
                break;
            case 1:
                usedProxy = (ResultSetProxy) proxies.get(0);
                break;
            default:
                usedProxy = new SortingResultSetProxy(iqlQuery, proxies, provider);
                break;
        }

        return ListCoreFactory.createList(query, usedProxy, iqlQuery);

    }
}
