/*
 * Holds one type-mapping entry that pairs a Java type name with a JDBC type name and a database
 * type name, each null until set.
 */
package com.norsanor.ibo.schemagen.mapping;

public class JavaTypeMapping {
	private String javaTypeName = null;
	private String jdbcTypeName = null;
	private String dbTypeName = null;

	public String getJavaTypeName() {
		return javaTypeName;
	}

	public void setJavaTypeName(String name) {
		javaTypeName = name;
	}

	public void setJdbcTypeName(String name) {
		jdbcTypeName = name;
	}

	public String getJdbcTypeName() {
		return jdbcTypeName;
	}

	public void setDbTypeName(String name) {
		dbTypeName = name;
	}

	public String getDbTypeName() {
		return dbTypeName;
	}

	/**
	 * Equality looks only at javaTypeName, with two nulls counting as equal, and needs the exact
	 * same class; hashCode follows the same rule, so a hash set keeps one entry per Java type.
	 */
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (obj.getClass() == this.getClass())
			return (null != this.javaTypeName) ? this.javaTypeName.equals(((JavaTypeMapping) obj).getJavaTypeName())
					: null == ((JavaTypeMapping) obj).getJavaTypeName();

		return false;
	}

	public int hashCode() {
		return (null != javaTypeName) ? javaTypeName.hashCode() : 0;
	}
}
