package com.norsanor.ibo.metadata.jdo;

/**
 * Holds process-wide static switches; the private constructor prevents instances.
 */
public final class JDOMetadataControlFlags {

	/**
	 * When the persistence-modifier is not provided but a class extends another one,
	 * consider the persistence-modifier to be equal to the one in the superclass.
	 */
	public static boolean derivePersistenceModifierFromSuperclass = true;

	private JDOMetadataControlFlags() {
	}

}
