/*
 * Maps a type name written in a query to a class, or to null when this import does not cover it.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.imports;

public interface JavaImport
{
	public Class resolve(String typeName);
}
