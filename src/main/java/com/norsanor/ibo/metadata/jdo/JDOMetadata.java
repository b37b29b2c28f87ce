package com.norsanor.ibo.metadata.jdo;

import com.norsanor.ibo.metadata.MetadataException;

public interface JDOMetadata extends Comparable {

	/**
	 * Appended after a dot to the base name turned into a path, e.g. "a.b.C" gives "a/b/C.jdo" in
	 * archives and resources.
	 */
	public static final String FILE_EXTENSION = "jdo";

	/**
	 * The base name of the metadata file.
	 * 
	 * @return The base name.
	 */
	public String getBaseName();

	/**
	 * Returns true when the metadata exists.
	 * 
	 * @return True when the metadata exists.
	 */
	public boolean exists();

	/**
	 * Returns the JDORoot element of the metadata.
	 * 
	 * @return The JDORoot element.
	 */
	public JDORoot getRoot() throws MetadataException;
}
