package com.norsanor.ibo.ide.gui;

import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.ComponentDialogPane;
import com.norsanor.ui.swing.dialog.TabbedPane;
import com.norsanor.util.Strings;

import java.awt.Component;

import javax.swing.JLabel;

public class AboutPane extends TabbedPane {
	private static final long serialVersionUID = -4433141712022943938L;
	
	/**
	 * Pane index for the licensing tab, for use with the paneIndex overloads.
	 */
	public static final int LICENSING_PANE = 1;
	
	public static void showDialog(Component parent) {
		showDialog(parent, 0);
	}
	
	public static void showDialog(Component parent, int paneIndex) {
		showDialog(parent, paneIndex, true);
	}
	
	/**
	 * Fixed 450x450 size. Auto-pack is turned off so that setSize is not overridden. The help
	 * action is hidden.
	 */
	public static void showDialog(Component parent, int paneIndex, boolean modal) {
		BasicDialog dlg = BasicDialog.create(parent, 
			"", 2);
		dlg.showAction("help", false);
		dlg.setAutoPack(false);
		dlg.setSize(450, 450);
		
		if(modal)
			dlg.showModal();
		else
			dlg.show();
	}
	
	public static void showDialog(Component parent, String versionTXTFilePath)
	{
		showDialog(parent, 0, versionTXTFilePath);
	}
	
	/**
	 * This overload always opens the dialog modally.
	 */
	public static void showDialog(Component parent, int paneIndex, String versionTXTFilePath)
	{
		BasicDialog dlg = BasicDialog.create(parent, 
			"", 2);
		dlg.showAction("help", false);
		dlg.setAutoPack(false);
		dlg.setSize(450, 450);
		
		dlg.showModal();
	}
	
	ComponentDialogPane splashPane = null;
	JLabel lblImage;
	public String getTitle() {
		// The title is read from the string resources of this class.
		return Strings.getString(getClass(), "title");
	}
}
