/*
 * Tree node under the project root, labeled with the given name and shown with the package icon.
 */
package com.norsanor.ibo.ide.editor.nodes;

import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.DefaultTreeEntry;

public class SQLRootNode extends DefaultTreeEntry {

	public SQLRootNode(ProjectRootNode rootNode, String packageName) {
		super(rootNode, packageName, ImageLoader.getImage("com/norsanor/ui/icons/package16.gif"));
	}

}
