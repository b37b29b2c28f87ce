/*
 * Dialog pane that shows a TextFile's content in a syntax-highlighting editor and writes edits
 * back to it. showPane opens it in an OK/Cancel dialog titled with the file's absolute path and
 * returns true only when the dialog closes with OK. initPane copies the file's text into the
 * editor and savePane stores the edited text to the file.
 */
package com.norsanor.ibo.ide.gui;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.io.TextFile;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.ui.swing.editor.SyntaxEditorPane;
import com.norsanor.ui.swing.editor.XMLEditorKit;
import com.norsanor.util.Strings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JScrollPane;

public class FileEditorPane extends DefaultDialogPane {
	private static final long serialVersionUID = -3288034820286715750L;

	private TextFile textFile;

	public static boolean showPane(Component parent, TextFile textFile) {
		BasicDialog dlg = BasicDialog.create(parent, textFile.getFile()
				.getAbsolutePath(), BasicDialog.MODE_OK_CANCEL);
		FileEditorPane pane = new FileEditorPane(textFile);
		dlg.setUserPane(pane);

		return dlg.showModal() == BasicDialog.RESULT_OK;
	}

	public FileEditorPane() {
		this(null);
	}

	public FileEditorPane(TextFile textFile) {
		this.textFile = textFile;

		try {
			jbInit();

			// Registers the XML kit for its content type and then switches the editor to that
			// type, so the text is edited with the XML kit.
			XMLEditorKit xmlEditorKit = new XMLEditorKit();
			edtResult.setEditorKitForContentType(xmlEditorKit.getContentType(),
					xmlEditorKit);
			edtResult.setContentType(xmlEditorKit.getContentType());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getTitle() {
		return textFile.getFile().getAbsolutePath();
	}

	public Dimension getPreferredSize() {
		return new Dimension(600, 550);
	}

	public void initPane() {
		edtResult.setText(textFile.getContent());
		// Moving the caret to 0 keeps the view at the top of the file.
		edtResult.setCaretPosition(0);
	}

	/**
	 * With no file nothing is saved; an IOException from store is reported in an error dialog, and
	 * the edits stay in the editor.
	 */
	public void savePane() {
		if (textFile != null) {
			try {
				textFile.setContent(edtResult.getText());
				textFile.store();
			} catch (IOException ex) {
				Services.getDialogService().showErrorDialog(this,
						Strings.getString(getClass(), "message.saveError"), ex);
			}
		}
	}

	private JScrollPane scrResult = new JScrollPane();
	private GridBagLayout mainLayout = new GridBagLayout();
	private SyntaxEditorPane edtResult = new SyntaxEditorPane();

	private void jbInit() throws Exception {
		setLayout(mainLayout);
		// REMAINDER spans and weights of 1.0 make the scroll pane fill the whole pane, inside
		// 2-pixel insets.
		add(scrResult, new GridBagConstraints(0, 0, GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(2, 2, 2, 2), 0, 0));
		scrResult.getViewport().add(edtResult, null);
	}
}
