/*
 * Dialog pane that edits one EditableKeyField: setValue copies its field name and SQL type into a
 * text field and an SQLTypeEditor, and savePane copies them back. A browse button opens a
 * table-and-field chooser that targets the name field. Edits stay in the controls until savePane
 * runs, so nothing reaches the key field before then.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableKeyField;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.icon.IconProvider;
import com.norsanor.tool.impl.ibo.utils.InputUtils;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.Strings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class KeyFieldPane extends DefaultDialogPane {
    
	private static final long serialVersionUID = -567304974291537269L;
	private EditableKeyField value;
    
    public KeyFieldPane() {
        super();
        try {
            // Runs first because the placeholder label texts it sets are replaced by localized
            // ones below; field initializers have already built the components.
            jbInit();
            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            // The icon comes from the provider registered as "icon_provider", cast to
            // IconProvider.
            Icon dbfieldIcon = ((IconProvider)ProviderManagerFactory.getProviderManager().getProvider("icon_provider")).getIcon("DBFIELD_ICON");
            btnBrowseFields.setMargin(new Insets(1, 1, 1, 1));
            btnBrowseFields.setIcon(dbfieldIcon);
            // Browsing is enabled only when a table chooser is available.
            btnBrowseFields.setEnabled(Services.getDialogService().isTableChooserAvailable());
            lblFieldName.setText(Strings.getString(getClass(), "lblFieldName.text"));
            lblSQLType.setText(Strings.getString(getClass(), "lblSQLType.text"));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public Dimension getPreferredSize() {
        // Copies the superclass size so only the width is fixed at 350 while the height follows
        // the content.
        Dimension size = new Dimension(super.getPreferredSize());
        size.width = 350;
        
        return size;
    }
    
    public void savePane() {
    	// With no value, saving does nothing. The name is trimmed, so " ID " is stored as "ID".
    	if(value != null) {
    		value.setFieldName(txtFieldName.getText().trim());
    		value.setSQLType(sqlEditor.getValue());
    	}
    }
    
    public void setValue(EditableKeyField value) {
    	this.value = value;
    	// A null value is stored, but the controls keep whatever they showed before.
    	if(value != null) {
    		txtFieldName.setText(value.getFieldName());
    		sqlEditor.setValue(value.getSQLType());
    	}
    }
    private GridBagLayout mainLayout = new GridBagLayout();
    private JLabel lblFieldName = new JLabel();
    private JTextField txtFieldName = new JTextField();
    private JButton btnBrowseFields = new JButton();
    private JLabel lblSQLType = new JLabel();
    private SQLTypeEditor sqlEditor = new SQLTypeEditor();
    
    private void jbInit() throws Exception {
        lblFieldName.setText("[Field name]");
        setLayout(mainLayout);
        btnBrowseFields.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnBrowseFields_actionPerformed(e);
            }
        });
        lblSQLType.setText("[SQL Type]");
        // Row 0 holds the label, name field and browse button; row 1 holds the SQL type label and
        // its editor spanning the last two columns.
        add(lblFieldName,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(txtFieldName,    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(btnBrowseFields,         new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(lblSQLType,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        		,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(sqlEditor,  new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
        		,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    }
    
    private void btnBrowseFields_actionPerformed(ActionEvent e) {
        // No table is preselected (null); txtFieldName is passed as the target field.
        InputUtils.selectTableAndField(this, null, txtFieldName);
    }    
}
