/*
 * Gives an enum mapping its JDBC column location: the table, the column and a java.sql.Types code,
 * kept in plain fields behind the JDBCFieldMapping getters and setters.
 */
package com.norsanor.ibo.mapping.jdbc.impl;

import com.norsanor.ibo.mapping.impl.AbstractEnumMapping;

/**
 * Base IBO Implementation 
 *
 * Mapping implementation
 *  
 */
public class AttributeEnumMapping extends AbstractEnumMapping 
		implements JDBCFieldMapping {

	public AttributeEnumMapping() {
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
	 * None of the three is checked on set, and before any setter runs the SQL type is 0 and the
	 * names are null.
	 */
	private int tableSQLType;

}
