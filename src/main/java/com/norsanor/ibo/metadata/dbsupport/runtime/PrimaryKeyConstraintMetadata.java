/*
 * Builds the pieces for writing a primary key clause from two optional configuration nodes,
 * filling each missing piece with a built-in default. Through its primaryKey child, the
 * constraints node supplies the clause syntax, the column-list placeholder and the column
 * separator. The settings node supplies whether key columns need NOT NULL and the text to append
 * for it. All values are fixed after construction.
 */
package com.norsanor.ibo.metadata.dbsupport.runtime;

import com.norsanor.ibo.metadata.dbsupport.PrimaryKeyConstraintInfo;
import com.norsanor.storage.Node;

/** Reads primary key constraint information.
 * Creates default information if configuration roots
 * are not available.
 */

public class PrimaryKeyConstraintMetadata implements PrimaryKeyConstraintInfo {
	private static final String PRIMARY_KEY_CONSTRAINTS_KEY = "primaryKey";
	/**
	 * The default syntax contains COL_LIST, which is also the default column definition.
	 */
	private static final String DEFAULT_METASYNTAX = "CONSTRAINT PRIMARY KEY (COL_LIST)";

	private static final String NEEDS_NOTNULL_PK_KEY = "needsNotNullPK";
	private static final String PRIMARY_KEY_EXTENSION_KEY = "primaryKeyExtension";

	private static final String METASYNTAX_KEY = "syntax";
	private static final String COLUMN_DEFINITION_KEY = "columnDefinition";
	private static final String COLUMN_SEPARATOR_KEY = "columnSeparator";
	
	private static final String DEFAULT_COLUMN_DEFINITION = "COL_LIST";
	private static final String DEFAULT_COLUMN_SEPARATOR = ",";

	private static final String DEFAULT_PRIMARY_KEY_EXTENSION = "NOT NULL";

	private String metaSyntax;
	private String columnDefinition;
	private String columnSeparator;

	private boolean notNullPrimaryKeys;
	private String primaryKeyExtension;
	
	/**
	 * A null constraints node and a constraints node without a primaryKey child both give all
	 * three defaults; when a primaryKey child is present, each missing key still falls back on its
	 * own.
	 */
	PrimaryKeyConstraintMetadata(Node constraintsRoot,Node settingsRoot) {
		if (constraintsRoot==null) {
			metaSyntax=DEFAULT_METASYNTAX;
			columnDefinition=DEFAULT_COLUMN_DEFINITION;
			columnSeparator=DEFAULT_COLUMN_SEPARATOR;
		} else {
			Node pkConstraintsRoot=constraintsRoot.getChildNode(PRIMARY_KEY_CONSTRAINTS_KEY);
			if (pkConstraintsRoot!=null) {
				metaSyntax=pkConstraintsRoot.getValue(METASYNTAX_KEY,DEFAULT_METASYNTAX);
				columnDefinition=pkConstraintsRoot.getValue(COLUMN_DEFINITION_KEY,DEFAULT_COLUMN_DEFINITION);
				columnSeparator=pkConstraintsRoot.getValue(COLUMN_SEPARATOR_KEY,DEFAULT_COLUMN_SEPARATOR);
			} else {
				metaSyntax=DEFAULT_METASYNTAX;
				columnDefinition=DEFAULT_COLUMN_DEFINITION;
				columnSeparator=DEFAULT_COLUMN_SEPARATOR;
			}
		}
 						
		// Without settings, NOT NULL is not required, yet the extension still defaults to "NOT
		// NULL", so the extension text is available even when the flag is false.
		if (settingsRoot==null) {
			notNullPrimaryKeys=false;
			primaryKeyExtension=DEFAULT_PRIMARY_KEY_EXTENSION;
		} else {
			notNullPrimaryKeys=settingsRoot.getBoolean(NEEDS_NOTNULL_PK_KEY,false);
			primaryKeyExtension=settingsRoot.getValue(PRIMARY_KEY_EXTENSION_KEY,DEFAULT_PRIMARY_KEY_EXTENSION);
		}
	}

	public String getColumnDefinition() {
		return columnDefinition;
	}

	public String getColumnSeparator() {
		return columnSeparator;
	}

	public String getMetaSyntax() {
		return metaSyntax;
	}

	public String getPrimaryKeyExtension() {
		return this.primaryKeyExtension;
	}

	public boolean needsNotNullPrimaryKeys() {
		return this.notNullPrimaryKeys;
	}
}
