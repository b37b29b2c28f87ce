/*
 * Holds an inline literal as an unnamed NamedParameter: getName is always null, and the value, SQL
 * type and Java type are kept as given. Only the value can be replaced later.
 */
package com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0;

import com.norsanor.ibo.core.services.datastore.jdbc.NamedParameter;

public final class JDOQLEmbeddedLiteral implements NamedParameter {
	public JDOQLEmbeddedLiteral(Object value, int sqlType, Class javaType) {
		this.value = value;
		this.sqlType = sqlType;
		this.javaType = javaType;
	}

	public String getName() {
		return null;
	}

	public Object getValue() {
		return value;
	}
	
	public void setValue(Object data) {
		value=data;
	}

	public int getType() {
		return sqlType;
	}

	public Class getJavaType() {
		return javaType;
	}

	public String toString() {
		// A sqlType of Integer.MAX_VALUE or a null javaType prints as "<unknown>".
		String _sqlType = sqlType == Integer.MAX_VALUE ? "<unknown>" : "" + sqlType;
		String _javaType = javaType == null ? "<unknown>" : "" + javaType.getName();
		return "JDOQLEmbeddedLiteral[value=" + value + "; " + "sqlType=" + _sqlType + "; " + "javaType=" + _javaType + "]";
	}

	private Object value;
	private int sqlType;
	private Class javaType;
}
