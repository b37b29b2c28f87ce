package com.norsanor.ibo.core.services.impl.server.query.memory;

/**
 * Base class for the arithmetic operators. One child is a unary operation, two children a binary
 * one; the operands are taken as long values, e.g. 6 and 3 reach doEvaluateBinary as 6L and 3L.
 */
public abstract class ArithmeticExpressionMatcher extends BaseNodeMatcher {

	/**
	 * Evaluates to a VALUE holding a Long. A missing operand, a null value or a value that is not a
	 * Number gives null, which callers treat as "no value".
	 */
	public EvalResult evaluate(Object o) {
		if (children.size() == 1) {
			Number n1 = evaluateOperand((Matcher) children.get(0), o);
			if (n1 == null) {
				return null;
			}
			return createResult(doEvaluateUnary(n1.longValue()));
		}
		if (children.size() == 2) {
			Number n1 = evaluateOperand((Matcher) children.get(0), o);
			if (n1 == null) {
				return null;
			}
			Number n2 = evaluateOperand((Matcher) children.get(1), o);
			if (n2 == null) {
				return null;
			}
			return createResult(doEvaluateBinary(n1.longValue(), n2.longValue()));
		}
		return null;
	}

	private Number evaluateOperand(Matcher m, Object o) {
		EvalResult er = m.evaluate(o);
		if (er == null || !(er.value instanceof Number)) {
			return null;
		}
		return (Number) er.value;
	}

	private EvalResult createResult(long value) {
		EvalResult er = new EvalResult();
		er.type = Matcher.VALUE;
		er.value = new Long(value);
		return er;
	}

	protected abstract long doEvaluateBinary(long value1, long value2);

	/**
	 * Unary plus: the value is returned unchanged. Operators with a unary form of their own
	 * override this.
	 */
	protected long doEvaluateUnary(long value1) {
		return value1;
	}
}
