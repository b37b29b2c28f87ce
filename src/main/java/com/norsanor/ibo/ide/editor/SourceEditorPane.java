/*
 * Shows the source text of a metadata editor's model in an XML-aware text editor and keeps the two
 * in step. Each document change is pushed straight into the model through setSourceCode. Model
 * changes from elsewhere only set a pending flag, which updateContent later turns into a reload.
 * An editing flag set around the push keeps the pane from treating its own write as an outside
 * change. Reloads discard the undo history, and the checkFile command asks the model to check the
 * source and reports the outcome in a dialog.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.ide.D;
import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.tool.impl.ibo.action.ProviderUsingActionList;
import com.norsanor.ui.action.ActionList;
import com.norsanor.ui.action.ActionTarget;
import com.norsanor.ui.swing.editor.SyntaxEditorPane;
import com.norsanor.ui.swing.editor.XMLEditorKit;
import com.norsanor.util.Strings;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class SourceEditorPane
	extends JPanel
	implements EditorPane, ActionTarget, ChangeListener {
	
	private static final long serialVersionUID = -1851223254006446004L;
	
	private MetadataEditorPane editorPane;
	private ActionList actionList;
	private Action[] actions;
	
	public SourceEditorPane() {
		this(null);
	}
	
	public SourceEditorPane(MetadataEditorPane newEditorPane) {
		super();
		try {
			editorPane = newEditorPane;					
			if (editorPane != null) {
				// Listens to the model so that outside changes can mark the text as stale.
				editorPane.getModel().addChangeListener(this);
			}
			actionList = new ProviderUsingActionList("com/norsanor/ibo/ide/editor/resources/actions", this);
			// The null entry splits the clipboard and undo actions from checkFile.
			actions = new Action[]{
				actionList.getAction("copy"),
				actionList.getAction("paste"),
				actionList.getAction("cut"),
				actionList.getAction("undo"),
				actionList.getAction("redo"),
				null, // Separator
				actionList.getAction("checkFile"),
			};
			edtSource = new SyntaxEditorPane();
			XMLEditorKit xmlEditorKit = new XMLEditorKit();
			// Registers the XML kit for its content type and switches to that type, so the text is
			// edited through the XML kit.
			edtSource.setEditorKitForContentType(xmlEditorKit.getContentType(), xmlEditorKit);
			edtSource.setContentType(xmlEditorKit.getContentType());
			edtSource.getDocument().addDocumentListener(sourceListener);
			ActionList.copyActionsToComponent(actions, edtSource);
			jbInit();
			// Loads the model's source and resets the undo history before the actions are disabled
			// below.
			performUpdateContent();
			actionList.getAction("undo").setEnabled(false);
			actionList.getAction("redo").setEnabled(false);
		}catch (Exception e) {
			// Setup failures are printed and not rethrown, leaving the pane as far as construction
			// got.
			e.printStackTrace();
		}          
	}

	/**
	 * Reloads only after the model changed from outside; edits typed here never set needUpdate.
	 */
	public void updateContent() {
		if (needUpdate) {
			performUpdateContent();
			needUpdate = false;
		}
	}
	
	public Action[] getActions() {
		return actions;
	}

	public void stateChanged(ChangeEvent e) {
		// Ignores events from other sources and those raised while this pane writes its own text
		// into the model.
		if (e.getSource() == editorPane.getModel() && !editing) {
			needUpdate = true;
		}
	}

	/**
	 * Returns checkFile's result for checkFile, true for the clipboard, undo and redo commands,
	 * and false for anything else.
	 */
	public boolean performAction(String command) {
		if( command.equals("checkFile")) {
			return checkFile();
		}else if (command.equals("copy")) {
			edtSource.copy();
			return true; 
		}else if (command.equals("paste")) {
			edtSource.paste(); 
			return true; 
		}else if (command.equals("cut")) {
			edtSource.cut(); 
			return true; 
		}else if (command.equals("undo")) {
			try {
				undoManager.undo();
			}catch (CannotUndoException ex) {
				if (D.debugIBO_IDE) {
					D.debug(D.IBO_IDE, "[" + getClass().getName() + "] " + ex);
				}
			}
			updateButtons();
			return true;
		}else if (command.equals("redo")) {
			try {
				undoManager.redo();
			}catch (CannotRedoException ex) {
				if (D.debugIBO_IDE) {
					D.debug(D.IBO_IDE, "[" + getClass().getName() + "] " + ex);
				}
			}
			updateButtons();
			return true;
		}		
		return false;
	}

	/**
	 * Though declared below the constructor, these fields are initialized right after super()
	 * returns, so they already exist when the constructor body runs.
	 */
	private BorderLayout theLayout = new BorderLayout();            
    private JScrollPane scrSource = new JScrollPane();
    private SyntaxEditorPane edtSource = null;
    /**
     * Set when the model changed from outside and the editor text has not yet been reloaded.
     */
    private boolean needUpdate;
    /**
     * True only while sourceChanged writes into the model.
     */
    private boolean editing;
    private SourceListener sourceListener = new SourceListener();
    private UndoableEditListener undoableEditListener = new UndoableEditListener() {
		public void undoableEditHappened(UndoableEditEvent e) {
			SourceEditorPane.this.undoManager.addEdit(e.getEdit());
			SourceEditorPane.this.updateButtons();
		}
	};
    private UndoManager undoManager = new UndoManager();

    private void jbInit() throws Exception {		
		setLayout(theLayout);		
		add(scrSource, BorderLayout.CENTER);
        scrSource.getViewport().add(edtSource, null);
	}

	private void updateButtons() {
		actionList.getAction("undo").putValue(Action.SHORT_DESCRIPTION, undoManager.getUndoPresentationName());
		actionList.getAction("redo").putValue(Action.SHORT_DESCRIPTION, undoManager.getRedoPresentationName());
		actionList.getAction("undo").setEnabled(undoManager.canUndo());
		actionList.getAction("redo").setEnabled(undoManager.canRedo());
	}

	/**
	 * Replaces the text with listeners detached, so the reload is neither written back to the
	 * model nor recorded for undo. It then clears the undo history, since earlier edits no longer
	 * match the text.
	 */
	private void performUpdateContent() {
		edtSource.getDocument().removeDocumentListener(sourceListener);
		edtSource.getDocument().removeUndoableEditListener(undoableEditListener);
		edtSource.setText(editorPane.getModel().getSourceCode());
		edtSource.getDocument().addDocumentListener(sourceListener);
		edtSource.getDocument().addUndoableEditListener(undoableEditListener);
		undoManager.discardAllEdits();
		updateButtons();
	}
	
	/**
	 * Pushes the whole editor text into the model on every change; the editing flag wraps the call
	 * so that stateChanged skips any event it causes.
	 */
	private void sourceChanged() {
		editing = true;
		editorPane.getModel().setSourceCode(edtSource.getText());
		editing = false;
	}
	
	/**
	 * Returns true and shows a success message when the model's check passes; a MetadataException
	 * is shown in an error dialog and gives false.
	 */
	private boolean checkFile() {
		try {
			editorPane.getModel().checkSource();
			Services.getDialogService().showInformationDialog(this, Strings.getString(getClass(), "message.syntaxCheckPassed"));
			return true;
		}catch (MetadataException ex) {
			Services.getDialogService().showErrorDialog(this, Strings.getString(getClass(), "message.syntaxCheckError"), ex);
			return false;
		}
	}
	
	private class SourceListener implements DocumentListener {

		public void changedUpdate(DocumentEvent e) {
			sourceChanged();
		}

		public void insertUpdate(DocumentEvent e) {
			sourceChanged();
		}

		public void removeUpdate(DocumentEvent e) {
			sourceChanged();
		}

	}

}
