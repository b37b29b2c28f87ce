/*
 * Gives read-only access to JDO metadata stored as an entry inside a zip or jar archive. The
 * constructor derives the entry path from the base name. load copies the entry text into an
 * in-memory TextFile and drops the cached root, and getRoot parses that text once and reuses the
 * result until the next load. exists opens the archive on each call, so it reflects the archive's
 * current state.
 */
package com.norsanor.ibo.metadata.jdo;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.io.TextFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JDOMetadataArchiveFile extends AbstractJDOMetadata {


	private File m_archiveFile;
	private String m_entryName;

	/**
	 * The source code of the metadata.
	 */
	private TextFile m_sourceFile;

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

	public JDOMetadataArchiveFile(String baseName, File archiveFile)
			throws IOException {
		this(baseName, archiveFile, false);
	}

	public JDOMetadataArchiveFile(String baseName, File archiveFile,
			boolean loadContent) throws IOException {
		super(baseName);
		m_archiveFile = archiveFile;
		// Zip entry names always use '/', not the platform separator: base name a.b.Order gives
		// a/b/Order.jdo.
		m_entryName = baseName.replace('.', '/') + '.' + FILE_EXTENSION;
		// Created with no file argument; its content comes only from load.
		m_sourceFile = new TextFile();
		if (loadContent) {
			load();
		}
	}

	// ********************************************************************
	// *
	// * Metadata file
	// *
	// ********************************************************************

	public File getArchiveFile() {
		return m_archiveFile;
	}

	/**
	 * Returns true if the metadata exists.
	 * 
	 * @return True if the metadata exists.
	 */
	public boolean exists() {
		try {
			ZipFile zipFile = new ZipFile(m_archiveFile);
			try {
				ZipEntry entry = zipFile.getEntry(m_entryName);
				return entry != null;
			} finally {
				zipFile.close();
			}
		} catch (Exception ex) {
			// Any exception from opening or reading the archive, for example a missing file, is
			// reported as false instead of being thrown.
			return false;
		}
	}

	// ********************************************************************
	// *
	// * Source code
	// *
	// ********************************************************************

	/**
	 * Returns the source code of the metadata.
	 * 
	 * @return The source code.
	 */
	private String getSourceCode() {
		return m_sourceFile.getContent();
	}


	// ********************************************************************
	// *
	// * IO
	// *
	// ********************************************************************


	protected void load() throws IOException {
		ZipFile zipFile = new ZipFile(m_archiveFile);
		try {
			ZipEntry entry = zipFile.getEntry(m_entryName);
			// A missing entry is an IOException here, whereas exists reports it as false.
			if (entry == null) {
				throw new IOException("Zip entry not found.");
			}
			InputStream is = zipFile.getInputStream(entry);
			try {
				m_sourceFile.load(is);
				// The root is cleared only after new content is read, so the next getRoot parses
				// the fresh text; if reading throws, the old cached root stays.
				clearCache();
			} finally {
				// The nested finally blocks close the stream and then the archive even when
				// reading fails.
				is.close();
			}
		} finally {
			zipFile.close();
		}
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
			cachedRoot = createRoot(getSourceCode());
		}
		return cachedRoot;
	}


}
