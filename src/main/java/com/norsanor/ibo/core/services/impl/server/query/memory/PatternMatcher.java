/*
 * Applies wildcard matching to two evaluated arguments: the first value is matched against the
 * second as a pattern through LikeMatcher. Any argument count other than two, a null result, or an
 * exception such as a non-String value yields false instead of an error.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;

import java.util.List;

/**
 * A simple wildcard implementation.
 * 
 */
public class PatternMatcher extends FunctionMatcher {
    /**
     * Provide the implementation for the operation
     */
    protected boolean internalMatches(List o) {
        List results = o;
        if (results.size() != 2) {
            return false;
        }
        EvalResult firstResult = (EvalResult) results.get(0);
        if (firstResult == null) {
            return false;
        }
        EvalResult secondResult = (EvalResult) results.get(1);
        if (secondResult == null) {
            return false;
        }
        try {
            String v1 = (String) firstResult.value;
            String v2 = (String) secondResult.value;
            return LikeMatcher.doMatchWildCard(v1, v2);
        }
        catch (Exception ex) {
            if (D.debugIBO_DATASTORE) {
                D.error("IBO.DATASTORE", this + " error in pattern: " + ex.getMessage(), ex);
            }
            return false;
        }
    }

    private EvalResult result = new EvalResult();

    /**
     * Evaluation wraps the argument list as type 3 in one reused result, so each call overwrites
     * the previous one.
     */
    protected EvalResult internalEvaluate(List o) {
        result.type = 3;
        result.value = o;
        return result;
    }
}
