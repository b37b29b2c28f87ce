/*
 * Edits the verifier's source-path settings: a checkbox for using the project's source path and a
 * list of path entries, both read from and written back to a shared Parameters object. The
 * constructor builds the layout, attaches listeners, then loads the current values through
 * initPane. Every checkbox click and every change to the path list runs reactOnModelChanges, which
 * fires a state change and saves at once, so the Parameters object follows the UI without a
 * separate apply step. In embedded mode the checkbox is laid out and switches the path controls on
 * or off; otherwise it is never added to the panel.
 */
package com.norsanor.ibo.verifier.ui;

import com.norsanor.ibo.verifier.D;
import com.norsanor.ibo.verifier.Parameters;
import com.norsanor.tool.impl.ibo.ui.swing.PathListPane;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * General settings
 */
public class GeneralPane extends DefaultDialogPane {
    private static final long serialVersionUID = -131935413494851235L;
    /**
     * Decides the layout in jbInit, so it must be set before jbInit runs; only when true is the
     * project-settings checkbox shown and used to enable or disable the path controls.
     */
    private boolean embedPane = false;
    /**
     * Separator placed between the absolute path entries when savePane writes the source path.
     */
    private static final char PATH_SEPARATOR = ';'; 
    
    private Parameters configuration;
    
	public  GeneralPane(Parameters configuration, boolean embedded) {
        this.embedPane = embedded;
        if (D.debugIBO_VERIFIER)
            D.debug(D.IBO_VERIFIER, "called gp constr. with embedded = " + embedPane);

		if(configuration==null)
			throw new IllegalArgumentException("Paremeters object must not be null!");
		this.configuration = configuration;

        // The path list has no field initializer, so it has to exist here before jbInit adds it to
        // the layout.
        srcPathList = new PathListPane();
        
        // Any exception while building or loading is printed and swallowed, which can leave the
        // pane partly initialised.
        try {
			jbInit();
            
            ActionListener al = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    reactOnModelChanges();
                }
            };
            ListDataListener ldl = new ListDataListener() {

                public void intervalAdded(ListDataEvent event) {
                    if (D.debugIBO_VERIFIER)
                        D.debug(D.IBO_VERIFIER, "conz add");
                    reactOnModelChanges();
                }

                public void intervalRemoved(ListDataEvent event) {
                    if (D.debugIBO_VERIFIER)
                        D.debug(D.IBO_VERIFIER, "conz rem");
                    reactOnModelChanges();
                }

                public void contentsChanged(ListDataEvent event) {
                    if (D.debugIBO_VERIFIER)
                        D.debug(D.IBO_VERIFIER, "conz ch");
                    reactOnModelChanges();
                }

            };
            
			// Localised texts are set after jbInit, replacing the bracketed placeholder texts it
			// assigns.
			this.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
            pnlSource.setBorder(
                BorderFactory.createTitledBorder(
                    Strings.getString(getClass(),"pnlSource.title")));
            chkUseProjectSettings.setText(
                Strings.getString(getClass(),"chkUseProjectSettings.text"));
            chkUseProjectSettings.addActionListener(al);
            srcPathList.addListdataListener(ldl);
            lblSrcPathEntries.setText(
                Strings.getString(getClass(),"lblSrcPathEntries.text"));
            
			initPane();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Notifies the dialog pane's listeners and then writes the whole UI state back into the
     * configuration, so each edit is stored immediately.
     */
    private void reactOnModelChanges() {
        fireStateChanged();
        savePane();
    }
	public String getTitle() {
		return Strings.getString(getClass(), "title");
	}
	
	/**
	 * Copies the configuration into the controls; the enabled state is refreshed only when
	 * embedded, because only then is the checkbox visible.
	 */
	public void initPane() {
		this.chkUseProjectSettings.setSelected(
            configuration.isUsingProjectSourcePath());
        
        srcPathList.setFiles(
            configuration.getSourcePathSegmentsAsFile());
        if(embedPane)
            updateControls();
	}

	/**
	 * Writes both settings back: the checkbox flag, and each listed file converted to its absolute
	 * path. For example, two files give a two-element array passed with ';' as separator, and an
	 * empty list gives a zero-length array.
	 */
	public void savePane() {
		this.configuration.setUseProjectSourcePath(
            this.chkUseProjectSettings.isSelected());

        List files = Arrays.asList(srcPathList.getFiles());
        String[] pathEntries = new String[files.size()];
        for(int i=0;i<files.size();i++) {
            pathEntries[i] = ((File)files.get(i)).getAbsolutePath();
        }
        this.configuration.setSourcePath(
            StringUtils.concat(pathEntries,PATH_SEPARATOR));
	}
	
	// Component initialization
	private GridBagLayout mainLayout = new GridBagLayout();
	private JPanel pnlSource = new JPanel();
	private GridBagLayout srcLayout = new GridBagLayout();
	private JCheckBox chkUseProjectSettings = new JCheckBox();
	private PathListPane srcPathList;
	private JLabel lblSrcPathEntries = new JLabel();
	/**
	 * Lays out the source panel in one GridBag column, with elementsrow advancing for each added
	 * row. Embedded, the checkbox is row 0, the label row 1 and the list row 2; otherwise the
	 * label is row 0 and the list row 1.
	 */
	private void jbInit() throws Exception {
		this.setLayout(mainLayout);
		pnlSource.setLayout(srcLayout);
		if(embedPane)
			chkUseProjectSettings.setText("[Use project settings]");

		chkUseProjectSettings.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chkUseProjectSettings_actionPerformed(e);
			}
		});
		lblSrcPathEntries.setText("[Source path entries]");
		// The source panel takes all the pane's extra space (weights 1.0, fill BOTH).
		this.add(pnlSource,       new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        int elementsrow = 0;
		if(embedPane) {
            if (D.debugIBO_VERIFIER)
                D.debug(D.IBO_VERIFIER, "Adding chkbox for use prjectsettings...");
			pnlSource.add(chkUseProjectSettings, new GridBagConstraints(0, elementsrow, 1, 1, 0.0, 0.0
			   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			elementsrow++;
		}
		pnlSource.add(lblSrcPathEntries, new GridBagConstraints(0, elementsrow, 1, 1, 0.0, 0.0
		   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
        elementsrow++;
		// Only the path list row has non-zero weights, so it absorbs the panel's extra height and
		// width.
		pnlSource.add(srcPathList,     new GridBagConstraints(0, elementsrow, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        elementsrow++;
	}
	/**
	 * Label and list are disabled while the checkbox is selected and enabled again when it is
	 * cleared.
	 */
	private void updateControls() {
		this.lblSrcPathEntries.setEnabled(!this.chkUseProjectSettings.isSelected());
		this.srcPathList.setEnabled(!this.chkUseProjectSettings.isSelected());
	}
	
	private void chkUseProjectSettings_actionPerformed(ActionEvent e) {
		updateControls();
	}
}
