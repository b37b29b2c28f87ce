package com.norsanor.ibo.ide.gui;

import com.norsanor.io.MutableFileFilter;
import com.norsanor.util.Strings;

public class ProjectFileFilter extends MutableFileFilter {

	static Class projectFileFilterClass;
	
	public ProjectFileFilter() {
		// The class is looked up by name once and then cached in the static field. Files are
		// matched on the extension "iboprj".
		super(Strings.getString(projectFileFilterClass == null ? (projectFileFilterClass = classForName("com.norsanor.ibo.ide.gui.ProjectFileFilter")) : projectFileFilterClass,"name"),
				new String[]{"iboprj"});
	}

    /**
     * A missing class is rethrown as NoClassDefFoundError, so callers need no checked exception.
     */
    static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }

}
