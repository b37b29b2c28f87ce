package com.norsanor.ibo.metadata.jdo;

import com.norsanor.ibo.metadata.MetadataException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Metadata found through a class loader; resource names always use '/', as class loader lookup
 * expects.
 */
public class JDOMetadataResource extends AbstractJDOMetadata {

	private ClassLoader m_classLoader;
	private String m_resourceName;
	private boolean m_exists;

	// ********************************************************************
	// *
	// * Private cache variables
	// *
	// ********************************************************************

	private JDORoot cachedRoot;

	// ********************************************************************
	// *
	// * Constructors
	// *
	// ********************************************************************

	public JDOMetadataResource(String baseName, ClassLoader classLoader)
			throws IOException {
		super(baseName);
		m_classLoader = classLoader;
		if (m_classLoader == null) {
			m_classLoader = ClassLoader.getSystemClassLoader();
		}
		m_resourceName = getBaseName().replace('.', '/') + '.' + FILE_EXTENSION;
		// Existence is looked up once here; exists() returns this result and never queries again.
		m_exists = init();
	}

	// ********************************************************************
	// *
	// * Metadata file
	// *
	// ********************************************************************

	public ClassLoader getClassLoader() {
		return m_classLoader;
	}

	public String getResourceName() {
		return m_resourceName;
	}

	/**
	 * Returns true when the metadata resource exists.
	 * 
	 * @return True when the metadata resource exists.
	 */
	public boolean exists() {
		return m_exists;
	}

	/**
	 * Checks if the resource exists.
	 * 
	 * @return True if the resource exists.
	 */
	private boolean init() {
		InputStream is = m_classLoader.getResourceAsStream(m_resourceName);
		if (is != null) {
			try {
				// The stream is opened only to test presence; a failure to close counts as not
				// existing.
				is.close();
				return true;
			} catch (IOException ex) {
				return false;
			}
		}
		return false;
	}

	// ********************************************************************
	// *
	// * Source code
	// *
	// ********************************************************************

	/**
	 * Returns the location of the metadata resource.
	 * 
	 * @return The resource URL.
	 */
	private URL getSourceCode() {
		return m_classLoader.getResource(m_resourceName);
	}


	// ********************************************************************
	// *
	// * Tree access
	// *
	// ********************************************************************

	/**
	 * Returns the JDORoot element of the metadata.
	 * 
	 * @return The JDORoot element.
	 */
	public JDORoot getRoot() throws MetadataException {
		try {
			if (cachedRoot == null) {
				// The resource is located again by URL here and parsed once; later calls reuse the
				// cached root.
				cachedRoot = createRoot(getSourceCode());
			}
			return cachedRoot;
		} catch (Exception ex) {
			// Any exception while locating or parsing is wrapped with the resource name.
			throw MetadataException.create("[MDEX#11020]", ex,
					new Object[] { m_resourceName });
		}
	}


}
