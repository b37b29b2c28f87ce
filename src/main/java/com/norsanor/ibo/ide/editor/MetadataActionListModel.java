/*
 * List model over a fixed list of MetadataAction items, which never changes and so never fires
 * change events.
 */
package com.norsanor.ibo.ide.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;

public class MetadataActionListModel extends AbstractListModel {

	private static final long serialVersionUID = 3301218598078842498L;

	private List actions;
	
	public MetadataActionListModel(MetadataAction[] actions) {
		// Copies the array into its own list, so later changes to the caller's array do not reach
		// the model.
		this.actions = new ArrayList(Arrays.asList(actions));
	}
	
	@Override
	public int getSize() {
		return actions.size();
	}

	@Override
	public Object getElementAt(int index) {
		return actions.get(index);
	}

}
