/*
 * Renders one SQL condition as left operand, operator and a parenthesized sub-filter: left "a",
 * operator " IN " and a nested filter giving "x" produce "a IN ( x )". dump prints this node at
 * the given indent, then the nested filter two spaces deeper.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import java.io.PrintStream;

public class ComplexExpressionFilter implements Filter {
	public ComplexExpressionFilter(String left, String operator, Filter right) {
		m_leftSide = left;
		m_operator = operator.trim();
		m_rightSide = right;
	}

	public String toSQL() {
		StringBuffer sb = new StringBuffer();
		sb.append(m_leftSide);
		sb.append(" ").append(m_operator).append(" ");
		// The right side is always wrapped here, even when its SQL is empty or already carries its
		// own parentheses.
		sb.append("( ").append(m_rightSide.toSQL()).append(" )");
		return sb.toString();
	}

	public void dump(PrintStream pw, int level) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < level; i++) {
			sb.append(" ");
		}
		sb.append("ComplexExpression [").append(m_leftSide).append(" ").append(m_operator).append("]");
		pw.println(sb.toString());
		m_rightSide.dump(pw, level + 2);
	}

	private String m_leftSide;
	private String m_operator;
	private Filter m_rightSide;
}
