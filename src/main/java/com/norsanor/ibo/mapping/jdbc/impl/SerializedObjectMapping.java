/*
 * Maps a serialized object to one binary-like column. The field and user types are fixed to byte[]
 * and cannot be set, and the column type is limited to ARRAY, BLOB or CLOB, starting as BLOB.
 */
package com.norsanor.ibo.mapping.jdbc.impl;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.mapping.impl.AbstractValueMapping;

/**
 * Mapping implementation for mapping a serialized object into a binary database column
 * Based IBO Implementation 
 *
 * Mapping implementation
 *  
 */
public class SerializedObjectMapping extends AbstractValueMapping 
		implements JDBCFieldMapping {

	public SerializedObjectMapping() {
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

	public Class getClassFieldType() {
		// This is always byte[].
		return byte[].class;
	}
	/**
	 * Always throws, since the field type is fixed to byte[].
	 */
	public void setClassFieldType(Class byteArrayType) {
		throw new UnsupportedOperationException("Field type is defined by the mapping.");
	}

	/**
	 * Checks the type before storing it: ARRAY, BLOB and CLOB are kept as given, Integer.MAX_VALUE
	 * becomes BLOB, and any other code throws. For example Types.VARCHAR (12) throws with the
	 * detail "field=<field name>; type=12". setTableSQLType stores its value without this check.
	 */
	public void setSQLType(int sqlType) {
		switch(sqlType) {
		case java.sql.Types.ARRAY:
			this.tableSQLType = java.sql.Types.ARRAY;
			break;
		case java.sql.Types.BLOB:
			this.tableSQLType = java.sql.Types.BLOB;
			break;
		case java.sql.Types.CLOB:
			this.tableSQLType = java.sql.Types.CLOB;
			break;
		// unspecified type falls back to BLOB
		case Integer.MAX_VALUE:
			this.tableSQLType = java.sql.Types.BLOB;
			break;
		default:
			// The runtime exception comes from ExceptionManager with the IBO.MAPPING category and
			// code IBO#2002.
			throw ExceptionManager.createRuntimeException("IBO.MAPPING", "[IBO#2002]", "field=" + getFieldName() + "; type=" + sqlType);
		}
	}

	/**
	 * Always throws; getUserFieldType reports byte[] whatever was attempted.
	 */
	public void setUserFieldType(Class userType) {
		throw new UnsupportedOperationException("Field type is defined by the mapping.");
	}
	public Class getUserFieldType() {
		return byte[].class;
	}

	private String tableFieldName;
	private String tableName;
	private int tableSQLType = java.sql.Types.BLOB;
}
