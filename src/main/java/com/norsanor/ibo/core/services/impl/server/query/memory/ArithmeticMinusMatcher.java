/*
 * Subtracts the second long from the first, and negates a single operand for unary minus.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

public class ArithmeticMinusMatcher extends ArithmeticExpressionMatcher {

	protected long doEvaluateBinary(long value1, long value2) {
		return value1 - value2;
	}
	
	protected long doEvaluateUnary(long value1) {
		return -value1;
	}
	
}
