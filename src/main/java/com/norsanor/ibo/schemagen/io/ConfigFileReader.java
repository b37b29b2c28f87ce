/*
 * Loads a database support description once, at construction, through
 * DatabaseSupportMetadataFactory and answers questions about it: database name and version, type
 * mappings, primary key rules, capability flags and SQL templates. Most methods pass straight
 * through to the loaded DatabaseSupportInfo, while getJavaTypes, getJdbcTypeMapping and
 * getSqlTemplate add indexing, searching or key selection.
 */
package com.norsanor.ibo.schemagen.io;

import com.norsanor.ibo.metadata.dbsupport.DatabaseSupportInfo;
import com.norsanor.ibo.metadata.dbsupport.DatabaseTypeMappingInfo;
import com.norsanor.ibo.metadata.dbsupport.JavaTypeMappingInfo;
import com.norsanor.ibo.metadata.dbsupport.PrimaryKeyConstraintInfo;
import com.norsanor.ibo.metadata.dbsupport.SqlTemplateInfo;
import com.norsanor.ibo.metadata.dbsupport.runtime.DatabaseSupportMetadataFactory;
import com.norsanor.ibo.schemagen.io.constants.DBSupportConfigFileConstants;

import java.util.HashMap;
import java.util.Map;

public class ConfigFileReader {

	/**
	 * Set only by the constructor, and every getter reads from it.
	 */
	private DatabaseSupportInfo dbsupportMetadata;
	
	public ConfigFileReader(String configFile) {
		try {
			this.dbsupportMetadata = DatabaseSupportMetadataFactory.createDatabaseSupportMetadata(configFile);
		}
		catch (Exception ex) {
			// Any load failure is printed and rethrown unchecked, so callers never have to catch a
			// checked exception here. The new RuntimeException carries only the message text.
			ex.printStackTrace();
			throw new RuntimeException(ex.getMessage());
		}
	}
	
	public String getDatabaseName() {
		return dbsupportMetadata.getDatabaseName();
	}
	
	public String getVersion() {
		return dbsupportMetadata.getVersion();
	}

	/**
	 * Indexes the Java type mappings by Java type name. A null mapping array gives an empty map,
	 * and when two mappings share a name the later one replaces the earlier.
	 */
	public Map getJavaTypes() {
		final Map ret = new HashMap();
		final JavaTypeMappingInfo[] mappings = dbsupportMetadata.getJavaTypes();
		if (mappings != null) {
			for (int i = 0; i < mappings.length; i++) {
				final JavaTypeMappingInfo tm = mappings[i];
				ret.put(tm.getJavaTypeName(), tm);
			}
		}
		return ret;
	}
	
	public PrimaryKeyConstraintInfo getPrimaryKeyConstraints() {
		return dbsupportMetadata.getPrimaryKeyConstraints();
	}

	public DatabaseTypeMappingInfo[] getJdbcTypes() {
		return dbsupportMetadata.getJdbcTypes();
	}
	
	/**
	 * Searches linearly for the first mapping whose JDBC type name equals the argument exactly,
	 * including case, and returns null when none matches.
	 */
	public DatabaseTypeMappingInfo getJdbcTypeMapping(String jdbcType) {
		final DatabaseTypeMappingInfo[] jdbcTypes = this.getJdbcTypes();
		for (int i = 0; i < jdbcTypes.length; i++) {
			final DatabaseTypeMappingInfo type = jdbcTypes[i];
			if (type.getJdbcTypeName().equals(jdbcType)) {
				return type;
			}
		}
		return null;
	}
	
	/**
	 * Selects one of three templates by key, so "DROPFIELD" returns the drop-field template. Any
	 * other key, null included, returns an empty string rather than null.
	 */
	public String getSqlTemplate(String key) {
		SqlTemplateInfo ti = dbsupportMetadata.getSqlTemplateInfo();
		if (DBSupportConfigFileConstants.TEMPLATES_ADDFIELD_KEY.equals(key)) {
			return ti.getAddFieldTemplate();
		}
		else if (DBSupportConfigFileConstants.TEMPLATES_DROPFIELD_KEY.equals(key)) {
			return ti.getDropFieldTemplate();
		}
		else if (DBSupportConfigFileConstants.TEMPLATES_CHANGEFIELD_KEY.equals(key)) {
			return ti.getModifyFieldTemplate();
		}
		return "";
	}
	
	/**
	 * The three supports methods read capability flags from the loaded metadata.
	 */
	public boolean supportsDropColumn() {
		return dbsupportMetadata.getCapabilityInfo().supportsDropColumn();
	}
	
	public boolean supportsAddColumn() {
		return dbsupportMetadata.getCapabilityInfo().supportsAddColumn();
	}
	
	public boolean supportsModifyColumn() {
		return dbsupportMetadata.getCapabilityInfo().supportsModifyColumn();
	}
	
	public boolean needsNotNullPrimaryKeys() {
		return dbsupportMetadata.getPrimaryKeyConstraints().needsNotNullPrimaryKeys();
	}
	
	public String getPrimaryKeyExtension() {
		return dbsupportMetadata.getPrimaryKeyConstraints().getPrimaryKeyExtension();
	}
}
