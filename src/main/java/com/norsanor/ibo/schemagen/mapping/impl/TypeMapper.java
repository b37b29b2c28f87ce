/*
 * Resolves the database column type for a Java type name and an optional JDBC type, using mapping
 * tables read through a ConfigFileReader built from the configured support base name. Resolution
 * tries the explicit JDBC type first, then the database type configured for the Java type, then
 * the JDBC type configured for it, and finally the VARCHAR mapping. The VARCHAR mapping is cached
 * after its first successful lookup. The remaining public methods pass primary key settings, SQL
 * templates and the database's column-alteration capabilities straight through from the same
 * reader.
 */
package com.norsanor.ibo.schemagen.mapping.impl;

import com.norsanor.ibo.metadata.dbsupport.DatabaseTypeMappingInfo;
import com.norsanor.ibo.metadata.dbsupport.JavaTypeMappingInfo;
import com.norsanor.ibo.metadata.dbsupport.PrimaryKeyConstraintInfo;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SQLType;
import com.norsanor.ibo.schemagen.D;
import com.norsanor.ibo.schemagen.Parameters;
import com.norsanor.ibo.schemagen.SchemaGeneratorException;
import com.norsanor.ibo.schemagen.io.ConfigFileReader;
import com.norsanor.tool.ToolContext;

/**
 * Database and java type mappings.
 */
public class TypeMapper {
	private ConfigFileReader reader;
	private static final String DEFAULT_JDBC_TYPENAME = "VARCHAR";

	/**
	 * Constructor.
	 * 
	 * @param ctx
	 * @param config
	 */
	public TypeMapper(Parameters config, ToolContext ctx) throws SchemaGeneratorException {
		reader = new ConfigFileReader(config.getSupportBaseName());
	}

	/**
	 * Get the database type.
	 * 
	 * @param javaTypeName
	 * @param jdbcType
	 * @return database type.
	 */
	public DatabaseTypeMappingInfo getDatabaseTypeMapping(String javaTypeName, SQLType jdbcType) {
		if (D.debugIBO_SCHEMAGEN)
			D.debug("IBO.SCHEMAGEN", "getDatabaseTypeMapping: javaTypeName=" + javaTypeName + "; SQLType="
					+ (jdbcType != null ? jdbcType.getName() : null));

		String jdbcTypeName = null;
		// A SQLType whose value is Integer.MAX_VALUE is treated like no JDBC type at all, so
		// resolution goes on to the Java type.
		if (jdbcType != null && jdbcType.getValue() != Integer.MAX_VALUE)
			jdbcTypeName = jdbcType.getName();

		return getDatabaseTypeMapping(javaTypeName, jdbcTypeName);
	}

	public DatabaseTypeMappingInfo getDatabaseTypeMapping(String javaTypeName, String jdbcTypeName) {
		if (D.debugIBO_SCHEMAGEN)
			D.debug("IBO.SCHEMAGEN", "getDatabaseTypeMapping: javaTypeName=" + javaTypeName + "; SQLType="
					+ jdbcTypeName);

		// first try to get mapping from jdbc type
		DatabaseTypeMappingInfo dm;
		// An explicit JDBC type takes precedence over anything configured for the Java type; if it
		// has no table entry, resolution continues rather than failing.
		if (jdbcTypeName != null) {
			dm = getJdbcTypeMapping(jdbcTypeName);
			if (dm != null)
				return dm;
		}

		// second, try to guess the type from java type
		if (javaTypeName != null) {
			JavaTypeMappingInfo jtm = getJavaTypeMapping(javaTypeName);
			if (jtm != null) {
				if (jtm.getDatabaseTypeName() != null) {
					// Prefers a table entry that carries both the configured database type and the
					// configured JDBC type, and falls back to any entry with that database type.
					dm = getBestDatabaseTypeMapping(jtm.getDatabaseTypeName(), jtm.getJdbcTypeName());
					if (dm != null) {
						return dm;
					}
				}

				// Reached when no database type is configured for the Java type, or when no JDBC
				// table entry carries that database type.
				if (jtm.getJdbcTypeName() != null) {
					dm = getJdbcTypeMapping(jtm.getJdbcTypeName());
					if (dm != null) {
						return dm;
					}
				}
			}
		}

		// Determine the default database type.
		dm = getDefaultDatabaseTypeMapping();
		if (D.debugIBO_SCHEMAGEN)
			D.debug("IBO.SCHEMAGEN", "getDatabaseTypeMapping: javaTypeName=" + javaTypeName + "; SQLType="
					+ jdbcTypeName + " use DefaultMapping=" + dm.getDatabaseTypeName());
		return dm;
	}

	private JavaTypeMappingInfo getJavaTypeMapping(String javaTypeName) {
		return (JavaTypeMappingInfo) reader.getJavaTypes().get(javaTypeName);
	}

	private DatabaseTypeMappingInfo getJdbcTypeMapping(String jdbcTypeName) {
		return reader.getJdbcTypeMapping(jdbcTypeName);
	}

	/**
	 * Scans the JDBC type table twice. The first pass returns an entry matching both names, or
	 * matching only the database type when jdbcTypeName is null. The second pass returns the first
	 * entry with the database type alone. It returns null when no entry carries the database type,
	 * and every comparison is exact and case-sensitive.
	 */
	private DatabaseTypeMappingInfo getBestDatabaseTypeMapping(String dbTypeName, String jdbcTypeName) {
		int i;
		DatabaseTypeMappingInfo allDm[] = reader.getJdbcTypes();

		// select best jdbc type for this databasetype:
		for (i = 0; i < allDm.length; i++) {
			if (allDm[i].getDatabaseTypeName().equals(dbTypeName)) {
				if (jdbcTypeName == null)
					return allDm[i];

				if (allDm[i].getJdbcTypeName().equals(jdbcTypeName))
					return allDm[i];
			}
		}

		// otherwise take the first entry with this database type
		for (i = 0; i < allDm.length; i++) {
			if (allDm[i].getDatabaseTypeName().equals(dbTypeName))
				return allDm[i];
		}

		return null;
	}

	/**
	 * Lazily cached default mapping; while the reader has no VARCHAR entry it stays null and is
	 * looked up again on each call.
	 */
	private DatabaseTypeMappingInfo ddm = null;

	private DatabaseTypeMappingInfo getDefaultDatabaseTypeMapping() {
		if (ddm == null) {
			ddm = reader.getJdbcTypeMapping(DEFAULT_JDBC_TYPENAME);
		}

		return ddm;
	}

	public PrimaryKeyConstraintInfo getPrimaryKeyConstraints() {
		return reader.getPrimaryKeyConstraints();
	}

	public String getSqlTemplate(String key) {
		return reader.getSqlTemplate(key);
	}

	public boolean supportsDropColumn() {
		return reader.supportsDropColumn();
	}

	public boolean supportsAddColumn() {
		return reader.supportsAddColumn();
	}

	public boolean supportsModifyColumn() {
		return reader.supportsModifyColumn();
	}

	public boolean needsNotNullPrimaryKeys() {
		return reader.needsNotNullPrimaryKeys();
	}

	public String getPrimaryKeyExtension() {
		return reader.getPrimaryKeyExtension();
	}
}
