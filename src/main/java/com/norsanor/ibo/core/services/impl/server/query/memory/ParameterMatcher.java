/*
 * Resolves a parameter path such as p.x by splitting it on dots and resolving each token in turn.
 * A token that names a query parameter yields that parameter's value, and any other token reads a
 * property of the previous step's value. Every step writes into one reused result object.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.QueryParameter;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLParameter;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQL2IQLFactory;

import java.util.StringTokenizer;

import javax.jdo.JDOHelper;
import javax.jdo.spi.PersistenceCapable;

/**
 * Checks if a part specifies a parameter. It returns the parameter then.
 * 
 */
public class ParameterMatcher extends BaseMatcher {
    private IQLParameter fam;

    public void init(IQLNode node, MatcherFactory matcherFactory, IMQContext context) {
        internalInit(context);
        if (D.debugIBO_QUERY_MEMORY) {
            D.debug("IBO.QUERY.MEMORY", this + ".init");
        }
        this.fam = (IQLParameter) node;
    }

    /** Evaluate expression */
    public EvalResult evaluate(Object o) {
        return evaluateFAMValue(o, getContext().getIQLQuery());
    }

    private EvalResult evaluateFAMValue(Object o, IQLQuery iqlQuery) {
        // if we don't have anything to work on
        if ((fam == null) || (o == null)) {
            return null;
        }
        // An existing evaluation result passes straight through; for any other input, an empty
        // path would leave o unchanged and the final cast would throw ClassCastException.
        if (o instanceof EvalResult) {
            if (D.debugIBO_QUERY_MEMORY) {
                D.debug("IBO.QUERY.MEMORY", this + " found a result");
            }
            return (EvalResult) o;
        }
        if (D.debugIBO_QUERY_MEMORY) {
            D.debug("IBO.QUERY.MEMORY", this + " fam is " + fam);
        }
        String key = fam.getPath();
        StringTokenizer token = new StringTokenizer(key, ".");
        while (token.hasMoreTokens()) {
            String t = token.nextToken();
            // Trace for p.x: the token p is a parameter, so the result holds p's value; the token
            // x then reads x from that value and overwrites the same result.
            o = handleSinglePartFieldAccess(o, iqlQuery, t);
        }
        return (EvalResult) o;
    }

    private EvalResult handleSinglePartFieldAccess(Object o, IQLQuery iqlQuery, String key) {
        String name = key;
        JDOQL2IQLFactory navFact = (JDOQL2IQLFactory) iqlQuery.getFactory();
        EvalResult checked = checkParameter(name, navFact);
        if (checked != UNHANDLED) {
            return checked;
        }
        // we have to get the value now
        if (o instanceof EvalResult) {
            EvalResult r = (EvalResult) o;
            o = r.value;
        }
        Object ret = ReflectionUtils.getContent(o, name);
        if (ret == null) {
            result.value = null;
            return result;
        }
        result.value = ret;
        result.type = 1;
        return result;
    }

    /**
     * Returns UNHANDLED, which callers compare by identity, when the name is not a parameter.
     */
    private EvalResult checkParameter(String name, IQLFactory navFact) {
        if (navFact.containsParameter(name)) {
            result.type = 1;
            result.value = navFact.lookupParameter(name);
            if (result.value instanceof QueryParameter) {
                result.value = ((QueryParameter) result.value).getValue();
            }
            Object o = result.value;
            // A non-persistent object is rejected only when the whole path is the bare parameter
            // name; in that case the exception carries the parameter's declared name when one is
            // available.
            if ((o != null) && (o instanceof PersistenceCapable)) {
                if (!JDOHelper.isPersistent(o)) {
                    // the object is NOT persistent - an exception is thrown if field refers to instance
                    String path = fam.getPath();
                    if (path.indexOf(".") == -1) {
                        throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3040]", (navFact.lookupParameter(name) instanceof QueryParameter) ? ((QueryParameter) navFact.lookupParameter(name)).getParameterName() : name);
                    }

                }
            }
            return result;
        }
        return UNHANDLED;
    }

    protected EvalResult result = new EvalResult();

    /**
     * A separate instance that no step returns as a real value, so identity against it tells
     * whether checkParameter took the name.
     */
    protected final static EvalResult UNHANDLED = new EvalResult();

}
