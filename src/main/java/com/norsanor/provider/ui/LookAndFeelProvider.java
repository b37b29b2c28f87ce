/*
 * Declares a provider, identified by PROVIDER_NAME, that sets up an initial look and feel and
 * supplies a combo box model plus a matching cell renderer for choosing among looks and feels.
 */
package com.norsanor.provider.ui;

import com.norsanor.provider.Provider;
import com.norsanor.provider.ui.gui.LookAndFeelComboBoxModel;

import javax.swing.ListCellRenderer;

public interface LookAndFeelProvider extends Provider {

	public static final String PROVIDER_NAME = "lookandfeelprovider";
	
	public boolean initDefaultLookAndFeel();
	
	public LookAndFeelComboBoxModel getLookAndFeelComboBoxModel();
	
	public ListCellRenderer getLookAndFeelComboBoxListCellRenderer();	
}
