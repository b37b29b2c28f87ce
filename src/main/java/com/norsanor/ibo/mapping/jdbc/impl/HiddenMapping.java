/*
 * Attaches a JDBC table name, column name and java.sql.Types code to a hidden mapping, so it can
 * be used wherever a JDBCFieldMapping is expected.
 */
package com.norsanor.ibo.mapping.jdbc.impl;

import com.norsanor.ibo.mapping.impl.AbstractHiddenMapping;

/**
 * Base IBO Implementation 
 *
 * Mapping implementation
 *  
 */
public class HiddenMapping extends AbstractHiddenMapping
		implements JDBCFieldMapping {

	public HiddenMapping() {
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
	 * These hold whatever the setters last passed, with no check; until then the type is 0 and the
	 * names are null.
	 */
	private int tableSQLType;

}
