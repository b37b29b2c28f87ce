/*
 * A dialog pane for editing one EditableMultiTableKey: its source table and field, destination
 * table and field, SQL type and foreign-key flag. setValue copies the key's values into the text
 * fields, the SQLTypeEditor and the checkbox. verifyPane checks the required fields, and savePane
 * writes the trimmed text back into that same key object. Each browse button opens a
 * table-and-field chooser through InputUtils, which gets both text fields of its pair, so one
 * choice can fill the table and the field together.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMultiTableKey;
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

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class MultiTableKeyPane extends DefaultDialogPane {
    private static final long serialVersionUID = -8261001884659313500L;

    /**
     * The key being edited. It is held by reference, so savePane changes the caller's object.
     * While it is null, savePane writes nothing.
     */
    private EditableMultiTableKey value;

    public MultiTableKeyPane() {
        try {
            // Must run first: jbInit lays out the components, and the steps below only adjust
            // them. The bracketed texts it sets are placeholders that the resource strings further
            // down replace.
            jbInit();

            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

            // Both icons come from the provider registered as "icon_provider". If that provider is
            // not an IconProvider, the cast throws, and the catch below skips all the remaining
            // setup.
            Icon dbfieldIcon = ((IconProvider) ProviderManagerFactory.getProviderManager().getProvider("icon_provider")).getIcon("DBFIELD_ICON");
            Icon dbTableIcon = ((IconProvider) ProviderManagerFactory.getProviderManager().getProvider("icon_provider")).getIcon("DBTABLE_ICON");

            btnBrowseSrcTable.setMargin(new Insets(1, 1, 1, 1));
            btnBrowseSrcTable.setIcon(dbTableIcon);
            // The browse buttons are enabled from the dialog service only once, at construction,
            // and are not checked again later.
            btnBrowseSrcTable.setEnabled(Services.getDialogService().isTableChooserAvailable());
            btnBrowseSrcField.setMargin(new Insets(1, 1, 1, 1));
            btnBrowseSrcField.setIcon(dbfieldIcon);
            btnBrowseSrcField.setEnabled(Services.getDialogService().isTableChooserAvailable());
            btnBrowseDstTable.setMargin(new Insets(1, 1, 1, 1));
            btnBrowseDstTable.setIcon(dbTableIcon);
            btnBrowseDstTable.setEnabled(Services.getDialogService().isTableChooserAvailable());
            btnBrowseDstField.setMargin(new Insets(1, 1, 1, 1));
            btnBrowseDstField.setIcon(dbfieldIcon);
            btnBrowseDstField.setEnabled(Services.getDialogService().isTableChooserAvailable());

            lblSrcTable.setText(Strings.getString(getClass(), "lblSrcTable.text")); //$NON-NLS-1$
            lblSrcField.setText(Strings.getString(getClass(), "lblSrcField.text")); //$NON-NLS-1$
            lblDstTable.setText(Strings.getString(getClass(), "lblDstTable.text")); //$NON-NLS-1$
            lblDstField.setText(Strings.getString(getClass(), "lblDstField.text")); //$NON-NLS-1$
            lblSQLType.setText(Strings.getString(getClass(), "lblSQLType.text")); //$NON-NLS-1$
            chkForeignKey.setText(Strings.getString(getClass(), "chkForeignKey.text")); //$NON-NLS-1$
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the height that the layout computes but forces the width to 350 pixels. It copies the
     * Dimension first, so super's object is not changed.
     */
    public Dimension getPreferredSize() {
        Dimension size = new Dimension(super.getPreferredSize());
        size.width = 350;
        return size;
    }

    public String getTitle() {
        return Strings.getString(getClass(), "title"); //$NON-NLS-1$
    }

    /**
     * Checks the source field, the destination table and the destination field, in that order, and
     * stops at the first empty one. txtSrcTable is not among them. Each field's label text from
     * the resources is passed to InputUtils with it.
     */
    public boolean verifyPane() {
        if (!InputUtils.checkNotEmpty(txtSrcField, Strings.getString(getClass(), "lblSrcField.text"))) {
            return false;
        }
        if (!InputUtils.checkNotEmpty(txtDstTable, Strings.getString(getClass(), "lblDstTable.text"))) {
            return false;
        }
        if (!InputUtils.checkNotEmpty(txtDstField, Strings.getString(getClass(), "lblDstField.text"))) {
            return false;
        }
        return true;
    }

    /**
     * Text is trimmed before it is stored, so "  ORDERS " becomes "ORDERS", and a blank field is
     * stored as an empty string. The SQL type and the foreign-key flag are stored as they are.
     */
    public void savePane() {
        if (value != null) {
            value.setSourceTable(txtSrcTable.getText().trim());
            value.setSourceField(txtSrcField.getText().trim());
            value.setDestinationTable(txtDstTable.getText().trim());
            value.setDestinationField(txtDstField.getText().trim());;
            value.setSQLType(sqlEditor.getValue());
            value.setForeignKey(chkForeignKey.isSelected());
        }
    }

    /**
     * When given null, the pane keeps the field. The text fields still show whatever they held
     * before.
     */
    public void setValue(EditableMultiTableKey value) {
        this.value = value;
        if (value != null) {
            txtSrcTable.setText(value.getSourceTable());
            txtSrcField.setText(value.getSourceField());
            txtDstTable.setText(value.getDestinationTable());
            txtDstField.setText(value.getDestinationField());
            sqlEditor.setValue(value.getSQLType());
            chkForeignKey.setSelected(value.isForeignKey());
        }
    }

    /**
     * Field initializers run before the constructor body, so every component already exists when
     * jbInit adds it.
     */
    private GridBagLayout mainLayout = new GridBagLayout();
    private JLabel lblSrcTable = new JLabel();
    private JTextField txtSrcTable = new JTextField();
    private JButton btnBrowseSrcTable = new JButton();
    private JLabel lblSrcField = new JLabel();
    private JTextField txtSrcField = new JTextField();
    private JButton btnBrowseSrcField = new JButton();
    private JLabel lblDstTable = new JLabel();
    private JLabel lblDstField = new JLabel();
    private JLabel lblSQLType = new JLabel();
    private JTextField txtDstTable = new JTextField();
    private JTextField txtDstField = new JTextField();
    private JButton btnBrowseDstTable = new JButton();
    private JButton btnBrowseDstField = new JButton();
    private JCheckBox chkForeignKey = new JCheckBox();
    private SQLTypeEditor sqlEditor = new SQLTypeEditor();

    /**
     * Builds a three-column grid: labels, text fields, browse buttons. Rows 0 and 1 hold the
     * source table and field, row 2 the foreign-key checkbox, rows 3 and 4 the destination, and
     * row 5 the SQL type. Only the text column has weightx 1.0, so it takes all extra width.
     */
    private void jbInit() throws Exception {
        lblSrcTable.setText("[Source table]");
        this.setLayout(mainLayout);
        btnBrowseSrcTable.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                MultiTableKeyPane.this.btnBrowseSrcTable_actionPerformed(e);
            }
        });
        lblSrcField.setText("[Source field]");
        btnBrowseSrcField.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                MultiTableKeyPane.this.btnBrowseSrcField_actionPerformed(e);
            }
        });
        lblDstTable.setText("[Destination table]");
        lblDstField.setText("[Destination field]");
        lblSQLType.setText("[SQL type]");
        btnBrowseDstTable.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                MultiTableKeyPane.this.btnBrowseDstTable_actionPerformed(e);
            }
        });
        btnBrowseDstField.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                MultiTableKeyPane.this.btnBrowseDstField_actionPerformed(e);
            }
        });
        chkForeignKey.setText("[Foreign key relation]");
        this.add(lblSrcTable, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(txtSrcTable, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(btnBrowseSrcTable, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(lblSrcField, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(txtSrcField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(btnBrowseSrcField, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(lblDstTable, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(lblDstField, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(lblSQLType, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(txtDstTable, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 2), 0, 0));
        this.add(txtDstField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(btnBrowseDstTable, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(btnBrowseDstField, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        // The checkbox sits in the text column of row 2, between the source rows and the
        // destination rows.
        this.add(chkForeignKey, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        // The SQL type editor spans two columns, the text column and the button column, because
        // row 5 has no browse button.
        this.add(sqlEditor, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * Both source buttons run the same chooser with the same pair of fields. The destination
     * handlers below do the same with the destination pair.
     */
    private void btnBrowseSrcTable_actionPerformed(ActionEvent e) {
        InputUtils.selectTableAndField(this, txtSrcTable, txtSrcField);
    }

    private void btnBrowseSrcField_actionPerformed(ActionEvent e) {
        InputUtils.selectTableAndField(this, txtSrcTable, txtSrcField);
    }

    private void btnBrowseDstTable_actionPerformed(ActionEvent e) {
        InputUtils.selectTableAndField(this, txtDstTable, txtDstField);
    }

    private void btnBrowseDstField_actionPerformed(ActionEvent e) {
        InputUtils.selectTableAndField(this, txtDstTable, txtDstField);
    }
}
