/*
 * Provides the dialog service through JOptionPane input dialogs, which return the entered text or
 * null when the user cancels. It reports that no class chooser is available.
 */
package com.norsanor.ui.swing.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DialogServiceProviderImpl implements DialogServiceProvider {
	
	public DialogServiceProviderImpl() {
	}
	
	public String showInputDialog(Component parent, String message) {
		return JOptionPane.showInputDialog(parent, message);
	}

	public String showInputDialog(Component parent, String message, String defaultValue) {
		return JOptionPane.showInputDialog(parent, message, defaultValue);
	}

	public boolean isClassChooserAvailable() {
		return false;
	}

}
