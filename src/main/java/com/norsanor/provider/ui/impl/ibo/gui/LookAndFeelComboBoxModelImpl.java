/*
 * A Swing list model that offers a SYSTEM sentinel at index 0 followed by the looks and feels
 * UIManager reports as installed when the model is built. A selection can be set as an item or by
 * class name. Reading the name back gives the class name of a LookAndFeelInfo,
 * SYSTEM_LOOK_AND_FEEL_NAME for the sentinel, or null while nothing is selected.
 */
package com.norsanor.provider.ui.impl.ibo.gui;

import com.norsanor.provider.ui.gui.LookAndFeelComboBoxModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.UIManager;

public class LookAndFeelComboBoxModelImpl extends AbstractListModel implements ComboBoxModel, LookAndFeelComboBoxModel {

	private static final long serialVersionUID = -6055585925874871764L;

	/**
	 * A sentinel compared by identity: LookAndFeelListCellRenderer checks for it with ==, so it
	 * must stay this single instance.
	 */
	public static final Object SYSTEM = new Object();
	
	public static final String SYSTEM_LOOK_AND_FEEL_NAME = "systemLookAndFeel"; 
	
	private List items;

	private Object selected;
	
	public LookAndFeelComboBoxModelImpl () {
		// SYSTEM first, then the installed looks and feels.
		if (items == null) {
			items = new ArrayList();
			items.add(SYSTEM);
			items.addAll(Arrays.asList(UIManager.getInstalledLookAndFeels()));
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
		// The index range -1..-1 tells listeners that the selection changed, not the elements.
		fireContentsChanged(this, -1, -1);
	}

	public Object getSelectedItem() {
		return selected;
	}
	
	/**
	 * Selects the installed entry with this class name; any other name, null included, selects
	 * SYSTEM.
	 */
	public void setSelectedLookAndFeelClassName(String selectedName) {
		selected = SYSTEM;
		// Starts at 1 because index 0 holds SYSTEM, which is not a LookAndFeelInfo and would fail
		// the cast. The loop has no break, so if several entries share the class name, the last
		// one wins.
		for (int i = 1; i < items.size(); i++) {
			if (((UIManager.LookAndFeelInfo)items.get(i)).getClassName().equals(selectedName)) {
				selected = items.get(i);
			}
		}
		fireContentsChanged(this, -1, -1);
	}

	public String getSelectedLookAndFeelClassName() {
		if (selected instanceof UIManager.LookAndFeelInfo) {
			return ((UIManager.LookAndFeelInfo)selected).getClassName();
		} else if (SYSTEM.equals(selected)) {
			return SYSTEM_LOOK_AND_FEEL_NAME;
		}
		return null;
	}
}
