/*
 * Node for an unresolved identifier that keeps its name and writes it unchanged as expression
 * text.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLUnknown extends IQLNode {
	public IQLUnknown(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Debug form, which differs from the bare name returned by asExpressionString.
	 */
	public String toString() {
		return new StringBuffer().append("iql unknown: name=").append(this.name).toString();
	}

	public String asExpressionString() {
		StringBuffer sb = new StringBuffer();

		sb.append(this.name);

		return sb.toString();
	}

	private String name;
}
