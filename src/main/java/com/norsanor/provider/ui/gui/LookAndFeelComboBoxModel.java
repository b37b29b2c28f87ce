/*
 * A combo box model whose selection can also be read and set by look-and-feel class name.
 */
package com.norsanor.provider.ui.gui;

import javax.swing.ComboBoxModel;

public interface LookAndFeelComboBoxModel extends ComboBoxModel {
	
	public String getSelectedLookAndFeelClassName();

	public void setSelectedLookAndFeelClassName(String selectedName);
}
