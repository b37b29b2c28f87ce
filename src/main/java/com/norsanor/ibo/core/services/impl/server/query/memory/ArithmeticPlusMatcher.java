/*
 * Adds two long operands; like any long sum, overflow wraps around.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

public class ArithmeticPlusMatcher extends ArithmeticExpressionMatcher {

	protected long doEvaluateBinary(long value1, long value2) {
		return value1 + value2;
	}
	
}
