package com.norsanor.provider.ui.impl.ibo.gui;

import com.norsanor.provider.ui.gui.LookAndFeelComboBoxModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.UIManager;

/**
 * Items are the SYSTEM marker or UIManager.LookAndFeelInfo entries, and SYSTEM is always the first
 * item.
 */
public class LookAndFeelComboBoxModelImpl extends AbstractListModel implements ComboBoxModel, LookAndFeelComboBoxModel {

	private static final long serialVersionUID = -6055585925874871764L;

	/**
	 * Identity marker for the system look-and-feel entry. The renderer compares it by reference.
	 */
	public static final Object SYSTEM = new Object();
	
	public static final String SYSTEM_LOOK_AND_FEEL_NAME = "systemLookAndFeel"; 
	
	private List items;

	private Object selected;
	
	public LookAndFeelComboBoxModelImpl () {
		// items is always null here, so the list always starts with only SYSTEM.
		if (items == null) {
			items = new ArrayList();
			items.add(SYSTEM);
		}
	}
	
	public int getSize() {
		return items.size();
	}

	public Object getElementAt(int index) {
		return items.get(index);
	}

	public void setSelectedItem(Object anItem) {
		selected = anItem;
	}

	public Object getSelectedItem() {
		return selected;
	}
	
	public void setSelectedLookAndFeelClassName(String selectedName) {
		selected = SYSTEM;
	}

	/**
	 * An info entry gives its class name and SYSTEM gives SYSTEM_LOOK_AND_FEEL_NAME. Anything
	 * else, including no selection, gives null.
	 */
	public String getSelectedLookAndFeelClassName() {
		if (selected instanceof UIManager.LookAndFeelInfo) {
			return ((UIManager.LookAndFeelInfo)selected).getClassName();
		} else if (SYSTEM.equals(selected)) {
			return SYSTEM_LOOK_AND_FEEL_NAME;
		}
		return null;
	}
}
