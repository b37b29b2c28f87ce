/*
 * Strict less-than test: true only when compareTo gives a negative result, so 3 against 3 fails. A
 * non-Comparable left value never matches.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

public class LesserMatcher extends RelationalExpressionMatcher {
    protected boolean doMatch(Object o1, Object o2) {
        if (o1 instanceof Comparable) {
            int value = ((Comparable)o1).compareTo(o2);
            return (value < 0);
        } else {
            return false;
        }
    }
}
