package com.norsanor.ibo.mapping.jdbc.impl;

import com.norsanor.ibo.mapping.ValueMapping;

/**
 * Base IBO Implementation 
 * 
 * JDBC specific mapping extension to ValueMapping
 * 
 */
public interface JDBCFieldMapping extends ValueMapping {
	/**
	 * The column name, table and int SQL type code that place this value in the database.
	 */
	public String getTableFieldName();
	public String getTableName();
	public int getTableSQLType();
	
	public void setTableFieldName(String name);
	public void setTableName(String name);
	public void setTableSQLType(int sqlType);
}
