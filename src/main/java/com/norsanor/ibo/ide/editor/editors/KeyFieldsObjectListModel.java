/*
 * Keeps a list of EditableKeyField items whose add and edit actions each open a modal OK/Cancel
 * dialog holding a KeyFieldPane bound to the item, and change the list only when the dialog ends
 * with OK.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableKeyField;
import com.norsanor.ui.swing.DefaultObjectListModel;
import com.norsanor.ui.swing.dialog.BasicDialog;

import javax.swing.JComponent;

public class KeyFieldsObjectListModel extends DefaultObjectListModel {
	private static final long serialVersionUID = -9110817766532888574L;

	private JComponent parent;

    public KeyFieldsObjectListModel(JComponent parent) {
        this.parent = parent;
    }
    
    public void add() {
        // A new key field is appended only when the dialog ends with OK; on Cancel it is
        // discarded.
        EditableKeyField newValue = new EditableKeyField();
        if(showDialog(newValue)) {
            add(newValue);
        }
    }
    
    public void edit(Object item) {
        EditableKeyField value = (EditableKeyField)item;
        // The same item object is handed to the pane, and super.edit runs only after OK.
        if(showDialog(value)) {
            super.edit(item);
        }
    }
    
    private boolean showDialog(EditableKeyField value) {
        BasicDialog dlg = BasicDialog.create(parent, null, BasicDialog.MODE_OK_CANCEL);
        KeyFieldPane pane = new KeyFieldPane();
        pane.setValue(value);
        dlg.setUserPane(pane);
        if(dlg.showModal() == BasicDialog.RESULT_OK) {
            return true;
        } else {
            return false;
        }
    }    
}
