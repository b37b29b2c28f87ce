/*
 * Evaluates a JDO query against objects already in memory instead of a datastore. The Query
 * overloads bind parameter values onto the query's own QueryParameter objects, then compile its
 * JDOQL filter into an IQLQuery. The IQLQuery overload turns the IQL filter tree into a Matcher
 * via MatcherFactory and tests each input object, or the single input object. Whenever no
 * filtering happens (null or empty input, no filter, no matcher, or a non-matching single object),
 * the result comes from executeDefault, which applies the policy held in defaultAction. Collection
 * results are ordered by the query's order-by segments, but only when they are Lists.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.AbstractQuery;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryParameter;
import com.norsanor.ibo.core.services.impl.server.query.Query2IQLCompiler;
import com.norsanor.ibo.core.services.impl.server.query.QueryCompilerFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCompilationUnit;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOrderBySegment;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQLParserFactory;
import com.norsanor.parser.jdoql.v1_0.ASTCompilationUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.Query;
import javax.jdo.spi.PersistenceCapable;

public class InMemoryQuery {

    /**
     * Shared, unmodifiable empty result handed back for collection input under DENY_ALL; every
     * such call returns this same instance, so callers cannot add to it.
     */
    private static List IBO_EMPTY_LIST = Collections.unmodifiableList(new ArrayList());

    /**
     * Only DENY_ALL (0) or ACCEPT_ALL (1) changes the policy; any other value, e.g. 5, is ignored
     * and the field initializer's DENY_ALL stays.
     */
    public InMemoryQuery(int policy) {
        if ((policy == DENY_ALL) || (policy == ACCEPT_ALL))
            this.defaultAction = policy;
    }

    /**
     * These convenience overloads wrap their arguments into an array in order, so param1 binds to
     * the first entry of getQueryParameters().
     */
    public Object execute(Object in, Query query, Object param1) {
        return execute(in, query, new Object[] { param1});
    }

    public Object execute(Object in, Query query, Object param1, Object param2) {
        return execute(in, query, new Object[] { param1, param2});
    }

    public Object execute(Object in, Query query, Object param1, Object param2, Object param3) {
        return execute(in, query, new Object[] { param1, param2, param3});
    }

    /**
     * Binds values by position: parameters[i] is set on the i-th QueryParameter of the query, so
     * the array length must equal the query's parameter count. The values are stored on the query
     * object itself and remain there after the call.
     */
    public Object execute(Object in, Query query, Object[] parameters) {
        if (query == null) {
            throw (ExceptionManager.createRuntimeException("IBO.QUERY.MEMORY", "[IBO#3008]", "unexpected: query == null"));
        }
        if (!(query instanceof AbstractQuery)) {
            throw (ExceptionManager.createRuntimeException("IBO.QUERY.MEMORY", "[IBO#3008]", "unexpected: no AbstractQuery instance"));
        }

        // Null or empty input returns before any binding or compilation, so a count mismatch is
        // not reported in that case.
        if ((in == null) || ((in instanceof Collection) && ((Collection) in).isEmpty())) {
            return executeDefault(in, null);
        }

        AbstractQuery queryImpl = (AbstractQuery) query;
        QueryParameter[] params = queryImpl.getQueryParameters();
        // Example: a query with two parameters called with one value fails with the message
        // used=2; provided=1.
        if (parameters.length != params.length) {
            throw (ExceptionManager
                   .createRuntimeException(
                   "IBO.QUERY.MEMORY", "[IBO#3008]",
                   new StringBuffer()
                   .append("used=")
                   .append(params.length)
                   .append("; provided=")
                   .append(parameters.length)
                   .toString()));
        }
        for (int i = 0; i < params.length; i++) {
            params[i].setValue(parameters[i]);
        }

        return execute(in, query);
    }

    /**
     * Binds values by name: each QueryParameter looks up its own name in the map. Only the map's
     * size is checked against the parameter count, so {a, x} against parameters a and b passes and
     * binds b to null.
     */
    public Object execute(Object in, Query query, Map parameters) {
        if (query == null) {
            throw (ExceptionManager.createRuntimeException("IBO.QUERY.MEMORY", "[IBO#3008]", "unexpected: query == null"));
        }
        if (!(query instanceof AbstractQuery)) {
            throw (ExceptionManager.createRuntimeException("IBO.QUERY.MEMORY", "[IBO#3008]", "unexpected: no JDOQLQueryImpl instance"));
        }

        if ((in == null) || ((in instanceof Collection) && ((Collection) in).isEmpty())) {
            return executeDefault(in, null);
        }

        AbstractQuery queryImpl = (AbstractQuery) query;
        QueryParameter[] params = queryImpl.getQueryParameters();
        if (parameters.size() != params.length) {
            throw (ExceptionManager
                   .createRuntimeException(
                                                "IBO.QUERY.MEMORY", "[IBO#3008]",
                                                new StringBuffer()
                   .append("used=")
                   .append(params.length)
                   .append("; provided=")
                                                        .append(parameters.size())
                   .toString()));
        }
        for (int i = 0; i < params.length; i++) {
            Object value = parameters.get(params[i].getParameterName());
            // A null or absent entry is assigned as null, as the positional overload does.
            params[i].setValue(value);
        }
        return execute(in, query);
    }

    /**
     * Compiles the query for in-memory use. The JDOQL filter string is parsed to an AST only when
     * it is non-empty. The jdoql_1_0 compiler, obtained with the client system's naming service,
     * then turns the query and the possibly null AST into an IQLQuery. A null query, or one that
     * is not an AbstractQuery, falls to the default policy here instead of throwing as the
     * parameter overloads do.
     */
    public Object execute(Object in, Query query) {

        if ((in == null) || (query == null) || !(query instanceof AbstractQuery)) {
            return executeDefault(in, null);
        }

        if ((in instanceof Collection) && ((Collection) in).isEmpty()) {
            return executeDefault(in, null);
        }

        AbstractQuery queryImpl = (AbstractQuery) query;
        // The cast requires the query's persistence manager to be a PersistenceManagerImpl, which
        // supplies the client system and its naming service.
        PersistenceManagerImpl pm = (PersistenceManagerImpl) query.getPersistenceManager();
        NamingService ns = pm.getClientSystem().getNamingService();
        pm.getClientSystem().getMappingService();
        String jdoqlFilter = queryImpl.getFilter();
        ASTCompilationUnit ast = null;
        if ((jdoqlFilter != null) && (jdoqlFilter.length() > 0)) {
            ast = JDOQLParserFactory.parseJDOQL(queryImpl.getFilter());
        }
        Query2IQLCompiler query2iql = (Query2IQLCompiler) QueryCompilerFactory.getQueryCompiler("jdoql_1_0", ns);
        IQLQuery iql = query2iql.compile(query, ast);
        return execute(in, iql);
    }

    public Object execute(Object in, IQLQuery iql) {
        if ((in == null) || (iql == null)) {
            return executeDefault(in, null);
        }

        if ((in instanceof Collection) && ((Collection) in).isEmpty()) {
            return executeDefault(in, null);
        }

        IQLCompilationUnit root = iql.getWherePart().getFilter();

        // No filter means nothing to test: under ACCEPT_ALL the input comes back, sorted when it
        // is a List.
        if (root == null) {
            return executeDefault(in, iql);
        }

        MatcherFactory factory = MatcherFactory.getInstance();
        // A null matcher means the factory has none for this root node; the policy then decides
        // the result, just as for a missing filter.
        Matcher matcher = factory.getMatcher(root);
        if (D.debugIBO_QUERY_MEMORY)
            D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append(" ").append(matcher).toString());
        if (matcher == null) {
            return executeDefault(in, iql);
        }
        // One context is handed to the whole matcher tree through init and reused for every
        // candidate object.
        IMQContext context = new IMQContext(iql);

        // init must precede matches; the shown matchers set up their state there, including their
        // child matchers.
        matcher.init(root, factory, context);
        // persistent objects with an already seen object id are skipped
        Set seenOids = new HashSet();
        if (in instanceof Collection) {
            if (D.debugIBO_QUERY_MEMORY)
                D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append(" input instanceof Collection").toString());
            // Matches go into a fresh ArrayList, so the later sort always applies to this list and
            // never reorders the caller's collection.
            Collection ret = new ArrayList();
            Iterator iter = ((Collection) in).iterator();
            while (iter.hasNext()) {
                Object o = iter.next();
                if (D.debugIBO_QUERY_MEMORY)
                    D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append(" found Object: ").append(o).toString());
                // Deduplication applies only to PersistenceCapable objects, and the first
                // occurrence of an id wins. A null id is recorded but never counts as seen, so
                // transient instances are all tested.
                if (o instanceof javax.jdo.spi.PersistenceCapable) {
                    PersistenceCapable pc = (PersistenceCapable) o;
                    Object oid = pc.jdoGetObjectId();
                    if (D.debugIBO_QUERY_MEMORY)
                        D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append(" Object is PersistenceCapable: ").append(oid).toString());
                    if (oid != null && seenOids.contains(oid)) {
                        continue;
                    }
                    seenOids.add(oid);
                }
                // Runs removeKeys on the shared context before every candidate rather than once
                // per query.
                context.removeKeys();
                boolean m = matcher.matches(o);
                if (D.debugIBO_QUERY_MEMORY)
                    D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append(".match ").append(o).append(" / ").append(m).toString());
                if (m) {
                    ret.add(o);
                }
            }
            // Debug-only dump of the input, which iterates the input a second time.
            if (D.debugIBO_QUERY_MEMORY) {
                if (ret.isEmpty())
                    D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append("ret is empty").toString());
                if (((Collection) in).isEmpty())
                    D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append("in is empty").toString());

                Iterator it = ((Collection) in).iterator();
                while (it.hasNext()) {
                    Object tmp = it.next();
                    if (tmp instanceof PersistenceCapable) {
                        D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append("input contains: ").append(((PersistenceCapable) tmp).jdoGetObjectId()).toString());
                    } else {
                        D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append("input contains: ").append(tmp).toString());
                    }
                }
            }
            if (D.debugIBO_QUERY_MEMORY)
                D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append(" match result is ").append(ret).toString());
            // Example: inputs a1, b, a2, where a1 and a2 share an id and a1 and b match, give [a1,
            // b] before sorting, because a2 is skipped.
            Collection sortedRet = sortResultList(ret, iql);
            if (D.debugIBO_QUERY_MEMORY)
                D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append(" sorted result is ").append(sortedRet).toString());
            return sortedRet;
        } else {
            // A single object that matches is returned itself. Otherwise executeDefault gives null
            // under DENY_ALL and the same object under ACCEPT_ALL, because the object is not a
            // Collection.
            if (matcher.matches(in)) {
                if (D.debugIBO_QUERY_MEMORY)
                    D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append(" ").append(in).toString());
                return in;
            }

            if (D.debugIBO_QUERY_MEMORY)
                D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append(" about to executeDefault").toString());
            return executeDefault(in, iql);
        }
    }

    /**
     * Produces the result when no filtering happens; null input always yields null regardless of
     * policy.
     */
    private Object executeDefault(Object in, IQLQuery iql) {
        if (D.debugIBO_QUERY_MEMORY)
            D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append(".executeDefault").toString());
        if (in == null) {
            return null;
        }
        // DENY_ALL returns an empty result of the input's shape: the shared empty list for
        // collections and null for single objects.
        if (defaultAction == DENY_ALL) {
            if (D.debugIBO_QUERY_MEMORY)
                D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append(".executeDefault DENY_ALL").toString());

            if (in instanceof Collection) {
                return IBO_EMPTY_LIST;
            } else {
                return null;
            }
        }

        // ACCEPT_ALL returns the input itself. A List is first sorted in place when a query is
        // given, so the caller's own list is reordered. The empty-input and invalid-query paths
        // pass a null query, so nothing is sorted there.
        if (in instanceof Collection && iql != null) {

            return sortResultList((Collection) in, iql);
        }
        if (D.debugIBO_QUERY_MEMORY)
            D.debug("IBO.QUERY.MEMORY", new StringBuffer().append(this).append(" about to return input: ").append(in).toString());
        return in;
    }

    /**
     * Orders only List results, in place, with a QueryComparator over the order-by segments.
     * Collections.sort is stable, so elements with equal keys keep their match order. Sets and
     * other collections, a null query or null segments leave the input unchanged.
     */
    private Collection sortResultList(Collection in, IQLQuery iql) {
        if (in == null) {
            return null;
        }
        if (!(in instanceof List)) {
            return in;
        }
        if (iql == null) {
            return in;
        }
        IQLOrderBySegment[] segs = iql.getOrderByPart().getOrderBySegments();
        if (segs == null) {
            return in;
        }

        Collections.sort((List) in, new QueryComparator(segs));
        return in;
    }

    /**
     * Policy read by executeDefault; it is public and mutable, so it can be changed after
     * construction.
     */
    public int defaultAction = DENY_ALL;
    public static final int DENY_ALL = 0;
    public static final int ACCEPT_ALL = 1;
}
