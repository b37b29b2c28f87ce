/*
 * Implements isEmpty over its first evaluated argument: a null value counts as empty, a Collection
 * is tested with isEmpty, and any other value does not match.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;

import java.util.Collection;
import java.util.List;

public class IsEmptyMatcher extends FunctionMatcher {

    protected boolean internalMatches(List o) {
        if (o == null) {
            return false;
        }
        EvalResult res = (EvalResult) o.get(0);
        if (res == null) {
            return false;
        }

        Object ret = res.value;
        if (ret == null) {
            return true;
        }

        if (ret instanceof java.util.Collection) {
            Collection c = (Collection) ret;
            return c.isEmpty();
        }
        if (D.debugIBO_QUERY_MEMORY) {
            D.debug(
                "IBO.QUERY.MEMORY",
                new StringBuffer().append(this).append(
                    ": call to isEmpty.matches - o is ").append(
                    o).toString());
        }
        return false;
    }

    /**
     * Reused for every evaluate call, so a returned result is overwritten by the next call on this
     * matcher.
     */
    private EvalResult result = new EvalResult();

    /**
     * Evaluates to the argument list itself as a VALUE, not to a boolean.
     */
    protected EvalResult internalEvaluate(List o) {
        result.type = Matcher.VALUE;
        result.value = o;
        return result;
    }
}
