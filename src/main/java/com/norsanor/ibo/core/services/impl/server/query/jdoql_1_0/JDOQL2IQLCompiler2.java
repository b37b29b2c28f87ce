/*
 * Compiles any AbstractQuery into an IQLQuery, with a select part built directly from the query's
 * fetch plan groups and maximum fetch depth. The filter follows the same rule as the other
 * compiler: a parsed filter passed in takes priority, and otherwise a non-empty filter string is
 * parsed. QueryOptimizer transforms it into the where part. No ordering is applied, so the
 * order-by part stays empty. init must run first, since it supplies the mapping and fetch group
 * services.
 */
package com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.AbstractQuery;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryOptimizer;
import com.norsanor.ibo.core.services.impl.server.query.Query2IQLCompiler;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCompilationUnit;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLContext;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFromPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOrderByPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPartImpl;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLWherePart;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.fetchplan.FetchGroupService;
import com.norsanor.parser.jdoql.v1_0.ASTCompilationUnit;

public class JDOQL2IQLCompiler2 implements Query2IQLCompiler {
    public void init(NamingService ns) {
        this.ms = (MappingService) ns.getService("MANAGER_MAPPING");
        this.fgs = (FetchGroupService) ns.getService("MANAGER_FETCHGROUP");
    }

    public IQLQuery compile(Object o, Object filter) {
        if (o == null)
            throw new IllegalArgumentException("arg1 == null");

        // Every AbstractQuery subtype is accepted here, not just the three types the other
        // compiler allows.
        if (!(o instanceof AbstractQuery))
            throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3024]", "expected=AbstractQuery; provided=" + D.getClassName(o));

        // Stored in a field, so each call overwrites the query kept from the previous call on this
        // instance.
        query = (AbstractQuery) o;
        JDOQL2IQLFactory navFactory = new JDOQL2IQLFactory(ms, query);

        IQLFromPart fromPart = navFactory.getFromPart();
        // The query's fetch plan must be non-null.
        IQLSelectPart selectPart = new IQLSelectPartImpl(navFactory, fgs, query.getFetchPlan().getGroups(), query.getFetchPlan().getMaxFetchDepth());
        IQLContext context = new IQLContext(query.getQueryConfiguration());
        IQLQuery ret = new IQLQuery(navFactory,
                fromPart, selectPart,
                new IQLWherePart(),
                new IQLOrderByPart(),
                context
        );

        if (D.debugIBO_QUERY)
            D.debug("IBO.QUERY", "" + this + " compile: filter=" + query.getFilter());

        // The caller's parsed filter wins; a null or empty filter string leaves the where part
        // without a filter.
        Object _filter = filter;
        if (_filter == null) {
            AbstractQuery _query = (AbstractQuery) o;
            if (_query.getFilter() != null && _query.getFilter().length() > 0)
                _filter = JDOQLParserFactory.parseJDOQL(_query.getFilter());
        }

        if (_filter != null) {
            ASTCompilationUnit cUnit = (ASTCompilationUnit) _filter;
            QueryOptimizer optimizer = new QueryOptimizer(query, ret, ms);
            IQLCompilationUnit cUnitT = optimizer.transform(cUnit);

            ret.getWherePart().setFilter(cUnitT);
        }

        return ret;
    }

    private MappingService ms;
    private FetchGroupService fgs;
    /**
     * The query of the most recent compile call.
     */
    private AbstractQuery query;
}
