/*
 * Provides a Swing panel for editing an ordered list of files and folders, held in a FileListModel
 * and shown in a JList with buttons beside it. Folders are chosen through FolderChooserPane, files
 * through one lazily built JFileChooser, and entries can be edited, removed or moved up and down.
 * The last folder chosen in either dialog is kept in lastSelectedFolder and becomes the starting
 * point of the next one. A single UpdateListener watches both the model's data and the list's
 * selection and reruns updateButtons, so each button's enabled state follows the contents, the
 * selection and the two add flags.
 */
package com.norsanor.ibo.ui;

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
import java.awt.event.ActionListener;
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

public class PathListPane extends JPanel
{

   private static final long serialVersionUID = -9209697141734056437L;

   /**
    * Starting folder for the choosers; set from the runtime home path in the constructor and
    * replaced after each successful folder or multi-file choice, and it stays null if the home
    * lookup fails.
    */
   private File lastSelectedFolder = null;

   private FileListModel listModel;
   /**
    * Read only when the chooser is built, which is why setFileFilters drops the cached chooser.
    */
   private FileFilter[] fileFilters;

   private JFileChooser fileChooser;

   /**
    * Both add flags are combined with isEnabled() in updateButtons and gate only their own add
    * button.
    */
   private boolean addPathEnabled;

   private boolean addFileEnabled;

   /**
    * Construct a new <code>PathListPane</code> object.
    */
   public PathListPane()
   {
      super();
      try
      {
         // Field initializers have already created the components, so jbInit can wire their
         // listeners and layout; the bracketed texts it sets are placeholders that the localized
         // texts below replace.
         jbInit();
         try
         {
            // Any failure in this lookup is swallowed, leaving lastSelectedFolder null, so the
            // choosers open at their own default location.
            lastSelectedFolder = new File(((RuntimeInformationProvider) ProviderManagerFactory.getProviderManager("intellibo")
               .getProvider("runtimeinformationprovider"))
               .getHomePath().getAbsolutePath());
         }
         catch (Exception e)
         {
         }

         // The model only exists from here on, so updateButtons and the add or remove listener
         // methods must not run before this point.
         listModel = new FileListModel();
         lstEntries.setModel(listModel);
         lstEntries.setCellRenderer(new FileListCellRenderer(true));
         // One listener instance serves both the selection events and the data events.
         UpdateListener ul = new UpdateListener();
         lstEntries.addListSelectionListener(ul);
         listModel.addListDataListener(ul);

         addPathEnabled = true;
         addFileEnabled = true;
         // With the model still empty, only the add buttons can come up enabled.
         updateButtons();

         btnAddPath.setText(Strings.getString(getClass(), "btnAddPath.text")); 
         btnAddFile.setText(Strings.getString(getClass(), "btnAddFile.text")); 
         btnRemove.setText(Strings.getString(getClass(), "btnRemove.text")); 
         btnRemoveAll.setText(Strings.getString(getClass(), "btnRemoveAll.text")); 
         btnEdit.setText(Strings.getString(getClass(), "btnEdit.text")); 
         btnUp.setText(Strings.getString(getClass(), "btnUp.text")); 
         btnDown.setText(Strings.getString(getClass(), "btnDown.text")); 
      }
      catch (Exception e)
      {
         // A failure anywhere in setup is only printed, so the pane may be left partly
         // initialized.
         e.printStackTrace();
      }
   }

   /**
    * Listeners are attached to the model itself and so see every change, including those made
    * through the buttons.
    */
   public void addListdataListener(ListDataListener l)
   {
      listModel.addListDataListener(l);
   }

   public void removeListdataListener(ListDataListener l)
   {
      listModel.removeListDataListener(l);
   }

   /**
    * Add a <code>VetoableChangeListener</code> to the listener list. The listener is registered for all properties.
    * 
    * @param cl
    *           The <code>VetoableChangeListener</code> to be added
    */
   public void addVCHL(VetoableChangeListener cl)
   {
      // Registered on the inner JList, not on this panel.
      lstEntries.addVetoableChangeListener(cl);
   }

   /**
    * Sets the files parameter.
    * 
    * @param files
    *           The files to set.
    */
   public void setFiles(File[] files)
   {
      // Replaces the whole contents, then recomputes the buttons for the new size.
      listModel.clear();
      listModel.addFiles(files);
      updateButtons();
   }

   /**
    * Gives the files parameter.
    * 
    * @return Returns the files.
    */
   public File[] getFiles()
   {
      return listModel.getFiles();
   }

   /**
    * Give the number of files that has been added to the pane.
    * 
    * @return The number of files.
    */
   public int getFileCount()
   {
      return listModel.getSize();
   }

   /**
    * Removes all files from the pane.
    */
   public void clear()
   {
      listModel.clear();
   }

   /**
    * Sets the fileFilters parameter.
    * 
    * @param fileFilters
    *           The fileFilters to set.
    */
   public void setFileFilters(FileFilter[] fileFilters)
   {
      this.fileFilters = fileFilters;
      // Dropping the cached chooser makes the next getFileChooser call build a fresh one with the
      // new filters.
      fileChooser = null;
   }

   /**
    * Sets the flag for the add path button.
    * 
    * @param value
    */
   public void setAddPathEnabled(boolean value)
   {
      addPathEnabled = value;
      updateButtons();
   }

   /**
    * Gives whether add path is enabled.
    * 
    * @return Whether the add path button is to be enabled.
    */
   public boolean isAddPathEnabled()
   {
      return addPathEnabled;
   }

   /**
    * Sets the flag for the add file button.
    * 
    * @param value
    */
   public void setAddFileEnabled(boolean value)
   {
      addFileEnabled = value;
      updateButtons();
   }

   /**
    * Gives whether add file is enabled.
    * 
    * @return Whether the add file button is to be enabled.
    */
   public boolean isAddFileEnabled()
   {
      return addFileEnabled;
   }

   /**
    * Enable or disable the control.
    * 
    * @param value
    *           Whether to enable or disable the control.
    */
   public void setEnabled(boolean value)
   {
      // Enabling all children would also enable buttons whose conditions fail, so updateButtons
      // reapplies the rules afterwards; disabling needs no recalculation because every child ends
      // up disabled.
      super.setEnabled(value);
      if (value)
      {
         UIUtils.enableChildComponents(this, true);
         updateButtons();
      }
      else
      {
         UIUtils.enableChildComponents(this, false);
      }
   }

   /**
    * These component fields are initialized before the constructor body runs, even though they are
    * declared below it.
    */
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
    * Filler in row 5 with weighty 1.0 that takes the extra height, pushing the add, edit and
    * remove buttons to the top and the move buttons to the bottom.
    */
   private JLabel lblDummy = new JLabel();

   private void jbInit() throws Exception
   {
      this.setLayout(mainLayout);
      btnAddPath.setText("Add Path..."); 
      btnAddPath.addActionListener(new ActionListener()
      {

         public void actionPerformed(ActionEvent e)
         {
            btnAddPath_actionPerformed(e);
         }
      });
      btnAddFile.setText("[Add File]");
      btnAddFile.addActionListener(new ActionListener()
      {

         public void actionPerformed(ActionEvent e)
         {
            btnAddFile_actionPerformed(e);
         }
      });
      btnRemove.setText("[Remove]");
      btnRemove.addActionListener(new ActionListener()
      {

         public void actionPerformed(ActionEvent e)
         {
            btnRemove_actionPerformed(e);
         }
      });
      btnRemoveAll.setText("[Remove All]");
      btnRemoveAll.addActionListener(new ActionListener()
      {

         public void actionPerformed(ActionEvent e)
         {
            btnRemoveAll_actionPerformed(e);
         }
      });
      btnEdit.setText("[Edit]");
      btnEdit.addActionListener(new ActionListener()
      {

         public void actionPerformed(ActionEvent e)
         {
            btnEdit_actionPerformed(e);
         }
      });
      btnUp.setText("[Move Up]");
      btnUp.addActionListener(new ActionListener()
      {

         public void actionPerformed(ActionEvent e)
         {
            btnUp_actionPerformed(e);
         }
      });
      btnDown.setText("[Move Down]");
      btnDown.addActionListener(new ActionListener()
      {

         public void actionPerformed(ActionEvent e)
         {
            btnDown_actionPerformed(e);
         }
      });
      // The list fills column 0 across rows 0 to 7 and takes all extra width and height; in column
      // 1 the rows are add path 0, add file 1, edit 2, remove 3, remove all 4, filler 5, up 6,
      // down 7, which differs from the order of these add calls.
      this.add(scrEntries, new GridBagConstraints(0, 0, 1, 8, 1.0, 1.0, GridBagConstraints.CENTER,
         GridBagConstraints.BOTH, new Insets(0, 0, 0, 2), 0, 0));
      this.add(btnAddPath, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
         GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 0), 0, 0));
      this.add(btnAddFile, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
         GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
      this.add(btnRemove, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
         GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 0), 0, 0));
      this.add(btnRemoveAll, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
         GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
      this.add(btnEdit, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
         new Insets(2, 2, 2, 0), 0, 0));
      this.add(btnUp, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
         new Insets(2, 2, 2, 0), 0, 0));
      this.add(btnDown, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
         new Insets(2, 2, 0, 0), 0, 0));
      scrEntries.getViewport().add(lstEntries, null);
      // Every click is forwarded; the handler itself filters for double clicks.
      lstEntries.addMouseListener(new MouseInputAdapter()
      {

         public void mouseClicked(MouseEvent e)
         {
            listEntryDoubleClick_performed(e);
         }
      });
      this.add(lblDummy, new GridBagConstraints(1, 5, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
         new Insets(0, 0, 0, 0), 0, 0));
   }

   final void listEntryDoubleClick_performed(MouseEvent e)
   {
      // A click count of one is ignored, and a selection is required because the selected index
      // addresses the model.
      if (e.getClickCount() > 1 && lstEntries.getSelectedIndex() >= 0)
      {
         if (lstEntries.getModel().getElementAt(lstEntries.getSelectedIndex()) instanceof File)
         {
            showSingleLocationEditPopup((File) lstEntries.getModel().getElementAt(lstEntries.getSelectedIndex()));
         }
      }
   }

   private void showSingleLocationEditPopup(File file)
   {
      // The dialog is pre-filled with the current path; a null result is treated as cancel and
      // changes nothing.
      String newFileLocation = (new DialogServiceProviderImpl()).showInputDialog(this, Strings.getString(getClass(), "popUpEditPath.text"), file 
         .getPath());
      if (newFileLocation != null)
      {
         file = new File(newFileLocation);
         if (file == null)
            return;
         // Only a path to an existing directory is accepted, and it replaces the entry at the
         // current selection; any other input is dropped without notice.
         if (file.isDirectory())
         {
            ((FileListModel) lstEntries.getModel()).set(lstEntries.getSelectedIndex(), file);
         }
      }
   }

   private File chooseFolder(File folder)
   {
      return FolderChooserPane.showDialog(this, folder);
   }

   private File chooseFile(File file)
   {
      // The chooser is shared with chooseFiles, so multi-selection is reset here for a single-file
      // edit.
      JFileChooser fc = getFileChooser();
      fc.setMultiSelectionEnabled(false);
      if (file != null)
      {
         // Preselecting the current file opens the dialog at that file's location.
         fc.setSelectedFile(file);
      }
      if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
      {
         return fc.getSelectedFile();
      }
      else
      {
         return null;
      }
   }

   private void updateButtons()
   {
      int size = listModel.getSize();
      // getSelectedIndex gives the lowest selected index, or -1 with no selection.
      int index = lstEntries.getSelectedIndex();
      int selCount = lstEntries.getSelectedValues().length;

      btnAddPath.setEnabled(isEnabled() && addPathEnabled);
      btnAddFile.setEnabled(isEnabled() && addFileEnabled);
      // Edit, up and down need exactly one selected entry, while remove accepts any selection.
      btnEdit.setEnabled(isEnabled() && index >= 0 && selCount == 1);
      btnRemove.setEnabled(isEnabled() && index >= 0);
      btnRemoveAll.setEnabled(isEnabled() && size > 0);
      btnUp.setEnabled(isEnabled() && index > 0 && selCount == 1);
      // Example: size 3 with index 2 selected enables Up (2 > 0) but not Down (2 < 2 fails); an
      // empty list gives index -1 and -1 < -1 fails, so Down stays off.
      btnDown.setEnabled(isEnabled() && index < (size - 1) && selCount == 1);
   }

   private File[] chooseFiles()
   {
      JFileChooser fc = getFileChooser();
      fc.setMultiSelectionEnabled(true);
      // A remembered folder that no longer exists is skipped, leaving the chooser's current
      // directory.
      if (lastSelectedFolder != null && lastSelectedFolder.exists())
      {
         fc.setCurrentDirectory(lastSelectedFolder);
      }
      if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
      {
         // The parent of the first selected file becomes the start folder for the next dialog.
         lastSelectedFolder = fc.getSelectedFiles()[0].getParentFile();
         return fc.getSelectedFiles();
      }
      else
      {
         // Cancel yields an empty array, not null, so callers test the length.
         return new File[0];
      }
   }

   private JFileChooser getFileChooser()
   {
      // Built once and then reused, keeping the last directory browsed; filters are added only
      // when at least one is set.
      if (fileChooser == null)
      {
         fileChooser = new JFileChooser();
         fileChooser.setMultiSelectionEnabled(true);
         if (fileFilters != null && fileFilters.length != 0)
         {
            for (int i = 0; i < fileFilters.length; i++)
            {
               fileChooser.addChoosableFileFilter(fileFilters[i]);
            }
         }
      }
      return fileChooser;
   }

   private void btnAddPath_actionPerformed(ActionEvent e)
   {
      File folder = chooseFolder(lastSelectedFolder);
      if (folder != null)
      {
         lastSelectedFolder = folder;
         int index = lstEntries.getSelectedIndex();
         // A new folder goes right after the lowest selected entry, or at the end with no
         // selection; e.g. with index 1 selected it lands at index 2, then it is selected and
         // scrolled into view.
         if (index >= 0)
         {
            listModel.add(index + 1, folder);
         }
         else
         {
            listModel.add(folder);
         }
         lstEntries.setSelectedValue(folder, true);
      }
   }

   private void btnAddFile_actionPerformed(ActionEvent e)
   {
      File[] files = chooseFiles();
      if (files.length != 0)
      {
         int index = lstEntries.getSelectedIndex();
         if (index >= 0)
         {
            // The same insertion rule for several files, which keep their order; afterwards the
            // first inserted file is selected.
            listModel.addFiles(index + 1, files);
         }
         else
         {
            listModel.addFiles(files);
         }
         lstEntries.setSelectedValue(files[0], true);
      }
   }

   private void btnEdit_actionPerformed(ActionEvent e)
   {
      // The first selected value is used; the button is enabled only with exactly one selection.
      File file = (File) lstEntries.getSelectedValue();
      if (file == null)
         return;

      // Existing entries open the matching folder or file chooser; an entry that no longer exists
      // falls back to the text popup, which accepts only an existing directory.
      if (file.exists())
      {
         int idx;
         if (file.isDirectory())
         {
            File newFolder = chooseFolder(file);
            if (newFolder != null)
            {
               // The position is looked up from the old value, so the replacement keeps the
               // entry's place in the list.
               idx = listModel.indexOf(file);
               listModel.set(idx, newFolder);
            }
         }
         else
         {
            File newFile = chooseFile(file);
            if (newFile != null)
            {
               idx = listModel.indexOf(file);
               listModel.set(idx, newFile);
            }
         }
      }
      else
      {
         showSingleLocationEditPopup(file);
      }
   }

   private void btnRemove_actionPerformed(ActionEvent e)
   {
      // The selected values are captured before any removal, so removing entries cannot shift what
      // is being iterated; each is removed by value.
      Object[] files = lstEntries.getSelectedValues();
      for (int i = 0; i < files.length; i++)
      {
         listModel.remove((File) files[i]);
      }
   }

   private void btnRemoveAll_actionPerformed(ActionEvent e)
   {
      listModel.clear();
   }

   private void btnUp_actionPerformed(ActionEvent e)
   {
      int index = lstEntries.getSelectedIndex();
      if (index > 0)
      {
         // Swaps the entry with its predecessor and moves the selection along, so repeated clicks
         // keep moving the same entry; e.g. index 3 swaps with 2 and selects 2.
         listModel.exchange(index, index - 1);
         lstEntries.setSelectedIndex(index - 1);
      }
   }

   private void btnDown_actionPerformed(ActionEvent e)
   {
      int index = lstEntries.getSelectedIndex();
      int size = listModel.getSize();
      // Rechecks the bounds; e.g. with size 4 and index 3 (the last entry) nothing happens.
      if (index >= 0 && index < (size - 1))
      {
         listModel.exchange(index, index + 1);
         lstEntries.setSelectedIndex(index + 1);
      }
   }

   /**
    * All four callbacks just recompute the button states, so any change to the contents or the
    * selection refreshes them.
    */
   private class UpdateListener implements ListDataListener, ListSelectionListener
   {

      /*
       * (non-Javadoc)
       * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
       */
      public void contentsChanged(ListDataEvent e)
      {
         updateButtons();
      }

      /*
       * (non-Javadoc)
       * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
       */
      public void intervalAdded(ListDataEvent e)
      {
         updateButtons();
      }

      /*
       * (non-Javadoc)
       * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
       */
      public void intervalRemoved(ListDataEvent e)
      {
         updateButtons();
      }

      /*
       * (non-Javadoc)
       * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
       */
      public void valueChanged(ListSelectionEvent e)
      {
         updateButtons();
      }
   }
}
