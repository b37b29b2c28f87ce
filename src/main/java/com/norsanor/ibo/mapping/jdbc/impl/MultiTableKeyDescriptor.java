package com.norsanor.ibo.mapping.jdbc.impl;

import java.io.Serializable;

/**
 * One key column that joins a secondary (or superclass) table of a class to its primary table:
 * the column in the source table and the column it matches in the destination table.
 */
public class MultiTableKeyDescriptor implements Serializable {

	public String getSrcTableName() {
		return srcTableName;
	}
	public void setSrcTableName(String srcTableName) {
		this.srcTableName = srcTableName;
	}

	public String getDstTableName() {
		return dstTableName;
	}
	public void setDstTableName(String dstTableName) {
		this.dstTableName = dstTableName;
	}

	public String getSrcFieldName() {
		return srcFieldName;
	}
	public void setSrcFieldName(String srcFieldName) {
		this.srcFieldName = srcFieldName;
	}

	public String getDstFieldName() {
		return dstFieldName;
	}
	public void setDstFieldName(String dstFieldName) {
		this.dstFieldName = dstFieldName;
	}

	/**
	 * java.sql.Types code of the key column.
	 */
	public int getSQLType() {
		return sqlType;
	}
	public void setSQLType(int sqlType) {
		this.sqlType = sqlType;
	}

	/**
	 * True when the source column is a foreign key to the destination table.
	 */
	public boolean isForeignKey() {
		return foreignKey;
	}
	public void setForeignKey(boolean foreignKey) {
		this.foreignKey = foreignKey;
	}

	public String toString() {
		return srcTableName + "." + srcFieldName + "->" + dstTableName + "." + dstFieldName;
	}

	private String srcTableName;
	private String dstTableName;
	private String srcFieldName;
	private String dstFieldName;
	private int sqlType;
	private boolean foreignKey;

	private static final long serialVersionUID = 1L;
}
