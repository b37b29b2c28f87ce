/*
 * Compiles a JDOQL, update or delete query object into an IQLQuery. compile builds one
 * JDOQL2IQLFactory per query and takes the from part from it. Only plain JDOQL queries get a
 * select part. The filter, either passed in already parsed or parsed from the query's string, is
 * turned by QueryOptimizer into the where clause. Each ordering field is then resolved through
 * IQLSimplePathNavigator into an order-by segment. init has to run before compile, because it
 * supplies the naming and mapping services.
 */
package com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.AbstractQuery;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.DeleteObjectQueryImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.JDOQLQueryImpl;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryOptimizer;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryOrderElement;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.UpdateObjectQueryImpl;
import com.norsanor.ibo.core.services.impl.server.query.Query2IQLCompiler;
import com.norsanor.ibo.core.services.impl.server.query.QueryUtilities;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCompilationUnit;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLContext;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFromPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOrderByPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOrderBySegment;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLWherePart;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.parser.jdoql.v1_0.ASTCompilationUnit;
import com.norsanor.util.StringUtils;

public class JDOQL2IQLCompiler implements Query2IQLCompiler {
    public JDOQL2IQLCompiler() {
    }

    /**
     * A non-null filter must be an ASTCompilationUnit and is used in place of the query's filter
     * string.
     */
    public IQLQuery compile(Object o, Object filter) {
        if (o == null)
            throw new IllegalArgumentException("arg1 == null");

        // Any other type, including other AbstractQuery subtypes, is rejected with IBO#3024.
        if (!(o instanceof JDOQLQueryImpl) && !(o instanceof UpdateObjectQueryImpl) && !(o instanceof DeleteObjectQueryImpl))
            throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3024]", "expected=JDOQLQuery; provided=" + D.getClassName(o));

        AbstractQuery abstractQuery = (AbstractQuery) o;

        // The caller's parsed filter wins; the string is parsed only when no filter was passed and
        // the string is non-empty, so an empty string leaves the where part without a filter.
        Object _filter = filter;
        if (_filter == null) {
            if (abstractQuery.getFilter() != null && abstractQuery.getFilter().length() > 0)
                _filter = JDOQLParserFactory.parseJDOQL(abstractQuery.getFilter());
        }

        // The same factory is handed to the select part, the IQLQuery and later the path
        // navigators, so all of them share its cache of resolved paths.
        JDOQL2IQLFactory navFactory = new JDOQL2IQLFactory(m_ms, abstractQuery);

        IQLFromPart fromPart = navFactory.getFromPart();
        IQLSelectPart selectPart = null;

        if (abstractQuery instanceof JDOQLQueryImpl) {
            // only a plain query has a select part
            JDOQLQueryImpl query = (JDOQLQueryImpl) o;

            JDOQL2IQLSelectPartCompiler selectPartCompiler = new JDOQL2IQLSelectPartCompiler(ns, navFactory);
            selectPart = selectPartCompiler.compile(query, navFactory);
        }

        IQLContext ctx = new IQLContext(abstractQuery.getQueryConfiguration());
        // The where and order-by parts start empty and are filled below, after the query exists,
        // because path resolution goes through iql.getFactory().
        IQLQuery ret = new IQLQuery(navFactory, fromPart, selectPart, new IQLWherePart(), new IQLOrderByPart(), ctx);

        if (D.debugIBO_QUERY)
            D.debug("IBO.QUERY", "" + this + " compile: filter=" + abstractQuery.getFilter());

        if (_filter != null) {
            ASTCompilationUnit cUnit = (ASTCompilationUnit) _filter;

            // The optimizer gets the mapping service by the same key that init used for m_ms.
            QueryOptimizer optimizer = new QueryOptimizer(abstractQuery, ret, (MappingService) ns.getService("MANAGER_MAPPING"));
            IQLCompilationUnit cUnitT = optimizer.transform(cUnit);

            ret.getWherePart().setFilter(cUnitT);
        }

        handleOrderBy(abstractQuery, ret);

        return ret;

    }

    /**
     * Adds one segment per order element, in array order. An unresolvable field name raises
     * IBO#0026 with that name. The array must not be null; an empty one adds nothing.
     */
    private void handleOrderBy(AbstractQuery query, IQLQuery iql) {
        QueryOrderElement[] qoeArray = query.getOrderElements();
        for (int i = 0; i < qoeArray.length; i++) {
            QueryOrderElement elem = qoeArray[i];

            // navigates with the factory of the given iql query
            IQLSimplePathNavigator navigator = new IQLSimplePathNavigator(iql, m_ms);
            IQLNavigation nav = QueryUtilities.navigatePath2(elem.getFieldName(), navigator);

            if (nav == null)
                throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#0026]", elem.getFieldName());

            // Whether nulls are allowed in the ordering is taken from the resolved navigation, not
            // from the order element.
            IQLOrderBySegment seg = new IQLOrderBySegment(elem.getOrderMode(), elem.isSynthetic(), nav, nav.isAllowNull());
            iql.getOrderByPart().addOrderBySegment(seg);
        }
    }

    /**
     * Resolves a dotted path against an existing query without a compiler instance; an
     * unresolvable path raises IBO#0026 instead of returning null.
     */
    public static IQLNavigation evaluateSimplePath(IQLQuery iql, MappingService ms, String navExpression) {
        IQLSimplePathNavigator navigator = new IQLSimplePathNavigator(iql, ms);
        IQLNavigation nav = QueryUtilities.navigatePath2(navExpression, navigator);
        if (nav == null)
            throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#0026]", navExpression);
        return nav;
    }

    /**
     * Must run before compile, handleOrderBy and the select part compiler, which all read these
     * two fields.
     */
    public void init(NamingService ns) {
        this.ns = ns;
        this.m_ms = (MappingService) ns.getService("MANAGER_MAPPING");
    }

    private NamingService ns;
    private MappingService m_ms;

    /**
     * Joins two tokens, skipping the separator when either token is empty as StringUtils.isEmpty
     * judges it. ("a","b",".") gives "a.b", (null,"b",".") gives "b", ("a","b",null) gives "ab",
     * and two empty tokens give "".
     */
    public static String concat(String token1, String token2, String separator) {
        boolean isEmpty1 = StringUtils.isEmpty(token1);
        boolean isEmpty2 = StringUtils.isEmpty(token2);

        if (isEmpty1 && isEmpty2)
            return "";

        if (isEmpty1)
            return token2;

        if (isEmpty2)
            return token1;

        StringBuffer result = new StringBuffer();
        result.append(token1);

        if (separator != null)
            result.append(separator);

        result.append(token2);

        return result.toString();
    }
}
