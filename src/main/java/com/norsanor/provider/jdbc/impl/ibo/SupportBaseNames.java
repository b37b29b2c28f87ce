/*
 * Lists the database support descriptor files in a directory, those named dbsupport_*.xml, and
 * derives a sorted array of their names without the extension.
 */
package com.norsanor.provider.jdbc.impl.ibo;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class SupportBaseNames {
	
	private File[] files;
	private String[] names;
	
	public SupportBaseNames(File path) {
		// path must be a readable directory, since listFiles returns null otherwise and the next
		// line would then fail.
		files = path.listFiles(new SupportFileFilter());
		names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			String fileName = files[i].getName();
			int index = fileName.lastIndexOf('.');
			// Only the last extension is cut, and only when the dot is not the first character.
			// For example, dbsupport_x.xml becomes dbsupport_x, while a name starting with a dot
			// stays whole.
			if (index > 0) {
				fileName = fileName.substring(0, index);
			}
			names[i] = fileName;
		}
		// Only names is sorted, so names[i] need not describe files[i].
		Arrays.sort(names);
	}
	public File[] getFiles() {
		return files;
	}
	public String[] getNames() {
		return names;
	}
	/**
	 * Accepts database support descriptor files (dbsupport_*.xml).
	 */
	private static class SupportFileFilter implements FileFilter {

		@Override
		public boolean accept(File file) {
			String fileName = file.getName();
			// Both the prefix and the .xml suffix are matched case-sensitively.
			return fileName != null && fileName.startsWith(DBSUPPORT_XML_FILE_START_STRING) && fileName.endsWith(".xml");
		}
		
	}
	
	public static final String[] DBSUPPORT_INTERFACE_NAMES = {"com.norsanor.ibo.jdbc.database.DatabaseInfo"};
	public static final String DBSUPPORT_XML_FILE_START_STRING = "dbsupport_";
	public static final String DBSUPPORTCLASSES_CONTAINING_JAR_NAME = "ibo.jar";
	
}
