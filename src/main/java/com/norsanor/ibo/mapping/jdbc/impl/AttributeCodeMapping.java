/*
 * Adds a JDBC column location to a code mapping: the table name, column name and java.sql.Types
 * code returned by the JDBCFieldMapping getters, each stored by its setter without any check.
 */
package com.norsanor.ibo.mapping.jdbc.impl;

import com.norsanor.ibo.mapping.impl.AbstractCodeMapping;

/**
 * Base IBO Implementation 
 *
 * Mapping implementation
 *  
 */
public class AttributeCodeMapping extends AbstractCodeMapping 
		implements JDBCFieldMapping {

	public AttributeCodeMapping() {
		super();
	}

	public String getTableFieldName() {
		return tableFieldName;
	}
	public String getTableName() {
		return tableName;
	}
	public int getTableSQLType() {
		return tableSQLType;
	}
	public void setTableFieldName(String tableFieldName) {
		this.tableFieldName = tableFieldName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public void setTableSQLType(int tableSQLType) {
		this.tableSQLType = tableSQLType;
	}

	private String tableFieldName;
	private String tableName;
	/**
	 * Until the setters run, the SQL type is 0 and both names are null.
	 */
	private int tableSQLType;

}
