package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;

/**
 * 
 * This class represents a field of an SQL table reached by a navigation
 * 
 */
public class SQLAttribute {

	private SQLTable m_entity;

	private String m_fieldName;

	private IQLNavigation m_mappingStack;

	/**
	 * Holds the table, the column name and the navigation by which the column was reached. All
	 * three are fixed at construction, with no setters.
	 */
	public SQLAttribute(SQLTable entity, String fieldName, IQLNavigation stack) {
		m_entity = entity;
		m_fieldName = fieldName;
		m_mappingStack = stack;
	}

	public SQLTable getEntity() {
		return m_entity;
	}

	public String getFieldName() {
		return m_fieldName;
	}

	public IQLNavigation getMappingStack() {
		return m_mappingStack;
	}

}
