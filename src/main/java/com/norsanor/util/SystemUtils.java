/*
 * Converts the class path and boot class path system properties into File arrays by splitting them
 * on the platform path separator. When a property is unset, its method returns an empty array, not
 * null.
 */
package com.norsanor.util;

import java.io.File;

public class SystemUtils {
	
	public static File [] getSystemClassPath() {
		// Get class path directories
        String classPathProp = System.getProperty("java.class.path");
        if (classPathProp != null) {
			// separate uses a StringTokenizer, so adjacent separators produce no empty entries.
			String [] pathEntries = StringUtils.separate(classPathProp, File.pathSeparatorChar);
			File [] classPath = new File[pathEntries.length];
			for (int i = 0; i < pathEntries.length; i++) {
				classPath[i] = new File(pathEntries[i]);
			}
			return classPath;
		}
		else {
			return new File[0];
        }
	}
	
	public static File [] getBootClassPath() {
		// Get boot class path directories
        String classPathProp = System.getProperty("sun.boot.class.path");
        // The runtime may leave this property unset.
        if (classPathProp != null) {
			String [] pathEntries = StringUtils.separate(classPathProp, File.pathSeparatorChar);
			File [] classPath = new File[pathEntries.length];
			for (int i = 0; i < pathEntries.length; i++) {
				classPath[i] = new File(pathEntries[i]);
			}
			return classPath;
		}
		else {
			return new File[0];
        }
	}
}
