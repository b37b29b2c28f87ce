package com.norsanor.ibo.ide.gui;

import com.norsanor.io.MutableFileFilter;
import com.norsanor.util.Strings;

/**
 * Archive files filter ( *.zip and *.jar )
 * 
 */
public class ArchiveFileFilter extends MutableFileFilter {
	

	/**
	 * Create new archive filter.
	 */
	public ArchiveFileFilter() {
		// Extensions are given without dots. The display name comes from the string resources.
		super(Strings.getString(ArchiveFileFilter.class, "name"), 
			new String[] { "jar", "zip" });
	}
}
