/*
 * Read-only view of one database's support settings: its name and version, its type mappings, its
 * primary key syntax, its SQL templates and its column capabilities.
 */
package com.norsanor.ibo.metadata.dbsupport;

/** Interface to database support metadata.
 */

public interface DatabaseSupportInfo {
	public String getDatabaseName();
	public String getVersion();

	public JavaTypeMappingInfo[] getJavaTypes();
	public DatabaseTypeMappingInfo[] getJdbcTypes();

	public PrimaryKeyConstraintInfo getPrimaryKeyConstraints();
	public SqlTemplateInfo getSqlTemplateInfo();

	public CapabilityInfo getCapabilityInfo();
}
