/*
 * Implements lower() as a value-producing function over exactly one argument. evaluate turns a
 * string into its lowercase form with String.toLowerCase, which uses the default locale, while
 * matches always answers false.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;

import java.util.List;

public class LowerMatcher extends FunctionMatcher {

    protected boolean internalMatches(List o) {
        if (D.debugIBO_DATASTORE)
            D.debug("IBO.DATASTORE", new StringBuffer().append(this).append(": call to lower.matches - o is ").append(o).toString());
        return false;
    }

    /**
     * Reused across calls; each evaluate overwrites it.
     */
    private EvalResult evalResult = new EvalResult();

    /**
     * Example: "ABC" gives "abc". A null argument result or a null string gives a VALUE of null,
     * and an argument count other than one gives null.
     */
    protected EvalResult internalEvaluate(List o) {
        List results = o;
        if (results.size() != 1)
            return null;

        // A non-String value fails the cast and is caught, so the evaluation returns null.
        try {
            EvalResult value = (EvalResult) results.get(0);
            if (value == null) {
                evalResult.type = Matcher.VALUE;
                evalResult.value = null;
                return evalResult;
            }
            String s = (String) value.value;
            if (s != null) {
                evalResult.type = Matcher.VALUE;
                evalResult.value = s.toLowerCase();
                return evalResult;
            } else {
                evalResult.type = Matcher.VALUE;
                evalResult.value = null;
                return evalResult;
            }
        } catch (Exception ex) {
            if (D.debugIBO_DATASTORE)
                D.error("IBO.DATASTORE", new StringBuffer().append(this).append(": lower.evaluate - object is ").append(results.get(0).getClass()).toString(), ex);
            return null;
        }

    }
}
