/*
 * Holds three flags that say whether the database accepts ADD, DROP and MODIFY COLUMN. The
 * constructor reads them once from a settings node, and they are fixed afterward. Each flag
 * defaults to true, both when the node is null and when the node lacks that key.
 */
package com.norsanor.ibo.metadata.dbsupport.runtime;

import com.norsanor.ibo.metadata.dbsupport.CapabilityInfo;
import com.norsanor.storage.Node;

/** Database capability metadata.
 * Reads information from configuration root node.
 */

public class CapabilityMetadata implements CapabilityInfo {
	private static final String SUPPORTS_DROP_COLUMN_KEY = "supportsDropColumn";
	private static final String SUPPORTS_ADD_COLUMN_KEY = "supportsAddColumn";
	private static final String SUPPORTS_MODIFY_COLUMN_KEY = "supportsModifyColumn";

	/**
	 * All three defaults are true, so a configuration only has to name a capability to turn it
	 * off.
	 */
	private static final boolean DEFAULT_SUPPORTS_DROP_COLUMN = true;
	private static final boolean DEFAULT_SUPPORTS_ADD_COLUMN = true;
	private static final boolean DEFAULT_SUPPORTS_MODIFY_COLUMN = true;

	private boolean addColumn;
	private boolean dropColumn;
	private boolean modifyColumn;

	/**
	 * Package-private; DatabaseSupportMetadata passes the same settings node it gives to
	 * PrimaryKeyConstraintMetadata, and a null node yields the defaults.
	 */
	CapabilityMetadata(Node settingsRoot) {
		if (settingsRoot != null) {
			dropColumn=settingsRoot.getBoolean(SUPPORTS_DROP_COLUMN_KEY,DEFAULT_SUPPORTS_DROP_COLUMN);
			addColumn=settingsRoot.getBoolean(SUPPORTS_ADD_COLUMN_KEY,DEFAULT_SUPPORTS_ADD_COLUMN);
			modifyColumn=settingsRoot.getBoolean(SUPPORTS_MODIFY_COLUMN_KEY,DEFAULT_SUPPORTS_MODIFY_COLUMN);
		} else {
			dropColumn=DEFAULT_SUPPORTS_DROP_COLUMN;
			addColumn=DEFAULT_SUPPORTS_ADD_COLUMN;
			modifyColumn=DEFAULT_SUPPORTS_MODIFY_COLUMN;
		}
	}

	public boolean supportsAddColumn() {
		return this.addColumn;
	}

	public boolean supportsDropColumn() {
		return this.dropColumn;
	}

	public boolean supportsModifyColumn() {
		return this.modifyColumn;
	}
}
