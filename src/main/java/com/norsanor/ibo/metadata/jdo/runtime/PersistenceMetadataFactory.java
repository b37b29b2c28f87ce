/*
 * Serves one persistence type: it reports that type's name and builds class mapping metadata for a
 * JDO class with help from a provider.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOClass;

public interface PersistenceMetadataFactory
{
	public abstract String getPersistenceType();

	public abstract ClassMappingMetadata createClassMappingMetadata(
			RuntimeMetadataProvider metadataProvider, JDOClass theClass) throws MetadataException;
}
