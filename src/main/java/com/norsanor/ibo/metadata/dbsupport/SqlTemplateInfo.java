package com.norsanor.ibo.metadata.dbsupport;

/** Supplies SQL templates for database field manipulation.
 * For instance ALTER TABLE ADD COLUMN
 */

public interface SqlTemplateInfo {
	/**
	 * Default templates put the table at {0} and the column text at {1}.
	 */
	public String getAddFieldTemplate();
	public String getDropFieldTemplate();
	public String getModifyFieldTemplate();
}
