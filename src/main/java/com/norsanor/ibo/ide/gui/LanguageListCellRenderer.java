/*
 * Shows LanguageComboBoxModel entries as text. The SYSTEM marker appears as the localized
 * "default" string, and each locale appears by its language name in the default display locale;
 * other values pass to DefaultListCellRenderer unchanged.
 */
package com.norsanor.ibo.ide.gui;

import com.norsanor.util.Strings;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class LanguageListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 3080073877711036277L;

	public Component getListCellRendererComponent(JList list,Object value,int index, boolean isSelected,boolean cellHasFocus)
	{
		if(value == LanguageComboBoxModel.SYSTEM) {
			value = Strings.getString(getClass(), "default");
		}
		if(value instanceof Locale) {
			value = ((Locale)value).getDisplayLanguage();
		}
		return super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
	}
}
