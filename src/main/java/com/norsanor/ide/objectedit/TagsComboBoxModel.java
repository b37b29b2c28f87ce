package com.norsanor.ide.objectedit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Tags combo box model
 */
public class TagsComboBoxModel extends AbstractListModel implements
		ComboBoxModel {

	private static final long serialVersionUID = -8998181679495897321L;
	private List items;
	private Object selectedItem;

	/**
	 * Creates tags combo box model
	 * 
	 * @param tags
	 *            Tags to show in combo box
	 */
	public TagsComboBoxModel(String[] tags) {
		// The tags are copied into a new list, so later changes to the array do not affect the
		// model. A null array throws NullPointerException.
		items = new ArrayList(Arrays.asList(tags));
	}

	/**
	 * {@inheritDoc}
	 */
	public int getSize() {
		return items.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getElementAt(int index) {
		return items.get(index);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getSelectedItem() {
		return selectedItem;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSelectedItem(Object anItem) {
		// Any object is accepted, including null or one that is not in the list.
		selectedItem = anItem;
	}
}
