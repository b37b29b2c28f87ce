package com.norsanor.ibo.metadata.jdo;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.metadata.MetadataException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that build candidate .jdo locations for a class and load metadata from
 * directories, archives or class loaders.
 */
public class JDOMetadataLoader {

	// ********************************************************************
	// *
	// * Search path control
	// *
	// ********************************************************************

	public static final int JDOLOCATION_INCLUDE_METAINF = 1;
	public static final int JDOLOCATION_INCLUDE_WEBINF = 2;
	public static final int JDOLOCATION_JDO_100_COMPLIANCE = 4;
	public static final int JDOLOCATION_JDO_101_COMPLIANCE = 8;

	/**
	 * Same result as getJDOFileLocations with all four flags (15): the three package entries
	 * first, then per path element a growing prefix and its ".package" form.
	 */
	public static String[] getSearchPath(String fullClassName) {
		String[] path = DevUtils.getPath(fullClassName);
		List searchPath = new ArrayList();

		// **
		// * Add JDO 1.0.1 search path
		// **

		searchPath.add("META-INF/package");
		searchPath.add("WEB-INF/package");
		searchPath.add("package");

		// **
		// * Build smaller packages under /package
		// **

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < path.length; i++) {

			if (sb.length() > 0) {
				sb.append('.');
			}

			sb.append(path[i]);
			// For path elements {a, b} this adds "a", "a.package", "a.b", "a.b.package" in that
			// order.
			searchPath.add(sb.toString());

			// and JDO 1.0.1 location for equivalent packages
			searchPath.add(sb.toString() + ".package");
		}
		return (String[]) searchPath.toArray(new String[0]);

	}

	/**
	 * Bits combine freely; e.g. INCLUDE_METAINF | JDO_101_COMPLIANCE = 9 gives "META-INF/package",
	 * "package" and each prefix with ".package".
	 */
	public static String[] getJDOFileLocations(String fullClassName, int bitmask) {

		boolean includeMetaInf = (bitmask & JDOLOCATION_INCLUDE_METAINF) != 0;
		boolean includeWebInf = (bitmask & JDOLOCATION_INCLUDE_WEBINF) != 0;
		boolean jdo100 = (bitmask & JDOLOCATION_JDO_100_COMPLIANCE) != 0;
		boolean jdo101 = (bitmask & JDOLOCATION_JDO_101_COMPLIANCE) != 0;

		String[] path = DevUtils.getPath(fullClassName);
		List searchPath = new ArrayList();

		// **
		// * Add JDO 1.0.1 search path
		// **

		if (includeMetaInf) {
			searchPath.add("META-INF/package");
		}
		if (includeWebInf) {
			searchPath.add("WEB-INF/package");
		}
		// "package" is added whatever the bitmask.
		searchPath.add("package");

		// **
		// * Build smaller packages under /package
		// **

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < path.length; i++) {

			if (sb.length() > 0) {
				sb.append('.');
			}

			sb.append(path[i]);
			if (jdo100) {
				searchPath.add(sb.toString());
			}

			// and JDO 1.0.1 location for equivalent packages
			if (jdo101) {
				searchPath.add(sb.toString() + ".package");
			}

		}
		return (String[]) searchPath.toArray(new String[0]);

	}

	// ********************************************************************
	// *
	// * JDO metadata file loader
	// *
	// ********************************************************************

	/**
	 * Loads a JDO metadata file from a root directory.
	 * 
	 * @param rootPath
	 *            the root directory the metadata file is located under.
	 * @param baseName
	 *            the full name of the class that will be searched for.
	 * @param loadContent
	 *            if true the metadata content will loaded into memory.
	 * @return the metadata file or null if the file is not found.
	 * @throws MetadataException
	 */
	public static JDOMetadataFile loadFile(File rootPath, String baseName,
			boolean loadContent) throws MetadataException {
		try {
			// Built without loading so a missing file returns null before any read.
			JDOMetadataFile description = new JDOMetadataFile(baseName, rootPath);
			if (!description.exists()) {
				return null;
			}
			if (loadContent) {
				description.load();
			}
			return description;
		} catch (Exception ex) {
			// Any failure, including a read error from load, is wrapped with the base name as
			// argument.
			throw MetadataException.create("[MDEX#11020]", ex,
					new Object[] { baseName });
		}

	}

	// ********************************************************************
	// *
	// * JDO metadata archive loader
	// *
	// ********************************************************************

	/**
	 * Loads a JDO metadata file from a jar or zip file.
	 * 
	 * @param archiveFile
	 *            the jar or zip file to be searched.
	 * @param baseName
	 *            the full name of the class that will be searched for in the
	 *            jar file.
	 * @param loadContent
	 *            if true the metadata content will loaded into memory.
	 * @return the archive file metadata or null if the file is not found.
	 * @throws MetadataException
	 */
	public static JDOMetadataArchiveFile loadArchive(File archiveFile,
			String baseName, boolean loadContent) throws MetadataException {
		try {
			// Same order as loadFile: existence is checked in the archive before the entry is
			// read.
			JDOMetadataArchiveFile description = new JDOMetadataArchiveFile(
					baseName, archiveFile);
			if (!description.exists()) {
				return null;
			}
			if (loadContent) {
				description.load();
			}
			return description;
		} catch (Exception ex) {
			throw MetadataException.create("[MDEX#11020]", ex,
					new Object[] { baseName });
		}
	}

	/**
	 * Loads a JDO metadata resource file that matches class baseName and is
	 * available to the specified classloader. The metadata file must have the
	 * following form basename.jdo.
	 * 
	 * @param classLoader
	 *            the classloader to be used. If null is provided the system
	 *            classloader will be used.
	 * @param baseName
	 *            the full name of the class that will be searched for.
	 * 
	 * @return the metadata file or null if the metadata cannot be found.
	 * @throws MetadataException
	 */
	public static JDOMetadataResource loadResource(ClassLoader classLoader,
			String baseName) throws MetadataException {
		try {
			// A null class loader is replaced by the system class loader in the constructor;
			// existence is checked there once.
			JDOMetadataResource description = new JDOMetadataResource(baseName,
					classLoader);
			if (description.exists()) {
				return description;
			}
			return null;
		} catch (Exception ex) {
			throw MetadataException.create("[MDEX#11020]", ex,
					new Object[] { baseName });
		}
	}

}
