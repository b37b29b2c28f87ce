/*
 * Edits a Parameters object's destination folder, its "use project source path" flag and its list
 * of source folders. The constructor lays out the widgets, applies localized texts, copies the
 * configuration into the widgets with initPane and then installs listeners. From then on, every
 * text edit, checkbox click or list change calls reactOnModelChanges, which fires a state change
 * and writes all widget values back through savePane, so the configuration follows the controls
 * continuously. verifyPane runs separately and only checks that the destination folder exists.
 */
package com.norsanor.ibo.schemagen.ui;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.schemagen.D;
import com.norsanor.ibo.schemagen.Parameters;
import com.norsanor.tool.impl.ibo.ui.swing.PathListPane;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.ui.swing.dialog.common.FolderChooserPane;
import com.norsanor.util.StringUtils;
import com.norsanor.util.Strings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class GeneralPane extends DefaultDialogPane {
	private static final long serialVersionUID = 483869785596720925L;
	/**
	 * Passed to StringUtils.concat in savePane to join the absolute source folder paths into one
	 * string.
	 */
	private static final char PATH_SEPARATOR = ';';
	private Parameters configuration;
	
	public GeneralPane() {
		this(null);
	}
	
	public GeneralPane(Parameters configuration){
		this.configuration = configuration;
		
		// Must be assigned before jbInit, because this field has no initializer and jbInit adds it
		// to pnlSource.
		srcPathList = new PathListPane(); 
        
		try {
			jbInit();
			// The localized texts set below replace the bracketed placeholder texts that jbInit
			// assigns.
			setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	        
			/*------------------------------------------------------------
			 * language properties
			 *------------------------------------------------------------*/
			pnlDestination.setBorder(BorderFactory.createTitledBorder(
			        	Strings.getString(getClass(), "pnlDestination.title")));
			btnDstPath.setMargin(new Insets(1,1,1,1));
			btnDstPath.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/folder16.gif"));
			
			pnlSource.setBorder(BorderFactory.createTitledBorder(
		        	Strings.getString(getClass(), "pnlSource.title")));
	        
	        chkUseProjectSettings.setText(Strings.getString(getClass(), "chkUseProjectSettings.text"));
	        lblSrcPathEntries.setText(Strings.getString(getClass(), "lblSrcPathEntries.text"));
	        
	        
	        // initPane runs before initListeners, so loading values into the widgets does not
	        // trigger savePane. With the no-argument constructor the configuration is null, so
	        // initPane throws, the catch prints the trace and no listeners are installed.
	        initPane();
	        initListeners();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


    public String getTitle() {
        return Strings.getString(getClass(), "title");
    }	
	
    /**
     * Copies the configuration into the three controls, then sets the list's enabled state to
     * match the checkbox.
     */
    public void initPane(){
        txtDstPath.setText(configuration.getDestinationPath());
        chkUseProjectSettings.setSelected(configuration.isUsingProjectSourcePath());
        srcPathList.setFiles(configuration.getSourcePathSegmentsAsFile());
        updateControls();
    }
    
    /**
     * Writes every control back into the configuration, including the source list when the
     * checkbox is selected. Each file is stored by its absolute path.
     */
    public void savePane(){
    	if(D.debugIBO_SCHEMAGEN)
        D.debug("IBO.SCHEMAGEN", "save pane...");
        configuration.setDestinationPath(txtDstPath.getText());
        
        configuration.setUseProjectSourcePath(chkUseProjectSettings.isSelected());
        
        // getFiles returns an array, and Arrays.asList wraps it so that the loop below can index
        // it.
        List files = Arrays.asList(srcPathList.getFiles());
        String[] pathEntries = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            pathEntries[i] = ((File)files.get(i)).getAbsolutePath();
            if(D.debugIBO_SCHEMAGEN)
            D.debug("IBO.SCHEMAGEN", new StringBuffer(" adding path to config sourcpath ").append(((File)files.get(i)).getAbsolutePath()).toString());
        }
        configuration.setSourcePath(StringUtils.concat(pathEntries, PATH_SEPARATOR));
    }
    
    //--------------------------------------------------
    // Layout
    //--------------------------------------------------
    private GridBagLayout mainLayout = new GridBagLayout();
    
    private JPanel pnlDestination = new JPanel();
    private JTextField txtDstPath = new JTextField();
    private JButton btnDstPath = new JButton();
    private GridBagLayout dstLayout = new GridBagLayout();
    
    private JPanel pnlSource = new JPanel();
    private GridBagLayout srcLayout = new GridBagLayout();
    private JCheckBox chkUseProjectSettings = new JCheckBox();
    private PathListPane srcPathList;
    private JLabel lblSrcPathEntries = new JLabel();
    
    /**
     * Lays out two rows. The destination panel spans the top and stretches horizontally, and the
     * source panel below takes the extra space. Inside the destination panel, the text field in
     * column 0 grows and the button in column 1 keeps its size. Inside the source panel, the
     * checkbox is in row 0, the label in row 1 and the list in rows 2 to 4.
     */
    private void jbInit() throws Exception {
        this.setLayout(mainLayout);
        btnDstPath.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                btnDstPath_actionPerformed(e);
            }
        });
        pnlDestination.setLayout(dstLayout);
        pnlSource.setLayout(srcLayout);
        chkUseProjectSettings.setText("[Use project settings]");
        lblSrcPathEntries.setText("[Source path entries:]");
        this.add(pnlDestination,       new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        pnlDestination.add(btnDstPath,          new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        		,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        pnlDestination.add(txtDstPath,      new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
        		,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(pnlSource,    new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
        		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        pnlSource.add(chkUseProjectSettings,        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        pnlSource.add(srcPathList,    new GridBagConstraints(0, 2, 1, 3, 1.0, 1.0
        		,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        pnlSource.add(lblSrcPathEntries,      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
    }
    
    private void initListeners(){
        ListDataListener ldl = new ListDataListener(){

            public void intervalAdded(ListDataEvent e) {
            	if(D.debugIBO_SCHEMAGEN)
                D.debug("IBO.SCHEMAGEN", "conz add");
                reactOnModelChanges();
            }

            public void intervalRemoved(ListDataEvent e) {
            	if(D.debugIBO_SCHEMAGEN)
                D.debug("IBO.SCHEMAGEN", "conz rem");
                reactOnModelChanges();
            }

            public void contentsChanged(ListDataEvent e) {
            	if(D.debugIBO_SCHEMAGEN)
                D.debug("IBO.SCHEMAGEN", "conz ch");
                reactOnModelChanges();
            }
                
        };
        
        // Enables or disables the list before saving, so the list's enabled state matches the
        // checkbox as soon as it is clicked.
        chkUseProjectSettings.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) {
                chkUseProjectSettings_actionPerformed(e);                    
                reactOnModelChanges();
            }
            
        });

        // Fires for each inserted or removed character, so the configuration is saved on every
        // keystroke.
        txtDstPath.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                reactOnModelChanges();
            }

            public void removeUpdate(DocumentEvent e) {
                reactOnModelChanges();
            }

            public void changedUpdate(DocumentEvent e) {
                reactOnModelChanges();
            }
            
        });

        srcPathList.addListdataListener(ldl);

    }
    
    /**
     * State listeners are notified before savePane runs, so at that moment they see the
     * configuration's previous values.
     */
    protected final void reactOnModelChanges(){
    	fireStateChanged();
    	
    	savePane();
    }
    
    private void updateControls(){
        // When the project settings are in use, the label and list are greyed out, but their
        // content is kept and still saved.
        lblSrcPathEntries.setEnabled(!chkUseProjectSettings.isSelected());
        srcPathList.setEnabled(!chkUseProjectSettings.isSelected());        
    }
    
    private void chkUseProjectSettings_actionPerformed(ActionEvent e) {
        updateControls();
    }
    
    /**
     * Opens the chooser at the current text. A null result (cancel) leaves the field unchanged.
     * Otherwise, setting the text triggers the document listener and therefore a save.
     */
    private void btnDstPath_actionPerformed(ActionEvent e) {
        File folder = FolderChooserPane.showDialog(this, new File(txtDstPath.getText()));
        if (folder != null) {
            txtDstPath.setText(folder.getAbsolutePath());
        }
    }
    
    /**
     * Returns false only when the folder does not exist and the user answers Yes (wants to change
     * it). No, or closing the dialog, accepts the path anyway. An empty field also prompts,
     * because new File("").exists() is false.
     */
    public boolean verifyPane() {
        File destination = new File(txtDstPath.getText());
        if (!destination.exists()) {
            int result = JOptionPane.showConfirmDialog(
                    this,
                    "The chosen destination path is not valid. Do you want to change it?",
                    GlobalStrings.getString("message.title.confirmation"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            switch(result){
	            case JOptionPane.YES_OPTION:
	                return false;
            }
        }
        
        return true;
    }
}
