/*
 * Reads one jdbcTypeMapping node into a fixed record: the JDBC type, its assigned database type, a
 * default format, a literal prefix and suffix, and a default length, precision and scale. Only the
 * JDBC type is required; without it the constructor throws MetadataException, and
 * DatabaseSupportMetadata then skips the node. Every other value may be absent: the strings stay
 * null and the three sizes become -1.
 */
package com.norsanor.ibo.metadata.dbsupport.runtime;

import com.norsanor.ibo.metadata.D;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.dbsupport.DatabaseTypeMappingInfo;
import com.norsanor.storage.Node;

/** JDBC database support metadata.
 * Reads information from the provided configuration
 * root.
 */

public class DatabaseTypeMappingMetadata implements DatabaseTypeMappingInfo {
	private static final String JDBC_TYPE_KEY = "jdbcType";
	private static final String ASSIGNED_DATABASE_TYPE_KEY = "assignedDatabaseType";
	private static final String JDBC_TYPE_DEFAULT_LENGTH_KEY = "default-length";
	private static final String JDBC_TYPE_DEFAULT_PRECISION_KEY = "default-precision";
	private static final String JDBC_TYPE_DEFAULT_SCALE_KEY = "default-scale";
	private static final String JDBC_TYPE_DEFAULT_FORMAT_KEY = "default-format";
	private static final String JDBC_TYPE_LITERAL_PREFIX_KEY = "literal-prefix";
	private static final String JDBC_TYPE_LITERAL_SUFFIX_KEY = "literal-suffix";

	private String jdbcTypeName;
	private String databaseTypeName;
	private String databaseFormat;
	private String literalPrefix;
	private String literalSuffix;
	/**
	 * The value -1 means the configuration gave no default. For example, a node without
	 * default-scale has scale -1, so callers must check before using it as a size.
	 */
	private int length;
	private int precision;
	private int scale;

	/**
	 * Package-private; DatabaseSupportMetadata.readJDBCTypesToDataBaseTypes builds these and
	 * catches the exceptions thrown here.
	 */
	DatabaseTypeMappingMetadata(Node root) throws MetadataException {
    if (root==null) {
      throw new MetadataException("no database type mapping root node found");
    }

  	String jdbcType=root.getValue(JDBC_TYPE_KEY,null);
    if (jdbcType==null) {
    	throw new MetadataException("Expected JDBC type value, but didn't found any.");
    }
    jdbcTypeName=jdbcType;

    length=root.getInt(JDBC_TYPE_DEFAULT_LENGTH_KEY,-1);
    precision=root.getInt(JDBC_TYPE_DEFAULT_PRECISION_KEY,-1);
    scale=root.getInt(JDBC_TYPE_DEFAULT_SCALE_KEY,-1);
    databaseFormat=root.getValue(JDBC_TYPE_DEFAULT_FORMAT_KEY,null);

    literalPrefix=root.getValue(JDBC_TYPE_LITERAL_PREFIX_KEY,null);
    literalSuffix=root.getValue(JDBC_TYPE_LITERAL_SUFFIX_KEY,null);

    databaseTypeName=null;
    // jdbcType is non-null after the check above, so the assigned database type is always read
    // here. It stays null when the node omits assignedDatabaseType, and checkMapping reports such
    // an entry as incomplete.
    if (jdbcType!=null) {
  		databaseTypeName=root.getValue(ASSIGNED_DATABASE_TYPE_KEY,null);
  		if (D.debugIBO_METADATA) {
  			D.debug("IBO.METADATA",new StringBuffer().append("jdbc:").append(jdbcType).append(" dbType:").append(databaseTypeName).toString());
  		}
  	}
	}

	public String getDatabaseFormat() {
		return databaseFormat;
	}
	
	public String getDatabaseTypeName() {
		return databaseTypeName;
	}

	public String getJdbcTypeName() {
		return jdbcTypeName;
	}

	public int getLength() {
		return length;
	}

	public String getLiteralPrefix() {
		return literalPrefix;
	}

	public String getLiteralSuffix() {
		return literalSuffix;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}
}
