/*
 * Describes how one JDBC type maps to a database type, with its default format, its literal
 * delimiters and its default sizes.
 */
package com.norsanor.ibo.metadata.dbsupport;

/** Database type mapping metadata info.
 */

public interface DatabaseTypeMappingInfo {
	public String getDatabaseTypeName();
	public String getDatabaseFormat();
	public String getJdbcTypeName();

	public String getLiteralPrefix();
	public String getLiteralSuffix();

	public int getLength();
	public int getPrecision();
	public int getScale();
}
