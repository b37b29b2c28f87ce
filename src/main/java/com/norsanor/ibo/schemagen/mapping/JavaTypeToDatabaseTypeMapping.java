/*
 * Contract for looking up the database type mapping and the SQL type assigned to a Java type name.
 */
package com.norsanor.ibo.schemagen.mapping;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SQLType;

public interface JavaTypeToDatabaseTypeMapping {
	public DatabaseTypeMapping getAssignedDatabaseType(String javaType);

	public SQLType getAssignedSQLType(String javaType);
}
