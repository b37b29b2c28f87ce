package com.norsanor.ibo.metadata.dbsupport;

/** Database primary key information.
 * Database support provides information how to build
 * primary key tokens.
 */

public interface PrimaryKeyConstraintInfo {
	public String getColumnDefinition();
	public String getColumnSeparator();
	/**
	 * The default syntax contains the default column definition token, COL_LIST.
	 */
	public String getMetaSyntax();
	public boolean needsNotNullPrimaryKeys();
	public String getPrimaryKeyExtension();
}
