/*
 * Panel that shows the keys of an EditableKeyFieldList in an ObjectList; its
 * KeyFieldsObjectListModel opens KeyFieldPane dialogs for adding and editing, and
 * KeyFieldListCellRenderer draws each entry by field name. setValue stores the list and
 * updateContent either enables the list and loads its keys, or disables it with an empty list when
 * the value is null.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableKeyFieldList;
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

public class KeyFieldsPropertyPane extends JPanel implements ContextHelp {

	private static final long serialVersionUID = 6862823321800705127L;
	private EditableKeyFieldList value; 
    private KeyFieldsObjectListModel keysModel;
    
    public KeyFieldsPropertyPane(KeyFieldsPropertyEditor editor) {
        super();
        try {
            // jbInit runs first because its placeholder label text is replaced by the localized
            // text set next.
            jbInit();
            lblKeys.setText(Strings.getString(getClass(), "lblKeys.text"));
            // The model gets this pane as the parent of the dialogs it opens.
            keysModel = new KeyFieldsObjectListModel(this); 
            pnlKeys.setModel(keysModel);
            pnlKeys.setRenderer(new KeyFieldListCellRenderer());
        } catch(Exception e) {
            // Setup failures are printed and swallowed, so the pane may come back with no model
            // installed.
            e.printStackTrace();
        }
    }

    public void showHelp() {
        Services.getHelpService().showHelp(this, "ide", "idehtml_editjdofiles_htm_key_fields");
    }

    public Dimension getPreferredSize() {
        // Fixed size regardless of content.
        return new Dimension(450, 350);
    }
    
    public void setValue(EditableKeyFieldList value) {
        this.value = value;
        updateContent();
    }
    
    private GridBagLayout mainLayout = new GridBagLayout();
    private JLabel lblKeys = new JLabel();
    private ObjectList pnlKeys = new ObjectList();
    
    private void jbInit() throws Exception  {
        setLayout(mainLayout);
        lblKeys.setText("[Keys]");
        add(lblKeys,        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0));
        add(pnlKeys,        new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    }
    
    private void updateContent() {
        if(value != null) {
            pnlKeys.setEnabled(true);
            keysModel.setItems(value.getKeys());
        } else {
            pnlKeys.setEnabled(false);
            keysModel.setItems(Collections.EMPTY_LIST);
        }
    }
}
