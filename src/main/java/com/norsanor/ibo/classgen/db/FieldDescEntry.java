/*
 * Wraps one database column for class generation, either around a FieldDescriptor or around just a
 * loaded column name whose descriptor the owning table entry fills in later. Property name,
 * primary-key flag and SQL type are taken from the descriptor on first read and cached, and the
 * setters override them.
 */
package com.norsanor.ibo.classgen.db;

import com.norsanor.jdbc.FieldDescriptor;

public class FieldDescEntry {
	protected FieldDescriptor m_pFieldDescriptor = null;
	protected String m_pPropertyName = null;
	protected Boolean m_pIsPrimaryKey = null;
	protected String m_pSQLType = null;
	protected String m_pLoadedName = null;

	public FieldDescEntry(FieldDescriptor fd) {
		m_pFieldDescriptor = fd;

	}

	public FieldDescEntry(String fieldName) {
		m_pFieldDescriptor = null;
		m_pLoadedName = fieldName;
	}

	public FieldDescriptor getFieldDescriptor() {
		return m_pFieldDescriptor;
	}

	@Override
	public String toString() {
		// Needs the descriptor, which an entry built from a name alone lacks until its table is
		// loaded.
		return m_pFieldDescriptor.getName();
	}

	public static String constructPropertyNameFromFieldName(String fieldName) {
		String propertyName = new String(fieldName);

		// Upper-cases the first character and lower-cases the rest, so "CUSTOMER_ID" becomes
		// "Customer_id"; an empty name makes substring throw.
		propertyName = (new StringBuffer(
				propertyName.substring(0, 1).toUpperCase()))
				.append(
						propertyName.substring(1, propertyName.length())
								.toLowerCase()).toString();

		return propertyName;
	}

	public String getPropertyName() {
		if (m_pPropertyName == null) {
			m_pPropertyName = constructPropertyNameFromFieldName(m_pFieldDescriptor
					.getName());
		}
		return m_pPropertyName;
	}

	public void setPropertyName(String name) {
		m_pPropertyName = name;
	}

	public boolean isPrimaryKey() {
		if (m_pIsPrimaryKey == null) {
			m_pIsPrimaryKey = new Boolean(m_pFieldDescriptor.isPrimaryKey());
		}
		return m_pIsPrimaryKey;
	}

	public void setPrimaryKey(boolean pk) {
		m_pIsPrimaryKey = new Boolean(pk);
	}

	public String getSQLType() {
		if (m_pSQLType == null) {
			m_pSQLType = new String(m_pFieldDescriptor.getTypeName());
		}
		return m_pSQLType;
	}

	public void setSQLType(String type) {
		m_pSQLType = type;
	}

	public String getLoadedFieldName() {
		return m_pLoadedName;
	}
}
