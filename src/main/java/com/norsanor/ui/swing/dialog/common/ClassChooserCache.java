/*
 * Lists the fully qualified class names found in class-path entries, each either a directory tree
 * or a zip-format archive, and keeps each entry's sorted name set so it is scanned only on first
 * use. Lookups by one entry or by an array of entries both go through the cache. A miss turns
 * .class paths into dotted names and keeps only those DevUtils accepts as Java class names.
 */
package com.norsanor.ui.swing.dialog.common;

import com.norsanor.dev.DevUtils;
import com.norsanor.io.FileFinder;
import com.norsanor.io.ZipEntryFilter;
import com.norsanor.util.SystemUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ClassChooserCache {

	private static ClassFileFilter classFileFilter = new ClassFileFilter();
	private static ClassEntryFilter classEntryFilter = new ClassEntryFilter();

	/**
	 * Maps each scanned source file to its sorted set of class names; entries stay until clear is
	 * called.
	 */
	private Map sources = new HashMap();

	/**
	 * Callers get a fresh list copy, so changing it never alters the cached set.
	 */
	public List getClassNames(File source) {

		Set classNames = (Set) sources.get(source);
		if (classNames != null)
			return new ArrayList(classNames);

		classNames = findClasses(source);

		if (classNames != null) {
			sources.put(source, classNames);
			return new ArrayList(classNames);
		}

		// A source that could not be read is not cached, so a later call scans it again.
		return Collections.EMPTY_LIST;
	}

	public List getClassNames(File[] sources) {

		// A TreeSet merges the entries, so a name present in several sources appears once, in
		// sorted order.
		Set allClassNames = new TreeSet();

		for (int i = 0; i < sources.length; i++) {
			allClassNames.addAll(getClassNames(sources[i]));
		}

		return new ArrayList(allClassNames);

	}

	public void clear() {
		sources.clear();
	}

	public List getSystemClassNames() {

		File[] searchPath = SystemUtils.getSystemClassPath();
		return getClassNames(searchPath);

	}

	private Set findClasses(File source) {

		if (source.isDirectory())
			return findClassesInDirectory(source);

		// Any non-directory is opened as a zip archive; a failure to open or read it is swallowed
		// and reported as null.
		try {
			ZipFile archive = new ZipFile(source);
			try {
				return findClassesInArchive(archive);
			} finally {
				archive.close();
			}
		} catch (IOException ex) {
		}

		return null;

	}

	private Set findClassesInDirectory(File rootPath) {

		File[] files = FileFinder.findFiles(rootPath, true, classFileFilter);
		Set classNames = new TreeSet();

		String rootPathName = rootPath.getPath();

		for (int i = 0; i < files.length; i++) {
			String pathName = files[i].getPath();
			if (pathName.length() > rootPathName.length()) {
				// Drops the root and its separator: root /lib/cls with file /lib/cls/a/b/C.class
				// gives a/b/C.class, then a/b/C, then a.b.C.
				pathName = pathName.substring(rootPathName.length() + 1);
				int index = pathName.lastIndexOf(".class");
				if (index > 0)
					pathName = pathName.substring(0, index);
				String className = pathName.replace(File.separatorChar, '.');
				if (DevUtils.isJavaClassName(className))
					classNames.add(className);
			}
		}

		return classNames;

	}

	private Set findClassesInArchive(ZipFile archive) {

		ZipEntry[] entries = FileFinder.findFiles(archive, classEntryFilter);
		Set classNames = new TreeSet();

		for (int i = 0; i < entries.length; i++) {
			String pathName = entries[i].getName();
			int index = pathName.lastIndexOf(".class");
			if (index > 0)
				pathName = pathName.substring(0, index);
			// Zip entry names use '/' as separator, so com/x/Y.class becomes com.x.Y.
			String className = pathName.replace('/', '.');
			if (DevUtils.isJavaClassName(className))
				classNames.add(className);
		}

		return classNames;

	}

	// ////////////////////////////////////////////////////////////////////
	// INNER CLASSES //
	// ////////////////////////////////////////////////////////////////////

	private static class ClassFileFilter implements FileFilter {

		public boolean accept(File file) {
			String fileName = file.getName();
			return fileName != null && file.isFile() && fileName.endsWith(".class"); // $NON-NLS-1$
		}

	}

	private static class ClassEntryFilter implements ZipEntryFilter {

		public boolean accept(ZipEntry entry) {
			return !entry.isDirectory() && entry.getName().endsWith(".class"); //$NON-NLS-1$
		}

	}

}
