/*
 * A query node that names one class and renders as that class's fully qualified name; the class
 * must not be null.
 */
package com.norsanor.ibo.core.services.impl.server.query.iql_1_0;

public class IQLClass extends IQLNode {
	private Class clazz;

	public IQLClass(Class clazz) {
		this.clazz=clazz;
	}

	public Class getClazz() {
		return (clazz);
	}

	public String toString() {
		return("iql class: class="+clazz);
	}

	public String asExpressionString() {
		final StringBuffer sb=new StringBuffer();
		sb.append(clazz.getName());
		return(sb.toString());
	}
}
