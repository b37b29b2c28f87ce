package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMapping;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableDirectMapping;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.icon.IconProvider;
import com.norsanor.tool.impl.ibo.utils.InputUtils;
import com.norsanor.ui.swing.ChangeTracker;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.Strings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits an EditableDirectMapping in place: every change in the fields or the SQL type editor is
 * written straight into the held mapping. The fields are protected so that
 * ReusableDirectMappingSettingsPane and the aggregated mapping page can reach them.
 */
public class DirectMappingSettingsPane extends DefaultDialogPane 
                                       implements ChangeListener, MappingSettingsPane {
    private static final long serialVersionUID = -2315437027125474606L;

    public DirectMappingSettingsPane() {
        super();
        try {
            jbInit();
            Icon dbfieldIcon = ((IconProvider)ProviderManagerFactory.getProviderManager().getProvider("icon_provider")).getIcon("DBFIELD_ICON");
            Icon dbTableIcon = ((IconProvider)ProviderManagerFactory.getProviderManager().getProvider("icon_provider")).getIcon("DBTABLE_ICON");
            btnBrowseTable.setMargin(new Insets(1,1,1,1));
            btnBrowseTable.setIcon(dbTableIcon);
            // The browse buttons work only when the dialog service offers a table chooser, so they
            // are disabled otherwise.
            btnBrowseTable.setEnabled(Services.getDialogService().isTableChooserAvailable());
            btnBrowseField.setMargin(new Insets(1,1,1,1));
            btnBrowseField.setIcon(dbfieldIcon);
            btnBrowseField.setEnabled(Services.getDialogService().isTableChooserAvailable());
            lblTableName.setText(Strings.getString(getClass(), "lblTableName.text"));
            lblFieldName.setText(Strings.getString(getClass(), "lblFieldName.text"));
            lblSQLType.setText(Strings.getString(getClass(), "lblSQLType.text"));
            // The tracker reports edits in both text fields to stateChanged. The SQL type editor
            // is registered separately below.
            changeTracker = new ChangeTracker();
            changeTracker.addChangeListener(this);
            changeTracker.addComponent(txtTableName);
            changeTracker.addComponent(txtFieldName);
            
            sqlEditor.addChangeListener(this);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Events are ignored while setValue fills the fields, so loading does not write back into the
     * mapping, and also before any mapping is set. Text field events are matched by their
     * Document, not by the field itself.
     */
    public void stateChanged(ChangeEvent e) {
        if(updating) return;
        if(value == null) {
            return;
        }
        if(e.getSource() == txtTableName.getDocument()) {
            value.setTableName(txtTableName.getText());
        }
        else if(e.getSource() == txtFieldName.getDocument()) {
            value.setFieldName(txtFieldName.getText());
        }
        else if(e.getSource() == sqlEditor) {
            value.setSqlType(sqlEditor.getValue());
        }
    }
    
    /**
     * Listeners are registered with the change tracker, so they get the events of the two text
     * fields, with the field's Document as source.
     */
    public void addChangeListener(ChangeListener l) {
        changeTracker.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        changeTracker.removeChangeListener(l);
    }

    public String getMappingName() {
        return "direct";
    }
    
    /**
     * The argument must be an EditableDirectMapping or a subclass of it. A null value fails at the
     * first getTableName call.
     */
    public void setValue(EditableMapping value) {
        this.value = (EditableDirectMapping)value;
        // The flag stays set through all three setters so that none of their change events reaches
        // the mapping.
        updating = true;
        txtTableName.setText(this.value.getTableName());
        txtFieldName.setText(this.value.getFieldName());
        sqlEditor.setValue(this.value.getSqlType());
        updating = false;
    }
    
    private GridBagLayout mainLayout = new GridBagLayout();
    private JLabel lblTableName = new JLabel();
    protected JTextField txtTableName = new JTextField();
    protected JButton btnBrowseTable = new JButton();
    private JLabel lblFieldName = new JLabel();
    protected JTextField txtFieldName = new JTextField();
    protected JButton btnBrowseField = new JButton();
    private JLabel lblSQLType = new JLabel();
    protected SQLTypeEditor sqlEditor = new SQLTypeEditor();
    private JLabel lblDummy = new JLabel();
    protected EditableDirectMapping value;
    protected ChangeTracker changeTracker;
    protected boolean updating;

    private void jbInit() throws Exception {
        lblTableName.setText("[Table name]");
        setLayout(mainLayout);
        btnBrowseTable.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnBrowseTable_actionPerformed(e);
            }
        });
        lblFieldName.setText("[Field name]");
        btnBrowseField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnBrowseField_actionPerformed(e);
            }
        });
        lblSQLType.setText("[SQL type]");
        add(lblTableName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(txtTableName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(btnBrowseTable, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(lblFieldName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(txtFieldName, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(btnBrowseField, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(lblSQLType, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(sqlEditor, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        // The empty label takes all extra space, keeping the rows at the top of the pane; row 3 is
        // left for the enumeration pane's factory row.
        add(lblDummy, new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Both browse buttons run the same table-and-field selection and get both text fields. Any
     * resulting text changes reach the mapping through the tracker.
     */
    private void btnBrowseTable_actionPerformed(ActionEvent e) {
        InputUtils.selectTableAndField(this, txtTableName, txtFieldName);
    }

    private void btnBrowseField_actionPerformed(ActionEvent e) {
        InputUtils.selectTableAndField(this, txtTableName, txtFieldName);
    }

}
