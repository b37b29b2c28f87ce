/*
 * Renders combo entries as text: SYSTEM becomes the text Strings returns for key "default", and
 * each LookAndFeelInfo shows its display name. Any other value goes to the default renderer
 * unchanged.
 */
package com.norsanor.provider.ui.impl.ibo.gui;

import com.norsanor.util.Strings;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

public class LookAndFeelListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 5815217620052334547L;

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		
		if (value == LookAndFeelComboBoxModelImpl.SYSTEM) {
			value = Strings.getString(getClass(), "default");
		} 
		if (value instanceof UIManager.LookAndFeelInfo) {
			value = ((UIManager.LookAndFeelInfo)value).getName();
		}

		return super.getListCellRendererComponent(list, value, index, isSelected,
				cellHasFocus);
	}
}
