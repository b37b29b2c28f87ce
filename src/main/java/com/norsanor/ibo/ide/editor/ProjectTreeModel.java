/*
 * Builds a tree model rooted at a ProjectRootNode for the editor, then links that node back to
 * this model.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.ide.editor.nodes.ProjectRootNode;
import com.norsanor.ui.swing.TreeEntryTreeModel;

public class ProjectTreeModel extends TreeEntryTreeModel {

	public ProjectTreeModel(IBOProjectEditor projectEditor) {
		super(new ProjectRootNode(projectEditor));
		((ProjectRootNode) getRoot()).setModel(this);
	}
	
}
