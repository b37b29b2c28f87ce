package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

/**
 * Common type of all mapping metadata. Each implementation reports its mapping name.
 */
public interface MappingMetadata {

	/**
	 * Gets a name of a mapping that creates this metadata.
	 * 
	 * @return A mapping name
	 */
	String getMappingName();
}
