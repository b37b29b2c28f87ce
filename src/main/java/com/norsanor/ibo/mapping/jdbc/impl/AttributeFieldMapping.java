package com.norsanor.ibo.mapping.jdbc.impl;

import com.norsanor.ibo.mapping.impl.AbstractValueMapping;

/**
 * A mapping which describes how a primitive field or a simple Object (no ibo/domain object) is mapped to backend data store. 
 * 
 *
 */
public class AttributeFieldMapping extends AbstractValueMapping 
		implements JDBCFieldMapping {

	/**
	 * Holds the column name, table and SQL type code for a simple value. The strings stay null and
	 * the type stays 0 until they are set.
	 */
	public AttributeFieldMapping() {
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
	private int tableSQLType;

}
