/*
 * Shows one SQL file from disk in a syntax-highlighting text editor with a toolbar and undo
 * support, and tracks whether its text differs from what was last loaded or saved. The constructor
 * loads the file and wires the document and undo listeners, then builds the layout and toolbar.
 * Typing sets the changed flag and notifies registered change listeners. Saving writes the text
 * back and clears the flag, and reloads from disk happen only while the flag is clear. Commands
 * arrive as strings in performAction, which edits the text locally or hands file-level commands to
 * the project editor.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.ide.D;
import com.norsanor.io.FileUtilities;
import com.norsanor.io.TextFile;
import com.norsanor.tool.impl.ibo.action.ProviderUsingActionList;
import com.norsanor.ui.action.ActionList;
import com.norsanor.ui.action.ActionTarget;
import com.norsanor.ui.swing.editor.SyntaxEditorPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class SQLEditorPaneImpl
	extends JPanel
	implements EditorPane, ActionTarget, ChangeListener, SQLEditorPane, EditorPaneContainer {
	
	private static final long serialVersionUID = -6097702594024122122L;
	private JToolBar toolBar;
	private String fileName;
	private TextFile tf;
	private IBOProjectEditor m_projectEditor;
	private ActionList actionList;
	/**
	 * Clipboard and undo actions, copied to the editor and placed on the toolbar after the save
	 * and run buttons.
	 */
	private Action[] actions;
	
	/**
	 * Toolbar buttons keyed by their action's command key.
	 */
	private Map actionButtonList = new HashMap();
	private BorderLayout theLayout = new BorderLayout();            
    private JScrollPane scrSource = new JScrollPane();
    private SyntaxEditorPane edtSource = null;
    /**
     * True once the text was edited after the last load or save; read by isChanged and canClose
     * and cleared by saveFile.
     */
    private boolean needUpdate = false;
    private SourceListener sourceListener = new SourceListener();
    /**
     * Records each edit in undoManager and refreshes the undo and redo actions; it is attached
     * only after the initial load, so loading is not undoable.
     */
    private UndoableEditListener undoableEditListener = new UndoableEditListener() {
		public void undoableEditHappened(UndoableEditEvent e) {
			SQLEditorPaneImpl.this.undoManager.addEdit(e.getEdit());
			SQLEditorPaneImpl.this.updateButtons();
		}
	};
    private UndoManager undoManager = new UndoManager();
	private EventListenerList eventListeners;
   
	public SQLEditorPaneImpl(IBOProjectEditor projectEditor, String completeFileName) {
		super();
		
		m_projectEditor = projectEditor;		
		eventListeners = new EventListenerList();
		fileName = completeFileName;
		tf = new TextFile(fileName);		
		try {
			actionList = new ProviderUsingActionList("com/norsanor/ibo/ide/editor/resources/actions", this);
			actions = new Action[]{
				actionList.getAction("copy"),
				actionList.getAction("paste"),
				actionList.getAction("cut"),
				actionList.getAction("undo"),
				actionList.getAction("redo"),
			};
			edtSource = new SyntaxEditorPane();
			edtSource.getDocument().addDocumentListener(sourceListener);
			tf.load();
			edtSource.setText(tf.getContent());
			ActionList.copyActionsToComponent(actions, edtSource);
			// Reloads the text with both listeners detached and attaches the undo listener for the
			// first time.
			performUpdateContent();
			// Nothing can be undone yet, so both actions start disabled.
			actionList.getAction("undo").setEnabled(false);
			actionList.getAction("redo").setEnabled(false);
			jbInit();
	    	// Clears the changed mark left by the earlier setText, which ran while sourceListener
	    	// was attached.
	    	needUpdate = false;
			
		}catch (Exception e) {
			e.printStackTrace();
			// Any setup failure aborts construction instead of leaving a half-built pane.
			throw new RuntimeException(e);
		}          
	}

	/**
	 * The button does not request keyboard focus when clicked, so the caret and selection stay in
	 * the editor for copy, cut and paste.
	 */
	private void addToolBarAction(Action action) {
		JButton btn = toolBar.add(action);
		btn.setRequestFocusEnabled(false);
		actionButtonList.put(action.getValue(Action.ACTION_COMMAND_KEY), btn);
	}
	
	/**
	 * Reloads from disk only when the text was not edited since the last load or save, so unsaved
	 * edits are kept.
	 */
	public void updateContent() {
		if (!needUpdate) {
			performUpdateContent();
		}
	}

	public Action[] getActions() {
		return actions;
	}

	public void stateChanged(ChangeEvent e) {
		
	}

	/**
	 * Returns true when the command is handled here, the project editor's result for close, save
	 * and run, and false for any other command.
	 */
	public boolean performAction(String command) {
		if (command.equals("copy")) {
			edtSource.copy();
			return true; 
		}else if (command.equals("paste")) {
			edtSource.paste(); 
			return true; 
		}else if (command.equals("cut")) {
			edtSource.cut(); 
			return true; 
		}else if (command.equals("undo")) {
			// With nothing to undo the exception is only logged, and only when IDE debugging is
			// on; the actions are refreshed either way.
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
		}else if (command.equals("closeFile")) {
			return getProjectEditor().closeCurrentFile();
		}else if (command.equals("saveFile")) {
			return getProjectEditor().saveCurrentFile();
		}else if (command.equals("runSQLFile")) {
			// Runs the file as stored on disk.
			return getProjectEditor().runSQLFile(getFileName());
		}	
		return false;
	}

	public IBOProjectEditor getProjectEditor() {
		return m_projectEditor;
	}

	private void jbInit() throws Exception {
		setLayout(theLayout);		
		add(scrSource, BorderLayout.CENTER);
        scrSource.getViewport().add(edtSource, null);
		createToolBar();
		updateToolBar();
	}

	private void createToolBar()
	{
	    toolBar = new JToolBar();
	    toolBar.setFloatable(false);
	    toolBar.setOrientation(SwingConstants.HORIZONTAL);
	    toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
	    add(toolBar, BorderLayout.NORTH);			
	}
	
	/**
	 * Sets the undo and redo tooltips to the presentation names of the next step and enables each
	 * action only when that step is possible.
	 */
	private void updateButtons() {
		actionList.getAction("undo").putValue(Action.SHORT_DESCRIPTION, undoManager.getUndoPresentationName());
		actionList.getAction("redo").putValue(Action.SHORT_DESCRIPTION, undoManager.getRedoPresentationName());
		actionList.getAction("undo").setEnabled(undoManager.canUndo());
		actionList.getAction("redo").setEnabled(undoManager.canRedo());
	}

	/**
	 * Detaches both listeners while replacing the text, so a reload neither marks the pane changed
	 * nor becomes an undoable edit; the undo history itself is left as it was.
	 */
	private void performUpdateContent() {
		edtSource.getDocument().removeDocumentListener(sourceListener);
		edtSource.getDocument().removeUndoableEditListener(undoableEditListener);
		edtSource.setText(FileUtilities.loadTextFile(getFileName()));
		edtSource.setFont(new Font("monospaced", Font.PLAIN, 12));
		edtSource.getDocument().addDocumentListener(sourceListener);
		edtSource.getDocument().addUndoableEditListener(undoableEditListener);
	}
	
	/**
	 * Called for every insert, remove or attribute change in the document.
	 */
	private void sourceChanged() {
		needUpdate = true;
		fireStateChanged();
	}
	
	public String getFileName() {
		return fileName;
	}

	/**
	 * Only the last path element is used, e.g. "/work/db/init.sql" gives "init.sql"; the tooltip
	 * shows the full path.
	 */
	public String getContainerCaption() {
		return new File(getFileName()).getName();
	}

	public String getContainerToolTip() {
		return fileName;
	}

	public Component getComponent() {
		return this;
	}

	public boolean isChanged() {
		return needUpdate;
	}

	/**
	 * A pane with unsaved edits refuses to close.
	 */
	public boolean canClose() {
		return !needUpdate;
	}

	public void addChangeListener(ChangeListener l) {
		eventListeners.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		eventListeners.remove(ChangeListener.class, l);
	}

	protected void fireStateChanged() {
		// Guaranteed to return a non-null array
		Object[] listeners = eventListeners.getListeners(ChangeListener.class);

		// Builds the event only when someone listens, and hands the same event, with this pane as
		// source, to each listener.
		if (listeners.length != 0) {
			ChangeEvent e = new ChangeEvent(this);
			for (int i = 0; i < listeners.length; i++)
				((ChangeListener) listeners[i]).stateChanged(e);
		}
	}

	/**
	 * Copies the editor text into the text file and stores it; on an IOException the error is
	 * logged, the changed flag stays set and false is returned.
	 */
	public boolean saveFile() {
		tf.setContent(edtSource.getText());
		try {
			tf.store();
		} catch (IOException e) {
			com.norsanor.tool.impl.ibo.D.error(com.norsanor.tool.impl.ibo.D.IBO_TOOL, "Error while storing SQL file.", e);
			return false;
		}
		needUpdate = false;
		fireStateChanged();
		return true;
	}

	/**
	 * Rebuilds the toolbar from scratch: save and run buttons, a separator, then each edit action,
	 * with any null entry becoming a separator. removeAll keeps repeat calls from duplicating
	 * buttons.
	 */
	private void updateToolBar() {
		toolBar.removeAll();
		addToolBarAction("saveFile");
		addToolBarAction("runSQLFile");		
		Action[] actions = getActions();
		if (actions != null && actions.length != 0) {
			toolBar.addSeparator();		
			for (int i = 0; i < actions.length; i++) {
				if (actions[i] != null) {
					addToolBarAction(actions[i]);
				}else {
					toolBar.addSeparator();
				}
			}
		}
		toolBar.revalidate();
		toolBar.repaint();		
	}
	
	private void addToolBarAction(String command) {
		addToolBarAction(actionList.getAction(command));
	}
	
	/**
	 * Funnels every kind of document change into sourceChanged.
	 */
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
