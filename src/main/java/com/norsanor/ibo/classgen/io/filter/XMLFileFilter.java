/*
 * Lets a Swing file chooser list only files whose path ends in an "xml" extension, matched without
 * regard to case.
 */
package com.norsanor.ibo.classgen.io.filter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class XMLFileFilter extends FileFilter {

	protected static final String[] ALLOWED_EXTENSIONS = {
		"xml"
	};
	protected static final String FILTER_DESCRIPTION = "XML Files";
	protected List m_pExtensionList = null;

	public XMLFileFilter() {
		super();
		m_pExtensionList = Arrays.asList(ALLOWED_EXTENSIONS);
	}
	
	/**
	 * The text after the last dot is lowercased and compared, so "/p/Proj.XML" gives "xml" and
	 * passes, while a path ending in a dot fails the range check.
	 */
	public boolean accept(File file) {
		String extension = file.getAbsolutePath();
		int i = extension.lastIndexOf(".") + 1;
		if (i >= 0 && i < extension.length()) {
			extension = extension.substring(i).toLowerCase();
			if (m_pExtensionList.contains(extension)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	public String getDescription() {
		return FILTER_DESCRIPTION;
	}
}
