/*
 * Reads one javaTypeMapping node into a fixed triple: the Java type name, the assigned JDBC type
 * and the assigned database type. The Java type is required and is the key under which
 * DatabaseSupportMetadata indexes the mapping. The two assignments are optional and stay null when
 * absent.
 */
package com.norsanor.ibo.metadata.dbsupport.runtime;

import com.norsanor.ibo.metadata.D;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.dbsupport.JavaTypeMappingInfo;
import com.norsanor.storage.Node;

/** Java to JDBC type mapping metadata.
 * Reads information from the provided configuration
 * root.
 */

public class JavaTypeMappingMetadata implements JavaTypeMappingInfo {
	private static final String JAVA_TYPE_KEY = "javaType";
	private static final String ASSIGNED_JDBC_TYPE_KEY = "assignedJDBCType";
	private static final String ASSIGNED_DATABASE_TYPE_KEY = "assignedDatabaseType";

	private String javaTypeName;
	private String jdbcTypeName;
	private String databaseTypeName;

	/**
	 * Throws MetadataException for a null node or a missing javaType value; readJavaTypeMapping
	 * catches it and skips the node.
	 */
	JavaTypeMappingMetadata(Node root) throws MetadataException {
    if (root==null) {
      throw new MetadataException("no java type mapping root node found");
    }

    String signature=root.getValue(JAVA_TYPE_KEY,null);
    if (signature==null) {
    	throw new MetadataException("Expected Java type value, but didn't found any.");
    }
    javaTypeName=signature;

		// A mapping may name only the JDBC type and leave the database type to be resolved through
		// the JDBC mappings, as checkMapping does.
		jdbcTypeName=root.getValue(ASSIGNED_JDBC_TYPE_KEY,null);
		databaseTypeName=root.getValue(ASSIGNED_DATABASE_TYPE_KEY,null);
		
		if (D.debugIBO_METADATA) {
			D.debug("IBO.METADATA",new StringBuffer().append("s:").append(signature).append(" jdbc:").append(jdbcTypeName).append(" dbType:").append(databaseTypeName).toString());

			// A mapping with neither assignment cannot resolve to any database type; this warning
			// appears only when debugging is on.
			if ((jdbcTypeName==null)&&(databaseTypeName==null)) {
				D.debug("IBO.METADATA",new StringBuffer().append("WARNING: javaTypeMapping: ").append(signature).append(" is incomplete").toString());
			}
  	}
	}

	public String getDatabaseTypeName() {
		return databaseTypeName;
	}

	public String getJavaTypeName() {
		return javaTypeName;
	}

	public String getJdbcTypeName() {
		return jdbcTypeName;
	}
}
