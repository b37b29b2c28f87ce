/*
 * Edits the source table and field, destination table and field, and SQL type of one
 * EditableSimpleReference in a dialog pane. setValue copies the object's values into four text
 * fields and an SQLTypeEditor and keeps the object; savePane writes the trimmed text and the
 * editor's value back into that same object. jbInit builds a five-row grid with a chooser button
 * beside each table box and field box. The constructor then sets the button icons, enables the
 * buttons and replaces the placeholder label texts with localized strings. The two source buttons
 * fill the source table and field boxes together, and the two destination buttons do the same for
 * the destination boxes.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableSimpleReference;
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

public class SimpleReferencePane extends DefaultDialogPane {

    private static final long serialVersionUID = 3496736812383177721L;

    /**
     * The reference shown in the pane and written by savePane. It stays null until setValue gets a
     * non-null object, and while it is null savePane changes nothing.
     */
    private EditableSimpleReference value;

    public SimpleReferencePane() {
        super();
        // Everything here runs inside one try. A failure at any step, such as the icon provider
        // not being an IconProvider, is printed and skips every later step, leaving those buttons
        // and labels as jbInit set them.
        try {
            jbInit();
            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            btnSrcTable.setMargin(new Insets(1, 1, 1, 1));
            // The same icon provider is looked up twice, once per icon. The table icon goes on
            // both table buttons and the field icon goes on both field buttons.
            final Icon dbfieldIcon = ((IconProvider) ProviderManagerFactory.getProviderManager().getProvider(
                    "icon_provider")).getIcon("DBFIELD_ICON"); //$NON-NLS-1$ //$NON-NLS-2$
            final Icon dbTableIcon = ((IconProvider) ProviderManagerFactory.getProviderManager().getProvider(
                    "icon_provider")).getIcon("DBTABLE_ICON"); //$NON-NLS-1$ //$NON-NLS-2$
            btnSrcTable.setIcon(dbTableIcon);
            // All four chooser buttons follow this one flag. With no table chooser available,
            // every button is disabled and the text boxes are the only input.
            btnSrcTable.setEnabled(Services.getDialogService().isTableChooserAvailable());
            btnSrcField.setMargin(new Insets(1, 1, 1, 1));
            btnSrcField.setIcon(dbfieldIcon);
            btnSrcField.setEnabled(Services.getDialogService().isTableChooserAvailable());
            btnDstTable.setMargin(new Insets(1, 1, 1, 1));
            btnDstTable.setIcon(dbTableIcon);
            btnDstTable.setEnabled(Services.getDialogService().isTableChooserAvailable());
            btnDstField.setMargin(new Insets(1, 1, 1, 1));
            btnDstField.setIcon(dbfieldIcon);
            btnDstField.setEnabled(Services.getDialogService().isTableChooserAvailable());
            // These run after jbInit, so the localized texts replace its bracketed placeholders.
            lblSrcTable.setText(Strings.getString(getClass(), "lblSrcTable.text")); //$NON-NLS-1$
            lblSQLType.setText(Strings.getString(getClass(), "lblSQLType.text")); //$NON-NLS-1$
            lblSrcField.setText(Strings.getString(getClass(), "lblSrcField.text")); //$NON-NLS-1$
            lblDstTable.setText(Strings.getString(getClass(), "lblDstTable.text")); //$NON-NLS-1$
            lblDstField.setText(Strings.getString(getClass(), "lblDstField.text")); //$NON-NLS-1$
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // Copies the inherited size so the superclass's object is not changed, then keeps the
        // height and fixes the width; a computed 420 by 180 becomes 350 by 180.
        final Dimension size = new Dimension(super.getPreferredSize());
        size.width = 350;
        return size;
    }

    @Override
    public String getTitle() {
        return Strings.getString(getClass(), "title"); //$NON-NLS-1$
    }

    @Override
    public void savePane() {
        if (value != null) {
            // Text is trimmed before it is stored, so " ORDERS " is saved as "ORDERS", and an
            // empty box is saved as an empty string, not null.
            value.setSourceTable(txtSrcTable.getText().trim());
            value.setSourceField(txtSrcField.getText().trim());
            value.setDestinationTable(txtDstTable.getText().trim());
            value.setDestinationField(txtDstField.getText().trim());
            // The SQL type is taken from the editor as is, with no trimming.
            value.setSQLType(sqlEditor.getValue());
        }
    }

    public void setValue(final EditableSimpleReference value) {
        this.value = value;
        // A null argument still replaces the bound reference but leaves the boxes holding their
        // old text. JTextField treats null text as empty, so a null table or field name shows as
        // an empty box and savePane writes it back as an empty string.
        if (value != null) {
            txtSrcTable.setText(value.getSourceTable());
            txtSrcField.setText(value.getSourceField());
            txtDstTable.setText(value.getDestinationTable());
            txtDstField.setText(value.getDestinationField());
            sqlEditor.setValue(value.getSQLType());
        }
    }

    // ================================================================================
    // Form
    // ================================================================================

    private GridBagLayout mainLayout = new GridBagLayout();
    /**
     * Field initializers run before the constructor body, so every component exists by the time
     * jbInit and the constructor configure it.
     */
    private JLabel lblSrcTable = new JLabel();
    private JTextField txtSrcTable = new JTextField();
    private JButton btnSrcTable = new JButton();
    private JLabel lblSQLType = new JLabel();
    private SQLTypeEditor sqlEditor = new SQLTypeEditor();
    private JLabel lblSrcField = new JLabel();
    private JLabel lblDstTable = new JLabel();
    private JLabel lblDstField = new JLabel();
    private JTextField txtSrcField = new JTextField();
    private JTextField txtDstTable = new JTextField();
    private JTextField txtDstField = new JTextField();
    private JButton btnSrcField = new JButton();
    private JButton btnDstTable = new JButton();
    private JButton btnDstField = new JButton();

    // Component initialization
    private void jbInit() throws Exception {
        lblSrcTable.setText("[Source table]");
        this.setLayout(mainLayout);
        // Each anonymous listener just forwards to a private handler below.
        btnSrcTable.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                btnSrcTable_actionPerformed(e);
            }
        });
        lblSQLType.setText("[SQL type]");
        lblSrcField.setText("[Source field]");
        lblDstTable.setText("[Destination table]");
        lblDstField.setText("[Destination field]");
        btnSrcField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                btnSrcField_actionPerformed(e);
            }
        });
        btnDstTable.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                btnDstTable_actionPerformed(e);
            }
        });
        btnDstField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                btnDstField_actionPerformed(e);
            }
        });
        // Grid positions, not the order of these calls, decide the layout. Rows 0 to 3 hold the
        // source table, source field, destination table and destination field, each with label,
        // text box and button in columns 0 to 2. Row 4 holds the SQL type label, with the editor
        // spanning columns 1 and 2. Only the text boxes and the editor have horizontal weight, so
        // extra width goes to them.
        this.add(lblSrcTable, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(txtSrcTable, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(btnSrcTable, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(lblSQLType, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 2, 2), 0, 0));
        this.add(sqlEditor, new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(lblSrcField, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(lblDstTable, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(lblDstField, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(txtSrcField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(txtDstTable, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(txtDstField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(btnSrcField, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(btnDstTable, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(btnDstField, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * Both source buttons make this same call with the source table and field boxes, so the table
     * button and the field button act alike.
     */
    private void btnSrcTable_actionPerformed(final ActionEvent e) {
        InputUtils.selectTableAndField(this, txtSrcTable, txtSrcField);
    }

    private void btnSrcField_actionPerformed(final ActionEvent e) {
        InputUtils.selectTableAndField(this, txtSrcTable, txtSrcField);
    }

    private void btnDstTable_actionPerformed(final ActionEvent e) {
        InputUtils.selectTableAndField(this, txtDstTable, txtDstField);
    }

    private void btnDstField_actionPerformed(final ActionEvent e) {
        InputUtils.selectTableAndField(this, txtDstTable, txtDstField);
    }

}
