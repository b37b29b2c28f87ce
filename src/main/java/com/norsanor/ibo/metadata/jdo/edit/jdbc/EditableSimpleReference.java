package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

/**
 * EditableSimpleReference.java
 *
 */

public class EditableSimpleReference extends EditableExtendable {

	private String sourceTable;

	private String sourceField;

	private String destinationTable;

	private String destinationField;

	/**
	 * Optional. When null, writeTo leaves no sql-type extension at all.
	 */
	private EditableSQLType sqlType;

	/**
	 * Default constructor.
	 *
	 */
	public EditableSimpleReference() {
		this(null);
	}

	/**
	 * Creates a new instance for given model.
	 *
	 * @param jdbcJoin The model.
	 */
	public EditableSimpleReference(JDOExtendable jdbcJoin) {
		super(jdbcJoin);
	}

	/**
	 * Reads the source and destination table and field from ssibo entries. The SQL type is
	 * replaced only when an sql-type extension exists; otherwise the one already held is kept, so
	 * call clear first to start empty.
	 */
	public void readFrom(JDOExtendable jdoExtendable) {
		super.readFrom(jdoExtendable);
		// --------------------------------------------------------------------
		if(jdoExtendable != null) {
			sourceTable = readStringValue(jdoExtendable, "ssibo", "src-table", null);
			sourceField = readStringValue(jdoExtendable, "ssibo", "src-field", null);
			destinationTable = readStringValue(jdoExtendable, "ssibo", "dst-table", null);
			destinationField = readStringValue(jdoExtendable, "ssibo", "dst-field", null);

			JDOExtension sqlExt = jdoExtendable.getExtension("ssibo", "sql-type");
			if(sqlExt != null) {
				sqlType = new EditableSQLType(sqlExt);
			}
		}
	}

	public void writeTo(JDOExtendable jdoExtendable) {
		writeStringValue(jdoExtendable, "ssibo", "src-table", sourceTable);
		writeStringValue(jdoExtendable, "ssibo", "src-field", sourceField);
		writeStringValue(jdoExtendable, "ssibo", "dst-table", destinationTable);
		writeStringValue(jdoExtendable, "ssibo", "dst-field", destinationField);

		// Removing every sql-type extension before adding one keeps repeated writes from piling up
		// duplicates.
		jdoExtendable.removeExtensions("ssibo", "sql-type");
		if(sqlType != null) {
			JDOExtension sqlExt = jdoExtendable.addExtension("ssibo", "sql-type");
			// The nested type writes into the fresh extension, not into jdoExtendable itself.
			sqlType.writeTo(sqlExt);
		}
	}

	/**
	 * With sqlType dropped here, the next writeTo removes the sql-type extension.
	 */
	public void clear() {
		sourceTable = null;
		sourceField = null;
		destinationTable = null;
		destinationField = null;
		sqlType = null;
	}

	/**
	 * Sets the source table.
	 *
	 * @param sourceTable The source table
	 */
	public void setSourceTable(String sourceTable) {
		this.sourceTable = sourceTable;
	}

	/**
	 * Returns the source table.
	 *
	 * @return Returns the source table.
	 */
	public String getSourceTable() {
		return sourceTable;
	}

	/**
	 * Sets the source field.
	 *
	 * @param sourceField The source field
	 */
	public void setSourceField(String sourceField) {
		this.sourceField = sourceField;
	}

	/**
	 * Returns the source field.
	 *
	 * @return Returns the source field.
	 */
	public String getSourceField() {
		return sourceField;
	}

	/**
	 * Sets the destination table.
	 *
	 * @param destinationTable The destination table
	 */
	public void setDestinationTable(String destinationTable) {
		this.destinationTable = destinationTable;
	}

	/**
	 * Returns the destination table.
	 *
	 * @return Returns the destination table.
	 */
	public String getDestinationTable() {
		return destinationTable;
	}

	/**
	 * Sets the destination field.
	 *
	 * @param destinationField The destination field
	 */
	public void setDestinationField(String destinationField) {
		this.destinationField = destinationField;
	}

	/**
	 * Returns the destination field.
	 *
	 * @return Returns the destination field.
	 */
	public String getDestinationField() {
		return destinationField;
	}

	/**
	 * Sets the SQL type definition.
	 *
	 * @param sqlType The SQL type definition
	 */
	public void setSQLType(EditableSQLType sqlType) {
		this.sqlType = sqlType;
	}

	/**
	 * Returns the SQL type definition.
	 *
	 * @return Returns the SQL type definition.
	 */
	public EditableSQLType getSQLType() {
		return sqlType;
	}
}
