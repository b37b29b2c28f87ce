/*
 * Creates DatabaseSupportMetadata from a support base name, giving callers outside the package
 * access to its package-private constructor.
 */
package com.norsanor.ibo.metadata.dbsupport.runtime;

import com.norsanor.ibo.metadata.MetadataException;

/** Metadata factory.
 */

public class DatabaseSupportMetadataFactory {
	public static DatabaseSupportMetadata createDatabaseSupportMetadata(String dbsupportName) throws MetadataException {
		return new DatabaseSupportMetadata(dbsupportName);
	}
}
