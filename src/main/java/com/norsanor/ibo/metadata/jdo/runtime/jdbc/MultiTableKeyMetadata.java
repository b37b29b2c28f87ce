/*
 * Reads one key link between two tables from a class-level extension: a source table and field, a
 * destination table and field, a SQL type and a foreign-key flag. The source field, destination
 * table and destination field are required, and the constructor stops with a MetadataException
 * carrying a different code for each one that is missing. The other values are optional and get
 * defaults, and the object exposes them through plain getters after construction.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOMetadataUtils;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingExceptionUtils;

public class MultiTableKeyMetadata {

	/** Name of source table extension value */
	public static final String		EXT_SOURCE_TABLE			= "src-table";
	/** Name of source table field extension value */
	public static final String		EXT_SOURCE_FIELD			= "src-field";
	/** Name of secondary table extension value */
	public static final String		EXT_DESTINATION_TABLE		= "dst-table";
	/** Name of secondary table field extension value */
	public static final String		EXT_DESTINATION_FIELD		= "dst-field";
	/** Name of SQL type extension value */
	public static final String		EXT_SQL_TYPE				= "sql-type";
	/** Name of foreign key extension value */
	public static final String		EXT_FOREIGN_KEY				= "foreign-key";
	/**
	 * Passed as the fallback when the foreign-key flag is read.
	 */
	public static final boolean		DEFAULT_FOREIGN_KEY			= false;

	private String					dbSourceTable;
	private String					dbSourceField;
	private String					dbDestinationTable;
	private String					dbDestinationField;
	private SQLTypeMetadata			sqlType;
	private boolean					foreignKey;

	public MultiTableKeyMetadata(JDBCClassMappingMetadata classMapping,
			JDOExtension extension) throws MetadataException {
		// The source table is not checked for presence; whatever the extension holds goes through
		// getRealValue2 with the class mapping.
		dbSourceTable = JDBCUtils.getRealValue2(classMapping, extension
				.getExtensionValue("ssibo",
						EXT_SOURCE_TABLE));

		// Required values are checked in this order, so the first one missing decides which error
		// code is thrown.
		dbSourceField = extension.getExtensionValue("ssibo", EXT_SOURCE_FIELD);
		if (dbSourceField == null) {
			throw ClassMappingExceptionUtils.create(classMapping,
					"[MDEX#12040]");
		}

		dbDestinationTable = extension.getExtensionValue("ssibo", EXT_DESTINATION_TABLE);
		if (dbDestinationTable == null) {
			throw ClassMappingExceptionUtils.create(classMapping,
					"[MDEX#12041]");
		}

		dbDestinationField = extension.getExtensionValue("ssibo", EXT_DESTINATION_FIELD);
		if (dbDestinationField == null) {
			throw ClassMappingExceptionUtils.create(classMapping,
					"[MDEX#12042]");
		}

		// Without a sql-type extension a default SQLTypeMetadata is used.
		JDOExtension sqlExt = extension.getExtension("ssibo", EXT_SQL_TYPE);
		if (sqlExt != null) {
			sqlType = new SQLTypeMetadata(sqlExt);
		} else {
			sqlType = new SQLTypeMetadata();
		}
		foreignKey = JDOMetadataUtils
				.readBooleanValue(extension.getExtensionValue("ssibo", EXT_FOREIGN_KEY),
						DEFAULT_FOREIGN_KEY);
	}

	public String getDBSourceTable() {
		return dbSourceTable;
	}

	public String getDBSourceField() {
		return dbSourceField;
	}

	public String getDBDestinationTable() {
		return dbDestinationTable;
	}

	public String getDBDestinationField() {
		return dbDestinationField;
	}

	public SQLTypeMetadata getSQLType() {
		return sqlType;
	}

	public boolean isForeignKey() {
		return foreignKey;
	}

}
