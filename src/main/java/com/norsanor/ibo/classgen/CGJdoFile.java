/*
 * Carries the per-table values that the mapping-file writer needs: table name, package, simple
 * class name, object-id class name and object-id type. The scanner fills these through setters,
 * and they are read back through getters.
 */
package com.norsanor.ibo.classgen;

public class CGJdoFile {
	private String m_tableName;

	private String m_packageName;

	private String m_className;

	private String m_objectIdClassName;

	/**
	 * Copied from the table configuration; the scanner builds a separate primary key class only
	 * when this is 1.
	 */
	private int m_objectIdType;

	public String getPackageName() {
		return m_packageName;
	}

	public void setPackageName(String packageName) {
		m_packageName = packageName;
	}

	public void setClassName(String className) {
		m_className = className;
	}

	public String getClassName() {
		return m_className;
	}

	public void setTableName(String tableName) {
		m_tableName = tableName;
	}

	public String getTableName() {
		return m_tableName;
	}

	public void setObjectIdType(int newObjectIdType) {
		m_objectIdType = newObjectIdType;
	}

	public int getObjectIdType() {
		return m_objectIdType;
	}

	public void setObjectIdClassName(String objectIdClassName) {
		m_objectIdClassName = objectIdClassName;
	}

	public String getObjectIdClassName() {
		return m_objectIdClassName;
	}
}
