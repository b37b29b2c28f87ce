package com.norsanor.ui.swing;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * List cell renderer using names from a map to lookup the string representations.
 */
public class NamedObjectCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 2698974067910529680L;
	
	private HashMap names= new HashMap();
	public NamedObjectCellRenderer() {
		super();
	}

	/* (non-Javadoc)
	 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The value is replaced by its mapped name. A value with no entry becomes null, which the
		// default renderer shows as empty text.
		value = names.get(value);
		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}

	/**
	 * @return Returns the names.
	 */
	public Map getNames() {
		// This is the live map, so entries added by callers apply on the next repaint.
		return names;
	}
}
