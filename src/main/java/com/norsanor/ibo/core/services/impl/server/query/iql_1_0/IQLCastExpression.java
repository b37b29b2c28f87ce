/*
 * A query node that casts its child expressions to one class, keeping that class as the cast's
 * target type.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLCastExpression extends IQLNode {
	private Class	type;

	public IQLCastExpression(Class type) {
		this.type=type;
	}

	public Class getType() {
		return (type);
	}

	public String toString() {
		return("iql cast: type="+type.getName());
	}

	public String asExpressionString() {
		final StringBuffer	sb=new StringBuffer();
		IQLNode				n;
		int					i;

		for(i=0;i<getNumChildren();i++) {
			n=getChild(i);
			if(sb.length()>0) sb.append(" # ");
			sb.append(n.asExpressionString());
		}
		// Uses Class.toString for the prefix, so a cast to String over children a and b renders as
		// (class java.lang.String) a # b.
		return("("+type+") "+sb.toString());
	}
}
