/*
 * Matches when the left value compares greater than or equal to the right one, e.g. 5 against 5
 * matches.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

public class GreaterEqualsMatcher extends RelationalExpressionMatcher {

	/**
	 * greater or equals
	 * @see com.norsanor.ibo.core.services.impl.server.query.memory.RelationalExpressionMatcher#doMatch(java.lang.Object, java.lang.Object)
	 */
	protected boolean doMatch(Object o1, Object o2) {
		if (o1 instanceof Comparable) {
			int value = ((Comparable)o1).compareTo(o2);
			return (value >= 0);
		}
		// Left values that are not Comparable never match.
		return false;
	}

}
