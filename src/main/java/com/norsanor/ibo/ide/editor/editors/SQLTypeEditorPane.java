/*
 * Edits one SQL column type inside a dialog pane: a type name plus optional length, precision,
 * scale and format. setValue copies an EditableSQLType into the widgets. verifyPane checks that
 * the numeric fields parse as integers. getValue builds a fresh EditableSQLType from the widgets,
 * or returns null when no type name is entered. The constructor must run jbInit before setting the
 * localized label texts, because jbInit writes bracketed placeholder texts into the same labels.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableSQLType;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.StringUtils;
import com.norsanor.util.Strings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class SQLTypeEditorPane extends DefaultDialogPane {
    private static final long serialVersionUID = -5648914650235671106L;

    /**
     * Any exception from layout or resource lookup is only printed, and the remaining steps are
     * skipped. The pane is still constructed, but some labels may keep their bracketed placeholder
     * text.
     */
    public SQLTypeEditorPane() {
        super();
        try {
            jbInit();
            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            // The combo's list comes from SQLTypeComboBoxModel. Because jbInit made the combo
            // editable, a type name typed by hand is also returned by getSelectedItem.
            cboType.setModel(new SQLTypeComboBoxModel());
            lblType.setText(Strings.getString(getClass(), "lblType.text"));
            pnlExtended.setBorder(BorderFactory.createTitledBorder(Strings.getString(getClass(),
                    "pnlExtended.title")));
            lblLength.setText(Strings.getString(getClass(), "lblLength.text"));
            lblPrecision.setText(Strings.getString(getClass(), "lblPrecision.text"));
            lblScale.setText(Strings.getString(getClass(), "lblScale.text"));
            lblFormat.setText(Strings.getString(getClass(), "lblFormat.text"));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return Strings.getString(getClass(), "title");
    }

    /**
     * The numeric fields are checked only when a type name is present, which matches getValue: it
     * ignores them when the type is empty. The first bad field stops the check, so the user sees
     * at most one message. Example: type "VARCHAR" with length "abc" shows a message naming the
     * length label and returns false.
     */
    public boolean verifyPane() {
        String type = (String)cboType.getSelectedItem();
        if(!StringUtils.isEmpty(type)) {
            if(!checkInteger(txtLength, Strings.getString(getClass(), "lblLength.text"))) return false;
            if(!checkInteger(txtPrecision, Strings.getString(getClass(), "lblPrecision.text"))) return false;
            if(!checkInteger(txtScale, Strings.getString(getClass(), "lblScale.text"))) return false;
        }
        return true;
    }
    
    /**
     * A null value clears all five widgets.
     */
    public void setValue(EditableSQLType value) {
        if(value != null) {
            cboType.setSelectedItem(value.getType());
            if(value.getLength() != null) {
                txtLength.setText(value.getLength().toString());
            }
            if(value.getPrecision() != null) {
                txtPrecision.setText(value.getPrecision().toString());
            }
            if(value.getScale() != null) {
                txtScale.setText(value.getScale().toString());
            }
            txtFormat.setText(value.getFormat());
        }
        else {
            cboType.setSelectedItem(null);
            txtLength.setText(null);
            txtPrecision.setText(null);
            txtScale.setText(null);
            txtFormat.setText(null);
        }
    }
    
    /**
     * Returns a new object on each call instead of updating the one passed to setValue. Numbers
     * that do not parse become null through getInteger. An empty format is left unset rather than
     * stored as an empty string.
     */
    public EditableSQLType getValue() {
        String type = (String)cboType.getSelectedItem();
        if(StringUtils.isEmpty(type)) return null;
        EditableSQLType value = new EditableSQLType();
        value.setType(type);
        value.setLength(getInteger(txtLength, null));
        value.setPrecision(getInteger(txtPrecision, null));
        value.setScale(getInteger(txtScale, null));
        String format = txtFormat.getText();
        if(!StringUtils.isEmpty(format)) {
            value.setFormat(format);
        }
        return value;
    }
    
    /**
     * The width is pinned to 300 pixels while the height still comes from the layout. Copying
     * first leaves the superclass's Dimension unmodified.
     */
    public Dimension getPreferredSize() {
        Dimension size = new Dimension(super.getPreferredSize());
        size.width = 300;
        return size;
    }
    
    private GridBagLayout mainLayout = new GridBagLayout();
    private JLabel lblType = new JLabel();
    private JComboBox cboType = new JComboBox();
    private JPanel pnlExtended = new JPanel();
    private JLabel lblLength = new JLabel();
    private GridBagLayout extendedLayout = new GridBagLayout();
    private JLabel lblPrecision = new JLabel();
    private JTextField txtLength = new JTextField();
    private JTextField txtPrecision = new JTextField();
    private JLabel lblScale = new JLabel();
    private JLabel lblFormat = new JLabel();
    private JTextField txtScale = new JTextField();
    private JTextField txtFormat = new JTextField();

    /**
     * Row 0 holds the type label and the stretching combo. Row 1 holds the extended panel, which
     * spans both columns and stacks length, precision, scale and format as label/field rows. The
     * bracketed texts are placeholders that the constructor overwrites.
     */
    private void jbInit() throws Exception {
        lblType.setText("[SQL type]");
        setLayout(mainLayout);
        cboType.setEditable(true);
        lblLength.setText("[Length]");
        pnlExtended.setLayout(extendedLayout);
        lblPrecision.setText("[Precision]");
        lblScale.setText("[Scale]");
        lblFormat.setText("[Format]");
        add(lblType, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        add(cboType, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        add(pnlExtended, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 2, 2, 2), 0, 0));
        pnlExtended.add(lblLength, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        pnlExtended.add(lblPrecision, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        pnlExtended.add(txtLength, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        pnlExtended.add(txtPrecision, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        pnlExtended.add(lblScale, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        pnlExtended.add(lblFormat, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        pnlExtended.add(txtScale, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        pnlExtended.add(txtFormat, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * Empty text passes because every numeric attribute is optional. Text that Integer.parseInt
     * rejects fails and shows an information dialog built from the given field name. That includes
     * surrounding spaces, such as " 12", and values beyond int range, such as "3000000000".
     */
    private boolean checkInteger(JTextComponent textComponent, String name) {
        String text = textComponent.getText();
        if(!StringUtils.isEmpty(text)) {
            try {
                Integer.parseInt(text);
            }
            catch(Exception ex) {
                Services.getDialogService().showInformationDialog(
                        this, 
                        name + " must be a valid integer value.");
                return false;
            }
        }
        return true;
    }
    
    /**
     * Uses the same parsing rule as checkInteger, but silently: "12" gives 12, while empty,
     * non-numeric or out-of-range text yields defaultValue, which every caller here passes as
     * null.
     */
    private Integer getInteger(JTextComponent textComponent, Integer defaultValue) {
        String text = textComponent.getText();
        if(!StringUtils.isEmpty(text)) {
            try {
                return new Integer(text);
            }
            catch(Exception ex) {
                // Ignore
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
