/*
 * Supplies the ALTER TABLE templates for adding, dropping and modifying a column. They are read
 * from a template node, and each missing key, or a null node, falls back to a built-in default. In
 * the defaults, {0} takes the table name and {1} takes the column text.
 */
package com.norsanor.ibo.metadata.dbsupport.runtime;

import com.norsanor.ibo.metadata.dbsupport.SqlTemplateInfo;
import com.norsanor.storage.Node;

/** Reads SQL template information or assigns default values.
 */

public class SqlTemplateMetadata implements SqlTemplateInfo {
	private static final String ADDFIELD_SQL_KEY = "addField";
	private static final String DROPFIELD_SQL_KEY = "dropField";
	/**
	 * The modify template is read from the changeField key, not from a key named after modifying.
	 */
	private static final String MODIFYFIELD_SQL_KEY = "changeField";

	private static final String DEFAULT_ADDFIELD_SQL = "ALTER TABLE {0} ADD {1};";
	private static final String DEFAULT_DROPFIELD_SQL = "ALTER TABLE {0} DROP COLUMN {1};";
	private static final String DEFAULT_MODIFYFIELD_SQL = "ALTER TABLE {0} MODIFY {1};";

	private String addFieldTemplate;
	private String dropFieldTemplate;
	private String modifyFieldTemplate;

	/**
	 * Package-private; DatabaseSupportMetadata passes its sqlTemplates child, which may be null.
	 */
	SqlTemplateMetadata(Node root) {
		if (root!=null) {
	    addFieldTemplate=root.getValue(ADDFIELD_SQL_KEY,DEFAULT_ADDFIELD_SQL);
	    dropFieldTemplate=root.getValue(DROPFIELD_SQL_KEY,DEFAULT_DROPFIELD_SQL);
	    modifyFieldTemplate=root.getValue(MODIFYFIELD_SQL_KEY,DEFAULT_MODIFYFIELD_SQL);
		} else {
			addFieldTemplate=DEFAULT_ADDFIELD_SQL;
			dropFieldTemplate=DEFAULT_DROPFIELD_SQL;
			modifyFieldTemplate=DEFAULT_MODIFYFIELD_SQL;
		}
	}

	public String getAddFieldTemplate() {
		return addFieldTemplate;
	}

	public String getDropFieldTemplate() {
		return dropFieldTemplate;
	}

	public String getModifyFieldTemplate() {
		return modifyFieldTemplate;
	}
}
