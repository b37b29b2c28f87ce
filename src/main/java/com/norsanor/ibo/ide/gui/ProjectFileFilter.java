package com.norsanor.ibo.ide.gui;

import com.norsanor.io.MutableFileFilter;
import com.norsanor.util.Strings;

public class ProjectFileFilter extends MutableFileFilter {

	public ProjectFileFilter() {
		// Files are matched on the extension "iboprj".
		super(Strings.getString(ProjectFileFilter.class,"name"),
				new String[]{"iboprj"});
	}
}
