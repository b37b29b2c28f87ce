package com.norsanor.ibo.metadata.jdo;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.io.TextFile;

import java.io.File;
import java.io.IOException;

/**
 * Editable metadata backed by a .jdo file under a root directory; content is read by load and
 * written by store.
 */
public class JDOMetadataFile extends AbstractEditableJDOMetadata {

	private File m_rootPath;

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

	public JDOMetadataFile(String baseName, File rootPath) throws IOException {
		this(baseName, rootPath, false);
	}

	public JDOMetadataFile(String baseName, File rootPath, boolean loadContent)
			throws IOException {
		super(baseName);
		m_rootPath = rootPath;
		// Uses the platform separator, e.g. base name "a.b.C" under root r maps to r/a/b/C.jdo on
		// Unix-like systems.
		m_sourceFile = new TextFile(new File(rootPath,
				getBaseName().replace('.', File.separatorChar) + '.'
						+ FILE_EXTENSION));
		if (loadContent) {
			load();
		}
	}

	// ********************************************************************
	// *
	// * Metadata file
	// *
	// ********************************************************************

	/**
	 * Returns the root path of the metadata.
	 * 
	 * @return The root path.
	 */
	public File getRootPath() {
		return m_rootPath;
	}

	/**
	 * Returns true if the metadata exists.
	 * 
	 * @return True if the metadata exists.
	 */
	public boolean exists() {
		// Checks the file on disk, not whether content has been loaded.
		return getFile().exists();
	}

	// ********************************************************************
	// *
	// * Source code
	// *
	// ********************************************************************

	/**
	 * Sets the source code of the metadata.
	 * 
	 * @param sourceCode
	 *            The source code.
	 */
	public void setSourceCode(String sourceCode) {
		// The superclass is told first, then the in-memory text changes; nothing is written to
		// disk until store.
		super.setSourceCode(sourceCode);
		m_sourceFile.setContent(sourceCode);
	}

	/**
	 * Returns the source code of the metadata.
	 * 
	 * @return The source code.
	 */
	public String getSourceCode() {
		return m_sourceFile.getContent();
	}

	// ********************************************************************
	// *
	// * Metadata file
	// *
	// ********************************************************************

	/**
	 * Returns the file of the metadata.
	 * 
	 * @return The metadata file.
	 */
	public File getFile() {
		return m_sourceFile.getFile();
	}

	// ********************************************************************
	// *
	// * IO
	// *
	// ********************************************************************

	/**
	 * Loads the metadata file into memory.
	 */
	public void load() throws IOException {
		m_sourceFile.load();
		clearCache();
	}

	/**
	 * Writes the metadata file.
	 */
	public void store() throws IOException {
		// Writes the current in-memory text, including changes from setSourceCode.
		m_sourceFile.store();
	}

	// ********************************************************************
	// *
	// * Cache
	// *
	// ********************************************************************

	protected void clearCache() {
		cachedRoot = null;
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
		if (cachedRoot == null) {
			// Parsed once from the in-memory text and reused until clearCache runs.
			cachedRoot = createRoot(getSourceCode());
		}
		return cachedRoot;
	}


}
