/*
 * Supplies a three-row combo box model whose rows stand for an undefined, true and false Boolean,
 * with static helpers that convert between row index and Boolean. The row texts default to an
 * empty string, "true" and "false", or are taken from the constructors. The selected item is held
 * apart from the rows.
 */
package com.norsanor.ibo.ide.editor.editors;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class BooleanComboBoxModel extends AbstractListModel implements ComboBoxModel {
	private static final long serialVersionUID = 707231227601614421L;
	
	/**
	 * Row positions shared by the constructors and the static converters; they fix the order of
	 * the items.
	 */
	public static final int IDX_UNDEFINED = 0;
	public static final int IDX_TRUE = 1;
	public static final int IDX_FALSE = 2;
	
	private String[] items;
	private Object selectedItem;

	public BooleanComboBoxModel() {
		super();
		items = new String[3];
		this.items[IDX_UNDEFINED] = "";
		this.items[IDX_TRUE] = Boolean.TRUE.toString();
		this.items[IDX_FALSE] = Boolean.FALSE.toString();
	}

	public BooleanComboBoxModel(String undefinedText) {
		this(undefinedText,Boolean.TRUE.toString(),Boolean.FALSE.toString());
	}

	/**
	 * JComboBox finds the selected index by comparing items with equals, so the three texts should
	 * differ; with equal texts, the first matching row wins.
	 */
	public BooleanComboBoxModel(String undefinedText,String trueText,String falseText) {
		super();
		items = new String[3];
		this.items[IDX_UNDEFINED] = undefinedText;
		this.items[IDX_TRUE] = trueText;
		this.items[IDX_FALSE] = falseText;
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return items.length;
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index) {
		return items[index];
	}

	/* (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
	 */
	public void setSelectedItem(Object anItem) {
		this.selectedItem = anItem;
		// Bounds of -1, -1 are how Swing combo box models report that the selection changed, not
		// the rows.
		fireContentsChanged(this, -1, -1);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ComboBoxModel#getSelectedItem()
	 */
	public Object getSelectedItem() {
		return selectedItem;
	}

	public static Boolean getBooleanForIndex(int index) {
		if (index == IDX_TRUE) {
			return Boolean.TRUE;
		}
		else if (index == IDX_FALSE) {
			return Boolean.FALSE;
		}
		return null;
	}

	/**
	 * Inverse of getBooleanForIndex: null gives 0, TRUE gives 1 and FALSE gives 2. For example,
	 * TRUE selects row 1, and reading row 1 back yields TRUE again.
	 */
	public static int getIndexForBoolean(Boolean value) {
		if (value == null) {
			return IDX_UNDEFINED;
		}
		if (value.equals(Boolean.TRUE)) {
			return IDX_TRUE;
		}
		if (value.equals(Boolean.FALSE)) {
			return IDX_FALSE;
		}
		return IDX_UNDEFINED;
	}
}
