/*
 * Lets the user pick a directory from a file system tree, optionally with a text field for typing
 * a path. Every showDialog overload ends in one that builds an OK/Cancel BasicDialog, preselects
 * the given folder or the last folder kept by the runtime information provider, and after OK
 * returns the typed or selected directory and stores its path back there. A FileSystemTreeModel
 * feeds a single-selection JTree; each selection change updates the buttons, fires a state change
 * and copies the path into the text field.
 */
package com.norsanor.ui.swing.dialog.common;

import com.norsanor.dev.InvokeUtils;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.runtime.RuntimeInformationProvider;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.UIResources;
import com.norsanor.ui.swing.FileSystemTreeModel;
import com.norsanor.ui.swing.FileTreeCellEditor;
import com.norsanor.ui.swing.FileTreeCellRenderer;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class FolderChooserPane extends DefaultDialogPane implements TreeSelectionListener{

    private static final long serialVersionUID = 1570920856536910588L;
    
    /**
     * Chosen at construction; decides whether the path text field is laid out and whether OK reads
     * the text field instead of the tree selection.
     */
    private boolean showEditableFolderLocation = true;
    /**
     * Platform view shared by the tree model and by the reflective isFileSystem checks in
     * enableButtons and performAction.
     */
    private FileSystemView fileSystemView;
    private FileSystemTreeModel folderModel;
    /**
     * The same renderer instance is given to both the tree and its cell editor.
     */
    private FileTreeCellRenderer treRenderer;
    
    public boolean isShowingEditableFolderLocation()
    {
        return showEditableFolderLocation;
    }
    
    /**
     * Shows the folder chooser dialog.
     * 
     * @param parentComponent Parent component of the dialog.
     * @return Chosen folder or <code>null</code>.
     */
    public static File showDialog(Component parentComponent) {
        // No starting folder: this ends in the title overload, so the chooser opens at the last
        // remembered folder with the path field shown.
        return showDialog(parentComponent, (File)null);
    }
    
    public static File showDialog(Component parentComponent, boolean showEditableFolderLocation) {
        // The null here matches the (Component, File, boolean) overload, meaning no starting
        // folder.
        return showDialog(parentComponent, null, showEditableFolderLocation);
    }
    
    /**
     * Shows the folder chooser dialog.
     * 
     * @param parentComponent Parent component of the dialog.
     * @param currentFolder Initially selected folder.
     * @return Chosen folder or <code>null</code>.
     */
    public static File showDialog(Component parentComponent, File currentFolder)
    {
        // Goes through the (Component, String, File) overload, which passes true, so the editable
        // path field is always shown.
        return showDialog(parentComponent, null, currentFolder);
    }
    
    public static File showDialog(Component parentComponent, File currentFolder, boolean showEditableFolderLocation)
    {
        return showDialog(parentComponent, null, currentFolder, showEditableFolderLocation);
    }
    
    /**
     * Shows the folder chooser dialog.
     * 
     * @param parentComponent Parent component of the dialog.
     * @param title Dialog title.
     * @param currentFolder Initially selected folder.
     * @param showEditableFolderLocation <code>true</code> to show the editable path field.
     * @return Chosen folder or <code>null</code>.
     */
    public static File showDialog(Component parentComponent, String title, File currentFolder, boolean showEditableFolderLocation) {
        if (title == null) {
            title = UIResources.getString("folderChooser.title");
        }
        
        BasicDialog dlg = BasicDialog.create(
          parentComponent, 
          title, 
          BasicDialog.MODE_OK_CANCEL
        );
        
        FolderChooserPane chooserPane = new FolderChooserPane(showEditableFolderLocation);
        
        dlg.setUserPane(chooserPane);
        
        dlg.showAction("help", false);
        
        // Auto-pack is turned off so the explicit 400 by 350 size set next is kept.
        dlg.setAutoPack(false);
        dlg.setSize(400, 350);
        
        // A null folder and a folder with an empty path both start at the last folder stored by
        // the runtime information provider; any other folder is selected directly.
        if (currentFolder != null) {
            if(currentFolder.getPath().equals("")){
                // Start at the last selected folder remembered by the runtime information provider.
            	RuntimeInformationProvider provider = null;
                // If the provider lookup fails, the error is printed and the dialog still opens
                // with nothing preselected.
                try {
                    provider = (RuntimeInformationProvider) ProviderManagerFactory.getProviderManager().getProvider("runtimeinformationprovider");
                    String lastFolder = provider.getLastSelectedFolder();
                    chooserPane.setSelectedFolder(new File(lastFolder));
                } catch (ProviderException e1) {
                    e1.printStackTrace();
                }
            }else{
                chooserPane.setSelectedFolder(currentFolder);
            }
        } else {
            RuntimeInformationProvider provider = null;

            try {
                provider = (RuntimeInformationProvider) ProviderManagerFactory.getProviderManager().getProvider("runtimeinformationprovider");
                String lastFolder = provider.getLastSelectedFolder();
                chooserPane.setSelectedFolder(new File(lastFolder));
            } catch (ProviderException e1) {
                e1.printStackTrace();
            }
        }
        
        // After OK the result comes from the text field when it is shown, otherwise from the tree;
        // Cancel returns null and stores nothing.
        if (dlg.showModal() == BasicDialog.RESULT_OK) {
            if (chooserPane.isShowingEditableFolderLocation()){
                // Null when the typed text does not name an existing directory; such a null is
                // returned but not remembered.
                File result = chooserPane.getEditablePathTextFieldFile();
                try {
                    // Only a non-null result with a non-empty path is saved as the last selected
                    // folder; a provider failure is printed and the result is still returned.
                    if(result != null && !result.getPath().equals(""))
                    {
                        RuntimeInformationProvider provider = (RuntimeInformationProvider) ProviderManagerFactory.getProviderManager().getProvider("runtimeinformationprovider");
                        provider.setLastSelectedFolder(result.getPath());
                    }
                } catch (ProviderException e) {
                    e.printStackTrace();
                }
                return result;
            }else{
                // Null when the tree selection is not a directory.
                File result = chooserPane.getSelectedFolder();
                try {
                    if(result != null && !result.getPath().equals(""))
                    {
                        RuntimeInformationProvider provider = (RuntimeInformationProvider) ProviderManagerFactory.getProviderManager().getProvider("runtimeinformationprovider");
                        provider.setLastSelectedFolder(result.getPath());
                    }
                } catch (ProviderException e) {
                    e.printStackTrace();
                }
                return result;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Shows the folder chooser dialog with the editable path field.
     * 
     * @param parentComponent Parent component of the dialog.
     * @param title Dialog title.
     * @param currentFolder Initially selected folder.
     * @return Chosen folder or <code>null</code>.
     */
    public static File showDialog(Component parentComponent, String title, File currentFolder) {
        // Passes true, so this overload always shows the editable path field.
        return showDialog(parentComponent, title, currentFolder, true);
    }

    /**
     * Creates a folder chooser pane.
     * 
     * @param showEditableFolderLocationParameter <code>true</code> to show the editable path field.
     */
    public FolderChooserPane(boolean showEditableFolderLocationParameter) {
        try {
            // Set before jbInit so the layout and later reads of the flag agree.
            showEditableFolderLocation = showEditableFolderLocationParameter;
            jbInit(showEditableFolderLocation);
            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            
            fileSystemView = FileSystemView.getFileSystemView();
            folderModel = new FileSystemTreeModel(fileSystemView);
            // Replaces the sample model that new JTree() starts with by one built on the file
            // system view.
            treFolders.setModel(folderModel);
            
            treRenderer = new FileTreeCellRenderer();
            FileTreeCellEditor editor = new FileTreeCellEditor(treFolders, treRenderer);
            treFolders.setCellRenderer(treRenderer);
            treFolders.setCellEditor(editor);
            // Single selection keeps getSelectedFolder and the toolbar actions working on exactly
            // one path.
            treFolders.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            
            // Keeps button states and the pane's change listeners in step with the selection; the
            // pane itself is registered next to copy the path into the text field.
            treFolders.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e) {
                    enableButtons();
                    fireStateChanged();
                }
            });
            treFolders.getSelectionModel().addTreeSelectionListener(this);
            
            if (showEditableFolderLocation){
                // The rollover client property is set only when the path field is shown.
                toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
            }
            
            
            btnHome.setToolTipText(UIResources.getString("folderChooserPane.btnHome.toolTip"));
            // Text is cleared so only the icon and tooltip identify the button.
            btnHome.setText(null);
            // The icon is loaded relative to this class.
            btnHome.setIcon(ImageLoader.getImage(
              UIResources.getString("folderChooserPane.btnHome.icon"),
              FolderChooserPane.class)
            );
            
            btnNewFolder.setToolTipText(UIResources.getString("folderChooserPane.btnNewFolder.toolTip"));
            btnNewFolder.setText(null);
            btnNewFolder.setIcon(ImageLoader.getImage(
              UIResources.getString("folderChooserPane.btnNewFolder.icon"),
              FolderChooserPane.class));
            
            btnRename.setToolTipText(UIResources.getString("folderChooserPane.btnRename.toolTip"));
            btnRename.setText(null);
            btnRename.setIcon(ImageLoader.getImage(
              UIResources.getString("folderChooserPane.btnRename.icon"),
              FolderChooserPane.class));
            
            btnDelete.setToolTipText(UIResources.getString("folderChooserPane.btnDelete.toolTip"));
            btnDelete.setText(null);
            btnDelete.setIcon(ImageLoader.getImage(
              UIResources.getString("folderChooserPane.btnDelete.icon"),
              FolderChooserPane.class));
            
            btnRefresh.setToolTipText(UIResources.getString("folderChooserPane.btnRefresh.toolTip"));
            btnRefresh.setText(null);
            btnRefresh.setIcon(ImageLoader.getImage(
              UIResources.getString("folderChooserPane.btnRefresh.icon"),
              FolderChooserPane.class));
            
            btnSort.setToolTipText(UIResources.getString("sortTreeEntries.shortDescription"));
            btnSort.setText(null);
            
            // alphaSortIsEnabled is already true here because field initializers run before the
            // constructor body, even though the field is declared further down.
            if(alphaSortIsEnabled)
            {
            	btnSort.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/alpha_mode_enabled.gif"));
            }else{
            	btnSort.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/alpha_mode_disabled.gif"));
            }
            
            // Sets the initial enabled state while nothing is selected yet.
            enableButtons();
        } catch (Exception e) {
            // Construction errors are only printed, leaving a partly set up pane.
            e.printStackTrace();
        }
    }
    
    public FolderChooserPane()
    {
        this(true);
    }
    
    /**
     * Set selectedFolder.
     * 
     * @param folder Folder to select.
     */
    public void setSelectedFolder(File folder) {
        // Setting the selection notifies the selection listeners, so the buttons and the path
        // field update as well.
        TreePath path = folderModel.getTreePath(folder);
        treFolders.setSelectionPath(path);
        treFolders.scrollPathToVisible(path);
    }
    
    /**
     * Get the folder typed into the editable path field.
     * 
     * @return The typed folder, or <code>null</code> if it is not a directory.
     */
    public File getEditablePathTextFieldFile() {
        // The typed text is used as is; a missing path or a plain file gives null.
        File file = new File(this.txtFieldEditablePath.getText());
        if (file.isDirectory()){
            return file;
        } else {
            return null;
        }
    }
    
    /**
     * Get selectedFolder.
     * 
     * @return The selected folder, or <code>null</code> if no directory is selected.
     */
    public File getSelectedFolder() {
        TreePath path = treFolders.getSelectionPath();
        // The last path component is cast to File only when the model reports the selected path as
        // a directory.
        if (folderModel.isDirectory(path)) {
            return (File)path.getLastPathComponent();
        } else {
            return null;
        }
    }
    
    public boolean performAction(ActionEvent e) {
        // Only the ok command is handled; every other command returns false.
        if (e.getActionCommand().equals("ok")) {
            File folder = null;
            if (!showEditableFolderLocation){
                folder = this.getSelectedFolder();
            } else {
                // In the editable case the raw typed text is used, whether or not it names a
                // directory.
                folder = new File(this.txtFieldEditablePath.getText());
            }
            if(folder != null){
                // Calls FileSystemView.isFileSystem through InvokeUtils by reflection, with
                // Boolean.TRUE passed as the last argument.
                boolean isFileSystem = (Boolean)InvokeUtils.invoke(fileSystemView, "isFileSystem", new Class[] {File.class}, new Object[] {folder}, Boolean.TRUE);
                
                // Returns true when the folder is not an existing directory or is not a real file
                // system entry; a usable directory gives false. A null folder from the tree also
                // gives true.
                return !folder.isDirectory() || !isFileSystem;
            }else{
                return true;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Created by field initializers before the constructor body runs, so jbInit can lay them out.
     */
    private JScrollPane scrFolders = new JScrollPane();
    private JTree treFolders = new JTree();
    private JToolBar toolBar = new JToolBar();
    private JButton btnHome = new JButton();
    private JButton btnNewFolder = new JButton();
    private JButton btnRename = new JButton();
    private JButton btnDelete = new JButton();
    private JButton btnRefresh = new JButton();
    private JButton btnSort = new JButton();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JTextField txtFieldEditablePath = new JTextField();
    
    /**
     * Builds the component layout.
     */
    private void jbInit(boolean showEditableFolderLocation) throws Exception {
        this.setLayout(borderLayout1);
        // The tree is editable so new-folder naming and rename can use in-place editing; the
        // hidden root with handles shows top-level entries as roots.
        treFolders.setEditable(true);
        treFolders.setRootVisible(false);
        treFolders.setShowsRootHandles(true);
        btnHome.setText("[Home]");
        btnHome.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnHome_actionPerformed(e);
            }
        });
        btnNewFolder.setText("[New Folder]");
        btnNewFolder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnNewFolder_actionPerformed(e);
            }
        });
        btnRename.setText("[Rename]");
        btnRename.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnRename_actionPerformed(e);
            }
        });
        btnDelete.setText("[Delete...]");
        btnDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnDelete_actionPerformed(e);
            }
        });
        btnRefresh.setText("[Refresh]");
        btnRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnRefresh_actionPerformed(e);
            }
        });
        btnSort.setText("[Sort A-Z]");
        btnSort.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnSort_actionPerformed(e);
            }
        });
        toolBar.setRequestFocusEnabled(false);
        toolBar.setFloatable(false);
        this.add(scrFolders, BorderLayout.CENTER);
        scrFolders.getViewport().add(treFolders, null);
        if(showEditableFolderLocation){
            // The path field is added only when it is requested; otherwise it exists but is never
            // shown.
            this.add(txtFieldEditablePath, BorderLayout.SOUTH);
        }
        this.add(toolBar, BorderLayout.NORTH);
        toolBar.add(btnHome, null);
        toolBar.add(btnNewFolder, null);
        toolBar.add(btnRename, null);
        toolBar.add(btnDelete, null);
        toolBar.add(btnRefresh, null);
        toolBar.add(btnSort, null);
    }
    
    /**
     * Enables the new folder, rename and delete buttons for the current selection.
     */
    private void enableButtons() {
        // With no selection folder is null; then, or when isFileSystem is false for a virtual
        // folder, new folder, rename and delete are all disabled.
        File folder = this.getSelectedFolder();
        // Only file system folders can be modified.
        boolean isFileSystem = (Boolean)InvokeUtils.invoke(fileSystemView, "isFileSystem", new Class[] {File.class}, new Object[] {folder}, Boolean.TRUE);
        
        boolean folderSelected = (folder != null) && isFileSystem;
        this.btnNewFolder.setEnabled(folderSelected);
        this.btnRename.setEnabled(folderSelected);
        this.btnDelete.setEnabled(folderSelected);
    }
    
    /**
     * Selects the user's home folder.
     * 
     * @param e Action event.
     */
    private void btnHome_actionPerformed(ActionEvent e) {
        // Selects the home directory taken from the user.home property; unlike setSelectedFolder
        // it does not scroll to it.
        File home = new File(System.getProperty("user.home"));
        TreePath path = folderModel.getTreePath(home);
        treFolders.setSelectionPath(path);
    }
    
    /**
     * Creates a new folder below the selection and starts editing its name.
     * 
     * @param e Action event.
     */
    private void btnNewFolder_actionPerformed(ActionEvent e) {
        TreePath selPath = treFolders.getSelectionPath();
        // The button is enabled only while a file system folder is selected; a null result from
        // the model leaves the tree unchanged.
        File newFolder = folderModel.createNewFolder(selPath);
        
        if (newFolder != null) {
            // The new folder is appended as a child node of the selected path, selected and opened
            // in the editor for naming.
            TreePath path = selPath.pathByAddingChild(newFolder);
            treFolders.setSelectionPath(path);
            treFolders.startEditingAtPath(path);
        }
    }
    
    /**
     * Refreshes the tree and keeps the selection.
     * 
     * @param e Action event.
     */
    private void btnRefresh_actionPerformed(ActionEvent e) {
        // The selected folder is captured before the refresh and reselected afterwards.
        File folder = getSelectedFolder();
        folderModel.refresh();
        if (folder != null)
            setSelectedFolder(folder);
    }
    
    private void btnSort_actionPerformed(ActionEvent e) {
        sortTreeEntries();
    }
    
    /**
     * Starts editing the selected folder's name.
     * 
     * @param e Action event.
     */
    private void btnRename_actionPerformed(ActionEvent e) {
        // Renaming happens through the tree's cell editor on the selected path.
        treFolders.startEditingAtPath(treFolders.getSelectionPath());
    }
    
    /**
     * Deletes the selected folder after confirmation.
     * 
     * @param e Action event.
     */
    private void btnDelete_actionPerformed(ActionEvent e) {
        File folder = getSelectedFolder();
        if (folder != null) {
            // Only Yes deletes; No and Cancel do nothing.
            int res = JOptionPane.showConfirmDialog(this, UIResources.getString("folderChooserPane.deleteFolder.message"), UIResources.getString("folderChooserPane.deleteFolder.title"), JOptionPane.YES_NO_CANCEL_OPTION);
            if (res == JOptionPane.YES_OPTION) {
                // File.delete removes a directory only when it is empty, so a folder with contents
                // ends in the error message; on success only the parent's subtree is refreshed.
                if (folder.delete()) {
                    folderModel.refresh(folder.getParentFile());
                } else {
                    JOptionPane.showMessageDialog(this, UIResources.getString("folderChooserPane.deleteError.message"), UIResources.getString("folderChooserPane.deleteError.title"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
    
    /*
     * Show last selected folder on text field.
     * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
     */
    public void valueChanged(TreeSelectionEvent e) {
    	// Only a directory selection updates the field; clearing the selection leaves the last
    	// shown path in place.
    	if(this.getSelectedFolder() != null){
    		txtFieldEditablePath.setText(this.getSelectedFolder().getPath());
    	}
    }

    /**
     * Starts true and flips on each press of the sort button.
     */
    private boolean alphaSortIsEnabled = true;
    
    public void sortTreeEntries()
    {
        // Toggled before it is applied: the first press turns sorting off and shows the disabled
        // icon.
        alphaSortIsEnabled = !alphaSortIsEnabled;

        folderModel.setSorting(alphaSortIsEnabled);
        
        File folder = this.getSelectedFolder();

        // Refreshing makes the new order visible; the captured folder is selected again after it.
        folderModel.refresh();

        if (folder != null) {
            this.setSelectedFolder(folder);
        }
        
        if (alphaSortIsEnabled)
            btnSort.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/alpha_mode_enabled.gif"));
        else
            btnSort.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/alpha_mode_disabled.gif"));
    }
}
