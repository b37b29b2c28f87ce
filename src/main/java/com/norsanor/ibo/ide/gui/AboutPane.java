/*
 * Tabbed About dialog content with a splash tab and a licensing tab, plus static helpers that open
 * it. Each showDialog builds a close-only dialog, constructs the pane from version and edition
 * strings, selects the requested tab, hides the help action and fixes the size at 450 by 450 with
 * auto-pack off. The overloads taking a path read version and edition through that path and always
 * open modally; the others default to tab 0 and modal.
 */
package com.norsanor.ibo.ide.gui;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.ComponentDialogPane;
import com.norsanor.ui.swing.dialog.DefaultTabbedPaneModel;
import com.norsanor.ui.swing.dialog.TabbedPane;
import com.norsanor.util.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AboutPane extends TabbedPane {
	private static final long serialVersionUID = -4433141712022943938L;
	
	/**
	 * Tab index of the licensing text for the paneIndex argument; tab 0 is the splash.
	 */
	public static final int LICENSING_PANE = 1;
	
	public static void showDialog(Component parent) {
		showDialog(parent, 0);
	}
	
	public static void showDialog(Component parent, int paneIndex) {
		showDialog(parent, paneIndex, true);
	}
	
	public static void showDialog(Component parent, int paneIndex, boolean modal) {
		BasicDialog dlg = BasicDialog.create(parent, 
			"", BasicDialog.MODE_CLOSE);
		AboutPane pane = new AboutPane(GlobalStrings.getVersionFull(), GlobalStrings.getVersionEdition());
		dlg.setUserPane(pane);
		pane.showPane(paneIndex);
		dlg.showAction("help", false);
		// With auto-pack off, the dialog keeps the fixed size set on the next line.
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
	
	public static void showDialog(Component parent, int paneIndex, String versionTXTFilePath)
	{
		BasicDialog dlg = BasicDialog.create(parent, 
			"", BasicDialog.MODE_CLOSE);
		AboutPane pane = new AboutPane(GlobalStrings.getVersionFull(versionTXTFilePath), GlobalStrings.getVersionEdition(versionTXTFilePath));
		dlg.setUserPane(pane);
		pane.showPane(paneIndex);
		dlg.showAction("help", false);
		dlg.setAutoPack(false);
		dlg.setSize(450, 450);
		
		dlg.showModal();
	}
	
	ComponentDialogPane splashPane = null;
	JLabel lblImage;
	
	/**
	 * Tab 0 shows the splash image with the product name, version, edition and copyright; tab 1
	 * (LICENSING_PANE) the licensing text.
	 */
	AboutPane(String version, String edition) {
		lblImage = new JLabel(GlobalStrings.createVersionImage());
		JLabel lblVersion = new JLabel(UIUtils.createHTMLText(GlobalStrings.getString("application.productName") + "<br>"
			+ MessageFormat.format(Strings.getString(getClass(), "text.version"), new Object[] { version, edition }) + "<br>"
			+ GlobalStrings.getString("application.copyright")), SwingConstants.CENTER);
		JPanel pnlAbout = new JPanel(new BorderLayout(8, 8));
		pnlAbout.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		pnlAbout.add(lblImage, BorderLayout.CENTER);
		pnlAbout.add(lblVersion, BorderLayout.SOUTH);
		splashPane = new ComponentDialogPane(pnlAbout, Strings.getString(getClass(), "aboutPane.title"));
		
		JLabel lblLicensing = new JLabel(UIUtils.createHTMLText(Strings.getString(getClass(), "licensing.text")), SwingConstants.CENTER);
		lblLicensing.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		
		DefaultTabbedPaneModel model = new DefaultTabbedPaneModel();
		model.addPane(splashPane);
		model.addPane(new ComponentDialogPane(lblLicensing, Strings.getString(getClass(), "licensingPane.title")));
		setModel(model);
	}
	
	/**
	 * The title comes from this class's string resources under the key title.
	 */
	public String getTitle() {
		return Strings.getString(getClass(), "title");
	}
}
