package com.norsanor.ibo.metadata.jdo;

/**
 * Holds only constants and declares no methods.
 */
public interface JDOMetadataProvider {

	/**
	 * String for JDO enhancer package extension namespace string
	 */
	public static final String VENDOR_NAME = "ssibo";

	public static final String EXT_PERSISTENCE_TYPE = "persistence-type";

	public static final String DEFAULT_PERSISTENCE_TYPE = "jdbc";

}
