/*
 * Holds how one table column maps into generated code: property name, Java type name, primary-key
 * flag, column name and java.sql type code. The scanner fills every field for each column before
 * handing the array on.
 */
package com.norsanor.ibo.classgen;

public class CGJavaProperty {
	private String propertyName;

	private boolean primaryKey;

	private String propertyTypeName;

	private String fieldName;

	/**
	 * A java.sql.Types code, taken from the field configuration or from the column metadata.
	 */
	private int sqlType;

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setPropertyTypeName(String newPropertyTypeName) {
		propertyTypeName = newPropertyTypeName;
	}

	public String getPropertyTypeName() {
		return propertyTypeName;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public int getSqlType() {
		return sqlType;
	}
}
