/*
 * A panel that lists the keys of one EditableMultiTableKeyList in an ObjectList. The list is
 * backed by a MultiTableKeysObjectListModel, whose add and edit open the single-key dialog, and
 * its cells are drawn by MultiTableKeyListCellRenderer. setValue passes the list's keys to the
 * model. Given null, it disables the list and shows it empty. Help is served from the
 * "idehtml_editjdofiles_htm_multi_table_keys" topic.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMultiTableKeyList;
import com.norsanor.ui.swing.ObjectList;
import com.norsanor.ui.swing.dialog.ContextHelp;
import com.norsanor.util.Strings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MultiTableKeysPropertyPane extends JPanel implements ContextHelp {
    private static final long serialVersionUID = 2360099949767582247L;

    private EditableMultiTableKeyList value;
    private MultiTableKeysObjectListModel keysModel;

    public MultiTableKeysPropertyPane(MultiTableKeysPropertyEditor editor) {
        try {
            jbInit();
            // The model is given this panel as the owner of the dialogs it opens.
            keysModel = new MultiTableKeysObjectListModel(this);
            pnlKeys.setModel(keysModel);
            pnlKeys.setRenderer(new MultiTableKeyListCellRenderer());
            lblKeys.setText(Strings.getString(getClass(), "lblKeys.text")); //$NON-NLS-1$            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showHelp() {
        Services.getHelpService().showHelp(this, "ide", "idehtml_editjdofiles_htm_multi_table_keys");
    }

    /**
     * A fixed 450 by 350 size, whatever the content.
     */
    public Dimension getPreferredSize() {
        return new Dimension(450, 350);
    }

    public void setValue(EditableMultiTableKeyList value) {
        this.value = value;
        updateContent();
    }

    private GridBagLayout mainLayout = new GridBagLayout();
    private JLabel lblKeys = new JLabel();
    private ObjectList pnlKeys = new ObjectList();

    private void jbInit() throws Exception {
        this.setLayout(mainLayout);
        lblKeys.setText("[Multi table keys]");
        this.add(lblKeys, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
        this.add(pnlKeys, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * A null value disables the list and shows Collections.EMPTY_LIST, which cannot be changed.
     * Otherwise the model is handed the list object that getKeys returns.
     */
    private void updateContent() {
        if (value != null) {
            pnlKeys.setEnabled(true);
            keysModel.setItems(value.getKeys());
        } else {
            pnlKeys.setEnabled(false);
            keysModel.setItems(Collections.EMPTY_LIST);
        }
    }
}
