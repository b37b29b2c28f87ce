/*
 * Node for the current object, written as '<this>' in expressions.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLThis extends IQLNode {
	public String asExpressionString() {
		return "<this>";
	}
}
