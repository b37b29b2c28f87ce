/*
 * Implements SQL-style LIKE between two evaluated arguments. The first must be the text, the
 * second a pattern whose % and _ are rewritten to * and ? before matching with a
 * SimpleRegexMatcher. Any other child count, a null or non-VALUE result, or a non-String operand
 * gives false.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

import com.norsanor.ibo.D;

import java.util.List;

public class LikeMatcher extends FunctionMatcher {

    /**
     * A single static instance is shared by all LikeMatcher objects.
     */
    private static SimpleRegexMatcher matcher = new SimpleRegexMatcher();

    protected boolean internalMatches(List o) {
        // children comes from the base class; LIKE needs exactly two arguments.
        if (children.size() != 2) {
            return false;
        }
        List data = o;
        EvalResult er1 = (EvalResult)data.get(0);
        EvalResult er2 = (EvalResult)data.get(1);
        if (er1 == null) {
            return false;
        }
        if (er2 == null) {
            return false;
        }
        if (er1.type != Matcher.VALUE) {
            return false;
        }
        if (er2.type != Matcher.VALUE) {
            return false;
        }

        return doMatch(er1.value, er2.value);
    }

    private boolean doMatch(Object res1, Object res2) {
        return doMatchWildCard(res1, res2);
    }

    /**
     * LIKE yields no value, so using it as an operand gets null.
     */
    protected EvalResult internalEvaluate(List o) {
        if (D.debugIBO_DATASTORE) {
            D.debug(
                "IBO.DATASTORE",
                new StringBuffer().append(this).append(": call to evaluate with ").append(o).toString());
        }
        return null;
    }

    /**
     * replaces all SQL pattern characters by the corresponding
     * GlobExp characters
     * @param input String
     * @return String
     */
    private static String fromSQL(String input) {
        // Example: "ab%_c" becomes "ab*?c". Characters other than % and _ are copied unchanged,
        // and null gives an empty pattern.
        StringBuffer sb = new StringBuffer();
        if (input == null) {
            return "";
        }
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            switch (c) {
            case '%':
                sb.append('*');
                break;
            case '_':
                sb.append('?');
                break;
            default:
                sb.append(c);
                break;
            }
        }

        return sb.toString();
    }

    /**
     * uses wildcards ? and *
     * @param res1 Object
     * @param res2 Object
     * @return boolean
     */
    public static boolean doMatchWildCard(Object res1, Object res2) {
        if (res1 == null) {
            return false;
        }
        if (res2 == null) {
            return false;
        }
        if (!(res1 instanceof String)) {
            return false;
        }
        if (!(res2 instanceof String)) {
            return false;
        }

        // Operand order matters: res1 is the tested text and res2 the pattern.
        String pattern = fromSQL((String) res2);
        return matcher.match((String) res1, pattern);
    }
}
