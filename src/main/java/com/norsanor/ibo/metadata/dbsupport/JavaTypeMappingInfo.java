package com.norsanor.ibo.metadata.dbsupport;

/** Java type mapping metadata information.
 */

public interface JavaTypeMappingInfo {
	/**
	 * The JDBC and database type names may each be null.
	 */
	public String getDatabaseTypeName();
	public String getJavaTypeName();
	public String getJdbcTypeName();
}
