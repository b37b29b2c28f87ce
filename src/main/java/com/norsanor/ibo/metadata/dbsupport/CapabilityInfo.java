package com.norsanor.ibo.metadata.dbsupport;

/** Database capability info.
 * Database support supplies capability information.
 */

public interface CapabilityInfo {
	/**
	 * Database supports SQL statement ADD COLUMN.
	 */
	public boolean supportsAddColumn();
	/**
	 * Database supports SQL statement DROP COLUMN.
	 */
	public boolean supportsDropColumn();
	/**
	 * Database supports SQL statement MODIFY COLUMN.
	 */
	public boolean supportsModifyColumn();
}
