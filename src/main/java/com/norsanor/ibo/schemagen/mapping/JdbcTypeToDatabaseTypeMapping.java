/*
 * Contract for looking up the database type mapping assigned to a SQLType.
 */
package com.norsanor.ibo.schemagen.mapping;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SQLType;

public interface JdbcTypeToDatabaseTypeMapping {
	public DatabaseTypeMapping getAssignedDatabaseType(SQLType type);
}
