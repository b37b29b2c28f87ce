/*
 * Keeps a list of EditableFieldReference items whose add and edit actions each open a modal
 * OK/Cancel dialog holding a FieldReferencePane bound to the item, and change the list only when
 * the dialog ends with OK.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableFieldReference;
import com.norsanor.ui.swing.DefaultObjectListModel;
import com.norsanor.ui.swing.dialog.BasicDialog;

import javax.swing.JComponent;

public class FieldReferencesObjectListModel extends DefaultObjectListModel {
    
	private static final long serialVersionUID = 6851045214815594900L;
	private JComponent parent;

    public FieldReferencesObjectListModel(JComponent parent) {
        this.parent = parent;
    }
    
    public void add() {
        // A fresh reference is built first and appended only on OK, so Cancel drops it without
        // changing the list.
        EditableFieldReference newValue = new EditableFieldReference();
        if(showDialog(newValue)) {
            add(newValue);
        }
    }
    
    public void edit(Object item) {
        EditableFieldReference value = (EditableFieldReference)item;
        // The same item object is handed to the pane, and super.edit runs only after OK.
        if(showDialog(value)) {
            super.edit(item);
        }
    }
    
    private boolean showDialog(EditableFieldReference value) {
        // Returns true only for RESULT_OK; closing the dialog any other way counts as Cancel.
        BasicDialog dlg = BasicDialog.create(parent, null, BasicDialog.MODE_OK_CANCEL);
        FieldReferencePane pane = new FieldReferencePane();
        pane.setValue(value);
        dlg.setUserPane(pane);
        if(dlg.showModal() == BasicDialog.RESULT_OK) {
            return true;
        } else {
            return false;
        }
    }     
}
