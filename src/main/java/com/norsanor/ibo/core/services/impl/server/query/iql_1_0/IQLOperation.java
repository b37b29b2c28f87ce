/*
 * Operator node whose children are its operands. asExpressionString writes a single operand in
 * prefix form and joins several operands with the operator, always inside parentheses.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLOperation extends IQLNode {
	public IQLOperation(String operator, boolean synthetic) {
		this.operator = operator;
		this.synthetic = synthetic;
	}

	/**
	 * Synthetic defaults to false.
	 */
	public IQLOperation(String operator) {
		this.operator = operator;
	}

	public String getOperator() {
		return this.operator;
	}

	public boolean isSynthetic() {
		return this.synthetic;
	}

	public String toString() {
		return new StringBuffer().append("iql operation: operator='")
				.append(this.operator).append("'").append(" synthetic=")
				.append(this.synthetic).toString();
	}

	public String asExpressionString() {
		StringBuffer sb = new StringBuffer();

		// A single operand is written in prefix form, so operator NOT on x yields '( NOT x )'.
		if (getNumChildren() == 1) {
			IQLNode n = getChild(0);
			sb.append("( ");
			sb.append(this.operator).append(" ");
			sb.append(n.asExpressionString());
			sb.append(" )");
			return sb.toString();
		}

		// Operands are joined infix, so a, b and c with AND give '( a AND b AND c )', and no
		// operands give '(  )'.
		for (int i = 0; i < getNumChildren(); ++i) {
			IQLNode n = getChild(i);
			if (sb.length() > 0) {
				sb.append(" ").append(this.operator).append(" ");
			}
			sb.append(n.asExpressionString());
		}

		String ret = sb.toString();

		ret = new StringBuffer().append("( ").append(ret).append(" )").toString();
		return ret;
	}

	private String operator;
	private boolean synthetic;
}
