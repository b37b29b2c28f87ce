/*
 * Edits the class name and id of one EditableInheritance.Subclass in a dialog pane. setValue fills
 * two text fields from the object and keeps it, verifyPane rejects an empty class name field, and
 * savePane writes both fields back into the same object. A browse button next to the class name
 * hands that field to InputUtils.selectClass. The button is enabled only when a class chooser is
 * available.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableInheritance;
import com.norsanor.tool.impl.ibo.utils.InputUtils;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.swing.dialog.DefaultDialogPane;
import com.norsanor.util.Strings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SubclassPane extends DefaultDialogPane {

    private static final long serialVersionUID = 7318490253309998154L;

    private EditableInheritance.Subclass value;

    public SubclassPane() {
        super();
        // A failure at any step in this try is printed and skips the later steps. The button icon,
        // its enabled state or the localized labels may then stay as jbInit set them.
        try {
            jbInit();
            setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            btnBrowseClasses.setMargin(new Insets(1, 1, 1, 1));
            btnBrowseClasses.setIcon(ImageLoader.getImage("com/norsanor/ui/icons/class16.gif")); //$NON-NLS-1$
            btnBrowseClasses.setEnabled(Services.getDialogService().isClassChooserAvailable());
            lblClassName.setText(Strings.getString(getClass(), "lblClassName.text")); //$NON-NLS-1$
            lblId.setText(Strings.getString(getClass(), "lblId.text")); //$NON-NLS-1$
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // Copies the inherited size, keeps the height and fixes the width at 300, so a computed
        // 380 by 90 becomes 300 by 90.
        final Dimension size = new Dimension(super.getPreferredSize());
        size.width = 300;
        return size;
    }

    @Override
    public String getTitle() {
        return Strings.getString(getClass(), "title"); //$NON-NLS-1$
    }

    @Override
    public boolean verifyPane() {
        // Only the class name is checked; the id may be left empty.
        if (!InputUtils.checkNotEmpty(txtClassName, Strings.getString(getClass(), "lblClassName.text"))) { //$NON-NLS-1$
            return false;
        }
        return true;
    }

    @Override
    public void savePane() {
        if (value != null) {
            // The class name is trimmed, but the id is stored exactly as typed, spaces included.
            // Empty boxes are stored as empty strings.
            value.setClassName(txtClassName.getText().trim());
            value.setId(txtId.getText());
        }
    }

    public void setValue(final EditableInheritance.Subclass value) {
        this.value = value;
        // A null argument unbinds the pane without clearing the fields, and savePane then writes
        // nothing.
        if (value != null) {
            txtClassName.setText(value.getClassName());
            txtId.setText(value.getId());
        }
    }

    // ================================================================================
    // Form
    // ================================================================================

    private GridBagLayout mainLayout = new GridBagLayout();
    private JLabel lblClassName = new JLabel();
    private JTextField txtClassName = new JTextField();
    private JButton btnBrowseClasses = new JButton();
    private JLabel lblId = new JLabel();
    private JTextField txtId = new JTextField();

    // Component initialization
    private void jbInit() throws Exception {
        lblClassName.setText("[Class name]");
        this.setLayout(mainLayout);
        btnBrowseClasses.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                btnBrowseClasses_actionPerformed(e);
            }
        });
        lblId.setText("[Id]");
        // Row 0 holds the label, the class name box and the browse button. Row 1 holds only the id
        // label and box, leaving column 2 empty. The id label is centred and stretched, unlike the
        // class name label, which is anchored west.
        this.add(lblClassName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        this.add(txtClassName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        this.add(btnBrowseClasses, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
        this.add(lblId, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
        this.add(txtId, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    }

    private void btnBrowseClasses_actionPerformed(final ActionEvent e) {
        InputUtils.selectClass(this, txtClassName);
    }

}
