package com.norsanor.ibo.core.services.impl.server.query.sql_92;

/**
 * 
 * This class gives a representation of a SQL join, this is represented in the
 * FROM section
 * 
 */
public class SQLJoin {

	private SQLTable m_fromTable;

	private String m_fromField;

	private SQLTable m_toTable;

	private String m_toField;

	/**
	 * Both ends are fixed at construction and have no setters.
	 */
	public SQLJoin(SQLTable fromTable, String fromField, SQLTable toTable, String toField) {
		m_fromTable = fromTable;
		m_fromField = fromField;

		m_toTable = toTable;
		m_toField = toField;
	}

	public SQLTable getFromTable() {
		return m_fromTable;
	}

	public String getFromField() {
		return m_fromField;
	}

	public SQLTable getToTable() {
		return m_toTable;
	}

	public String getToField() {
		return m_toField;
	}

	/**
	 * Every join is an equality between the from field and the to field.
	 */
	public String getOperator() {
		return "=";
	}
}
