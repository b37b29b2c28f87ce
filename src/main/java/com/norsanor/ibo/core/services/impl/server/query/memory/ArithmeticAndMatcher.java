/*
 * Evaluates a bitwise AND of two long operands, e.g. 6 & 3 = 2.
 */
package com.norsanor.ibo.core.services.impl.server.query.memory;

public class ArithmeticAndMatcher extends ArithmeticExpressionMatcher {
	
	protected long doEvaluateBinary(long value1, long value2) {
		return value1 & value2;
	}

}
