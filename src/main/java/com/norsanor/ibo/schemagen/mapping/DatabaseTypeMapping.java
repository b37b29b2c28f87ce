package com.norsanor.ibo.schemagen.mapping;

/**
 * The database type, and the JDBC type it stands for, that a type mapping assigns.
 */
public class DatabaseTypeMapping {
	private String jdbcTypeName = null;
	private String dbTypeName = null;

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
}
