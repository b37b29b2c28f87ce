/*
 * Swing panel that edits an ordered list of files and folders held in a FileListModel. Buttons
 * beside the list add a folder or several files after the current selection, edit, remove, clear,
 * and move a single entry up or down, and a double-click edits an entry as typed text. A private
 * listener reruns updateButtons on every selection or model change, so each button's enabled state
 * always follows the list contents, the selection and the two add flags. The last folder chosen is
 * kept in a field and also written to the runtime information provider, which the constructor
 * reads to seed that field.
 */
package com.norsanor.tool.impl.ibo.ui.swing;

import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.runtime.RuntimeInformationProvider;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.FileListCellRenderer;
import com.norsanor.ui.swing.FileListModel;
import com.norsanor.ui.swing.dialog.DialogServiceProviderImpl;
import com.norsanor.ui.swing.dialog.common.FolderChooserPane;
import com.norsanor.util.Strings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.VetoableChangeListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.filechooser.FileFilter;

public class PathListPane extends JPanel {
    private static final long serialVersionUID = 1228492319131393691L;
    private File m_lastSelectedFolder = null;
    
    
    public PathListPane() {
        super();
        try {
            // jbInit must run first: it lays out the components and wires the buttons that the
            // rest of the constructor configures.
            jbInit();
            
            //init last selected folder
            try {
                // Any failure reading the stored folder is only printed and leaves the field null,
                // so the file dialogs then open in their default directory.
                m_lastSelectedFolder = new File(((RuntimeInformationProvider)ProviderManagerFactory.getProviderManager().getProvider("runtimeinformationprovider")).getLastSelectedFolder());                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            
            
            // The model has to exist before updateButtons is called below, because updateButtons
            // reads its size.
            listModel = new FileListModel();
            lstEntries.setModel(listModel);
            lstEntries.setCellRenderer(new FileListCellRenderer(true));
            UpdateListener ul = new UpdateListener();
            lstEntries.addListSelectionListener(ul);
            listModel.addListDataListener(ul);

            addPathEnabled = true;
            addFileEnabled = true;
            
            updateButtons();

            // These localized texts replace the placeholder labels set in jbInit.
            btnAddPath.setText(Strings.getString(getClass(),"btnAddPath.text"));
            btnAddFile.setText(Strings.getString(getClass(),"btnAddFile.text"));
            btnRemove.setText(Strings.getString(getClass(),"btnRemove.text"));
            btnRemoveAll.setText(Strings.getString(getClass(),"btnRemoveAll.text"));
            btnEdit.setText(Strings.getString(getClass(),"btnEdit.text"));
            btnUp.setText(Strings.getString(getClass(),"btnUp.text"));
            btnDown.setText(Strings.getString(getClass(),"btnDown.text"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Callers are notified of every change to the list contents, including the reordering done by
     * the move buttons.
     */
    public void addListdataListener(ListDataListener l){
        listModel.addListDataListener(l);
    }
    
    public void removeListdataListener(ListDataListener l){
        listModel.removeListDataListener(l);
    }

    /**
     * Registers on the JList component itself, not on its model.
     */
    public void addVCHL(VetoableChangeListener cl){
        lstEntries.addVetoableChangeListener(cl);
    }
    
    /**
     * The whole list is replaced: it is cleared first, then the given files are appended in order.
     */
    public void setFiles(File [] files){
        listModel.clear();
        listModel.addFiles(files);        
        updateButtons();
    }
    public File[] getFiles(){
        return listModel.getFiles();
    }
    
    public int getFileCount(){
        return listModel.getSize();
    }
    
    public void clear(){
        listModel.clear();
    }
    
    /**
     * Dropping the cached chooser makes the next getFileChooser build a new one carrying these
     * filters.
     */
    public void setFileFilters(FileFilter [] filters){
        fileFilters = filters;
        fileChooser = null;
    }
    
    public void setAddPathEnabled(boolean value){
        addPathEnabled = value;
        updateButtons();
    }
    public boolean isAddPathEnabled(){
        return addPathEnabled;
    }
    
    public void setAddFileEnabled(boolean value){
        addFileEnabled = value;
        updateButtons();
    }
    public boolean isAddFileEnabled(){
        return addFileEnabled;
    }
    
    /**
     * Enabling turns every child component on and then lets updateButtons switch off any button
     * whose condition fails. Disabling switches all children off with no further checks.
     */
    public void setEnabled(boolean value){
        super.setEnabled(value);
        if(value){
            UIUtils.enableChildComponents(this,true);
            updateButtons();
        }else{
            UIUtils.enableChildComponents(this,false);
        }
    }
    
    private FileListModel listModel;
    private FileFilter [] fileFilters;
    /**
     * Created lazily and shared by the single-file and multi-file dialogs.
     */
    private JFileChooser fileChooser;
    private boolean addPathEnabled;
    private boolean addFileEnabled;
    private GridBagLayout mainLayout = new GridBagLayout();
    private JScrollPane scrEntries = new JScrollPane();
    private JList lstEntries = new JList();
    private JButton btnAddPath = new JButton();
    private JButton btnAddFile = new JButton();
    private JButton btnRemove = new JButton();
    private JButton btnRemoveAll = new JButton();
    private JButton btnEdit = new JButton();
    private JButton btnUp = new JButton();
    private JButton btnDown = new JButton();
    /**
     * Empty filler in button row 5 with vertical weight 1: it takes up the spare height, so the
     * move buttons sit at the bottom of the panel.
     */
    private JLabel lblDummy = new JLabel();
    
    /**
     * Builds the layout. The list spans rows 0 to 7 of column 0 and takes all extra space. Column
     * 1 holds Add Path (row 0), Add File (1), Edit (2), Remove (3), Remove All (4), the filler
     * (5), Move Up (6) and Move Down (7). The button texts set here are placeholders.
     */
    private void jbInit() throws Exception {
        this.setLayout(mainLayout);
        btnAddPath.setText("Add Path...");
        btnAddPath.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnAddPath_actionPerformed(e);
            }
        });
        btnAddFile.setText("[Add File]");
        btnAddFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnAddFile_actionPerformed(e);
            }
        });
        btnRemove.setText("[Remove]");
        btnRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnRemove_actionPerformed(e);
            }
        });
        btnRemoveAll.setText("[Remove All]");
        btnRemoveAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnRemoveAll_actionPerformed(e);
            }
        });
        btnEdit.setText("[Edit]");
        btnEdit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnEdit_actionPerformed(e);
            }
        });
        btnUp.setText("[Move Up]");
        btnUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnUp_actionPerformed(e);
            }
        });
        btnDown.setText("[Move Down]");
        btnDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnDown_actionPerformed(e);
            }
        });
        this.add(scrEntries, new GridBagConstraints(0, 0, 1, 8, 1.0, 1.0
              ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 2), 0, 0));
        this.add(btnAddPath, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 0), 0, 0));
        this.add(btnAddFile, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
        this.add(btnRemove, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 0), 0, 0));
        this.add(btnRemoveAll, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
              ,GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
        this.add(btnEdit, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
        this.add(btnUp, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
              ,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
        this.add(btnDown, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
              ,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 0, 0), 0, 0));
        scrEntries.getViewport().add(lstEntries, null);
        lstEntries.addMouseListener(new MouseInputAdapter(){
            public void mouseClicked(MouseEvent e){
                listEntryDoubleClickPerformed(e);
            }
        });
        this.add(lblDummy, new GridBagConstraints(1, 5, 1, 1, 0.0, 1.0
              ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Reacts only to double or more clicks while an entry is selected, and only when that entry is
     * a File.
     */
    final void listEntryDoubleClickPerformed(MouseEvent e){
        if(e.getClickCount() > 1 && lstEntries.getSelectedIndex() >= 0){
            if(lstEntries.getModel().getElementAt(lstEntries.getSelectedIndex()) instanceof File)
                showSingleLocationEditPopup((File)lstEntries.getModel().getElementAt(lstEntries.getSelectedIndex()));
        }
    }
    
    /**
     * The dialog is prefilled with the current path, and a cancelled (null) or empty answer
     * changes nothing. The entry at the selected index is replaced only when the typed path is an
     * existing directory, since isDirectory is false for paths that do not exist.
     */
    private void showSingleLocationEditPopup(File file){
        String newFileLocation = new DialogServiceProviderImpl().showInputDialog(this,Strings.getString(getClass(),"popUpEditPath.text"),file.getPath());
        if(newFileLocation != null && newFileLocation.length() != 0){
            file = new File(newFileLocation);
            if(file == null)
                return;
            if(file.isDirectory())
                ((FileListModel)lstEntries.getModel()).set(lstEntries.getSelectedIndex(),file);
        }
    }
    
    private File chooseFolder(File folder){
        return FolderChooserPane.showDialog(this,folder);
    }
    
    /**
     * Multi-selection has to be switched off here because the chooser is shared with chooseFiles,
     * which switches it on. Returns null when the dialog is cancelled.
     */
    private File chooseFile(File file){
        JFileChooser fc = getFileChooser();
        fc.setMultiSelectionEnabled(false);   
        if(file != null){
            fc.setSelectedFile(file);
        }
        if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
            return fc.getSelectedFile();
        }
        return null;
    }
    
    /**
     * Recomputes every button's enabled state. Example: with 3 entries and only index 2 selected,
     * Up is enabled (2 > 0) but Down is not (2 < 2 is false). Edit, Up and Down need exactly one
     * selected entry, while Remove needs at least one.
     */
    private void updateButtons(){
        int size = listModel.getSize();
        int index = lstEntries.getSelectedIndex();
        int selCount = lstEntries.getSelectedValues().length;
        btnAddPath.setEnabled(isEnabled() && addPathEnabled);
        btnAddFile.setEnabled(isEnabled() && addFileEnabled);
        btnEdit.setEnabled(isEnabled() && index >= 0 && selCount == 1);
        btnRemove.setEnabled(isEnabled() && index >= 0);
        btnRemoveAll.setEnabled(isEnabled() && size > 0);
        btnUp.setEnabled(isEnabled() && index > 0 && selCount == 1);
        btnDown.setEnabled(isEnabled() && index < size -1 && selCount == 1);
    }

    /**
     * Opens in the last selected folder if it still exists. Approving records the parent folder of
     * the first chosen file, and cancelling returns an empty array, never null.
     */
    private File[] chooseFiles() {
        JFileChooser fc = getFileChooser();
        fc.setMultiSelectionEnabled(true);
        if (m_lastSelectedFolder != null && m_lastSelectedFolder.exists()) {
            fc.setCurrentDirectory(m_lastSelectedFolder);
        }
        if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
            setLastSelectedFolder(fc.getSelectedFiles()[0].getParentFile());
            return fc.getSelectedFiles();
        }
        return new File[]{};
    }
            
    private JFileChooser getFileChooser() {
        if(fileChooser == null){
            fileChooser = new JFileChooser();
            fileChooser.setMultiSelectionEnabled(true);
            if(fileFilters != null && fileFilters.length != 0){
                for(int i = 0;i < fileFilters.length;i++){
                    fileChooser.addChoosableFileFilter(fileFilters[i]);
                }
            }
        }
        return fileChooser;
    }
    
    /**
     * The chosen folder is inserted right after the selection, or appended when nothing is
     * selected, and is then selected and scrolled into view. Example: with index 1 selected, it
     * lands at index 2.
     */
    private void btnAddPath_actionPerformed(ActionEvent e) {
        File folder = chooseFolder(m_lastSelectedFolder);
        if(folder != null){
            setLastSelectedFolder(folder);
            int index = lstEntries.getSelectedIndex();
            if(index >= 0)
                listModel.add(index + 1, folder);
            else
                listModel.add(folder);
            lstEntries.setSelectedValue(folder,true);
        }
    }

    
    private void btnAddFile_actionPerformed(ActionEvent e) {
        File[] files = chooseFiles();
        // Follows the same insertion rule as adding a folder. The whole batch goes in after the
        // selection, and the first new file becomes the selected entry.
        if(files.length != 0){
            int index = lstEntries.getSelectedIndex();
            if (files[0] != null) {
                setLastSelectedFolder(files[0].getParentFile());
            }
            if(index >= 0)
                listModel.addFiles(index + 1, files);
            else
                listModel.addFiles(files);
            lstEntries.setSelectedValue(files[0],true);
        }
    }

    
    /**
     * The edit method depends on the entry. An existing folder gets the folder chooser and an
     * existing file gets the file chooser, each starting at that entry. A path that does not exist
     * gets the text popup. A chosen replacement is put at the position found by indexOf.
     */
    private void btnEdit_actionPerformed(ActionEvent e) {
        File file = (File)lstEntries.getSelectedValue();
        if(file == null)
            return;
        if(file.exists()){
            if(file.isDirectory()){
                File newFolder = chooseFolder(file);
                if(newFolder != null){
                    setLastSelectedFolder(newFolder);
                    int idx = listModel.indexOf(file);
                    listModel.set(idx,newFolder);
                }
            }else{
                File newFile = chooseFile(file);
                if(newFile != null){
                    setLastSelectedFolder(newFile.getParentFile());
                    int idx = listModel.indexOf(file);
                    listModel.set(idx,newFile);
                }
            }
        }else{
            showSingleLocationEditPopup(file);
        }

    }
    
    /**
     * Updates the field even if writing to the provider fails; that failure is only printed.
     */
    private void setLastSelectedFolder(File folder) {
        m_lastSelectedFolder = folder;
        try {
            ((RuntimeInformationProvider) ProviderManagerFactory.getProviderManager()
                    .getProvider("runtimeinformationprovider")).setLastSelectedFolder(folder.getPath());
        } catch (ProviderException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Entries are removed by value, one per selected item, so the selection indices going stale as
     * entries are removed does not matter.
     */
    private void btnRemove_actionPerformed(ActionEvent e) {
        Object[] files = lstEntries.getSelectedValues();
        for(int i = 0;i < files.length;i++)
            listModel.remove((File)files[i]);
    }

    
    private void btnRemoveAll_actionPerformed(ActionEvent e) {
        listModel.clear();
    }

    
    /**
     * Swaps the selected entry with the one above it and moves the selection along with it.
     * Example: index 3 swaps with 2, and index 2 is then selected.
     */
    private void btnUp_actionPerformed(ActionEvent e) {
        int index = lstEntries.getSelectedIndex();
        if(index > 0){
            listModel.exchange(index , index - 1);
            lstEntries.setSelectedIndex(index - 1);
        }
    }

    
    private void btnDown_actionPerformed(ActionEvent e) {
        int index = lstEntries.getSelectedIndex();
        int size = listModel.getSize();
        // The bounds check keeps the swap away from the last entry and from the case where nothing
        // is selected (index -1).
        if(index >= 0 && index < size - 1){
            listModel.exchange(index , index + 1);
            lstEntries.setSelectedIndex(index + 1);
        }
    }

    /**
     * Registered both as the list's selection listener and as the model's data listener. Every
     * event of either kind only reruns updateButtons.
     */
    private class UpdateListener implements ListDataListener,ListSelectionListener{
        public void contentsChanged(ListDataEvent e) {
            updateButtons();
        }
        public void intervalAdded(ListDataEvent e) {
            updateButtons();
        }
        public void intervalRemoved(ListDataEvent e) {
            updateButtons();
        }
        public void valueChanged(ListSelectionEvent e) {
            updateButtons();
        }
    }

}
