/*
 * Hosts one metadata file in two tabs, a design view and a source view, which share the
 * MetadataModel given to the constructor, with a toolbar above them. Toolbar actions come from an
 * action list loaded from a resource path with this pane as the action target, and performAction
 * forwards closeFile and saveFile to the project editor. Each tab switch rebuilds the toolbar from
 * the selected tab's own actions and asks that tab to refresh its content. Closing and saving
 * depend on the model's changed flag, and saving may also add the file's directory to the
 * project's search path.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.ide.project.IBOProject;
import com.norsanor.ibo.ide.services.Services;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.tool.impl.ibo.action.ProviderUsingActionList;
import com.norsanor.ui.action.ActionList;
import com.norsanor.ui.action.ActionTarget;
import com.norsanor.ui.swing.InteractiveJTabbedPane;
import com.norsanor.util.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class represents main editor pane that is shown on one of tabs
 * in the editor pane.
 * 
 * <p>Main function of this class is to translate GUI actions to appropriate
 * methods of editor.
 */
public class MetadataEditorPane extends JPanel
    implements ChangeListener, ActionTarget, EditorPaneContainer {
    
	private static final long serialVersionUID = -7341536620320723082L;
	
	/**
	 * Owning project editor; close, save and refresh requests are forwarded to it.
	 */
	private IBOProjectEditor projectEditor;
    /**
     * Shared by both tabs; its changed flag drives canClose, saveFile and isChanged.
     */
    private MetadataModel metadataModel;
    private ActionList actionList;
    private JToolBar toolBar;

    public MetadataEditorPane() {
        this(null, null);
    }
    
    public MetadataEditorPane(IBOProjectEditor projectEditor, MetadataModel metadataModel) {
        try {
            this.projectEditor = projectEditor;
            this.metadataModel = metadataModel;
            // jbInit must run before tabs are added, because it installs the layout and places
            // tabPanes in the centre.
            jbInit();
            designPane = new DesignEditorPane(this);
            sourcePane = new SourceEditorPane(this);
            tabPanes.add(designPane, Strings.getString(getClass(), "designPane.title"));
            tabPanes.add(sourcePane, Strings.getString(getClass(), "sourcePane.title"));
            // The listener sits on the tab model, not on the tabbed pane; stateChanged compares
            // the event source with this model.
            tabPanes.getModel().addChangeListener(this);
            // The action list must exist before the toolbar is built, because updateToolBar looks
            // up the saveFile action in it.
            actionList = new ProviderUsingActionList("com/norsanor/ibo/ide/editor/resources/actions", this);
            createToolBar();
            // The change listener was registered only after the tabs were added, so this explicit
            // call builds the toolbar for the initially selected first tab.
            updateToolBar();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public MetadataModel getModel() {
        return metadataModel;
    }
    
    public IBOProjectEditor getProjectEditor() {
        return projectEditor;
    }
    
    public IBOProject getProject() {
        return (IBOProject)projectEditor.getProject();
    }
    
	/**
	 * The toolbar is rebuilt before the newly selected pane refreshes its content.
	 */
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() == tabPanes.getModel()) {
            updateToolBar();
            updateCurrentEditorPane();
        }
       }

	/**
	 * Commands other than closeFile and saveFile return false, telling the caller they were not
	 * handled here.
	 */
	public boolean performAction(String command) {
		if (command.equals("closeFile")) {
			return getProjectEditor().closeCurrentFile();
		}
		else if (command.equals("saveFile")) {
			return getProjectEditor().saveCurrentFile();
		}
		else {
			return false;
		}
	}
	
	/**
	 * Example: with unsaved changes, Yes closes only if saveFile succeeds, Cancel keeps the pane
	 * open, and any other answer, such as No, closes without saving.
	 */
	public boolean canClose() {
		if(metadataModel.isChanged()) {
			String msg = Strings.getString(getClass(), "messages.saveFileQuery");
			// The file's short name fills argument {0} of the message pattern.
			msg = MessageFormat.format(msg, new Object[] {metadataModel.getFile().getName()});
			int res = Services.getDialogService().showConfirmDialog(this, msg);
			switch(res) {
				case DialogServiceProvider.RESULT_CANCEL:
					return false;
				case DialogServiceProvider.RESULT_YES:
					return saveFile();
				default:
					return true;
			}
		}
		else {
			return true;
		}
	}

	/**
	 * Returns true also when nothing was changed; it returns false only when storing throws, after
	 * showing an error dialog.
	 */
	public boolean saveFile() {
        try {
            if(metadataModel.isChanged()) {
                // MetadataModel.store(String) returns true only when it had to create the file's
                // parent directories, so the search path check below runs only in that case.
                if(metadataModel.store(metadataModel.getFile().getPath())) {
                    File[] searchPath = ((IBOProject)projectEditor.getProject()).getSearchPath();
                    boolean addPathToSearchPath = true;
                    // File.equals compares abstract pathnames, so two different spellings of the
                    // same directory count as different entries.
                    for(int i = 0; i < searchPath.length; i++) {
                        if(searchPath[i].equals(metadataModel.getFile().getParentFile())) {
                            addPathToSearchPath = false;
                        }
                    }
                    if(addPathToSearchPath) {
                        // Example: a three-entry search path becomes four entries with the file's
                        // directory appended last, followed by a project refresh.
                        File[] newSearchPath = new File[searchPath.length + 1];
                        System.arraycopy(searchPath, 0, newSearchPath, 0, searchPath.length);
                        newSearchPath[searchPath.length] = new File(metadataModel.getFile().getParent());
                        ((IBOProject)projectEditor.getProject()).setSearchPath(newSearchPath);
                        projectEditor.performAction("refreshProject");
                    }
                }
            }
            return true;
        }
        catch(Exception ex) {
            String msg = Strings.getString(getClass(), "messages.saveFileError");
            msg = MessageFormat.format(msg, new Object[] {metadataModel.getFile().getName()});
            Services.getDialogService().showErrorDialog(this, msg, ex);
            return false;
        }
    }

    /**
     * Maps action command strings to toolbar buttons for lowerButtonForAction; the map is not
     * cleared when the toolbar is rebuilt, so a later button for the same command replaces the
     * earlier entry.
     */
    private Map actionButtonList = new HashMap();
	private SourceEditorPane sourcePane;
	private DesignEditorPane designPane;
	private BorderLayout mainLayout = new BorderLayout();
	private JTabbedPane tabPanes = new InteractiveJTabbedPane();
	
	private void jbInit() throws Exception {
		this.setLayout(mainLayout);
		tabPanes.setTabPlacement(JTabbedPane.TOP);
		this.add(tabPanes, BorderLayout.CENTER);
	}
	
	private void addToolBarAction(String command) {
	    addToolBarAction(actionList.getAction(command));
	}

	private void addToolBarAction(Action action) {
	    // JToolBar.add(Action) creates and returns the button; disabling focus requests keeps a
	    // mouse click from moving focus into the toolbar.
	    JButton btn = toolBar.add(action);
	    btn.setRequestFocusEnabled(false);
	    actionButtonList.put(action.getValue(Action.ACTION_COMMAND_KEY), btn);
	}
	
	private void createToolBar() {
	    toolBar = new JToolBar();
	    toolBar.setFloatable(false);
	    toolBar.setOrientation(SwingConstants.HORIZONTAL);
	    // Asks look and feels that honour this client property to draw rollover-style buttons.
	    toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
	    this.add(toolBar, BorderLayout.NORTH);
	}
	
	private void updateToolBar() {
	    // Rebuilt from scratch each time: the save button always comes first, then a separator and
	    // the selected tab's actions, where a null entry in its array becomes another separator.
	    toolBar.removeAll();
	    addToolBarAction("saveFile");
	    // add editor page specific actions
	    Component selected = tabPanes.getSelectedComponent();
	    if(selected instanceof EditorPane) {
	        EditorPane editorPane = (EditorPane)selected;
	        Action[] actions = editorPane.getActions();
            if(actions != null && actions.length != 0) {
                toolBar.addSeparator();
                for(int i = 0; i < actions.length; i++) {
                    if(actions[i] != null) {
                        addToolBarAction(actions[i]);
                    }
                    else {
                        toolBar.addSeparator();
                    }
                }
            }
	    }
	    toolBar.revalidate();
	    toolBar.repaint();
        if(selected instanceof DesignEditorPane) {
            ((DesignEditorPane)selected).layoutEditorPaneButtons();
        }
	}
	
	private void updateCurrentEditorPane() {
	    Component selected = tabPanes.getSelectedComponent();
	    if(selected instanceof EditorPane) {
	        EditorPane editorPane = (EditorPane)selected;
	        editorPane.updateContent();
	    }
	}

	/**
	 * Per-command border caches: the button's border from before its first lowering, and one
	 * lowered bevel border reused on later calls.
	 */
	private Map originalBorders = new HashMap();
	private Map loweredBorders = new HashMap();
	
	/**
	 * With lower true the cached lowered bevel is applied, remembering the button's current border
	 * the first time; with lower false the remembered border is put back. Commands without a
	 * toolbar button are ignored.
	 */
	public void lowerButtonForAction(String command, boolean lower) {
	    JButton btn = (JButton)actionButtonList.get(command);
	    if(btn != null) {
	        if(lower) {
	            Border border = (Border)originalBorders.get(command);
	            if(border == null) {
	                originalBorders.put(command, btn.getBorder());
	            }
	            border = (Border)loweredBorders.get(command);
	            if(border == null) {
		            border = BorderFactory.createLoweredBevelBorder();
		            loweredBorders.put(command, border);
	            }
	            btn.setBorder(border);
	        }
	        else {
	            Border border = (Border)originalBorders.get(command);
	            if(border == null) {
	                border = btn.getBorder(); 
	                originalBorders.put(command, btn.getBorder());
	            }
                btn.setBorder(border);
	        }
	    }
	}

	/**
	 * Caption and tooltip use the edited file's short name and absolute path.
	 */
	public String getContainerCaption() {
        return getModel().getFile().getName();
	}

	public String getContainerToolTip() {
        return getModel().getFile().getAbsolutePath();
	}

    public Component getComponent() {
        return this;
    }
    
    public boolean isChanged() {
        return getModel().isChanged();
    }
	
    /**
     * Listeners are registered on the model itself, so they are notified on every setChanged call,
     * including the reset to unchanged after a save.
     */
    public void removeChangeListener(ChangeListener changeListener) {
        getModel().removeChangeListener(changeListener);
    }
    
    public void addChangeListener(ChangeListener changeListener) {
        getModel().addChangeListener(changeListener);
    }
}
