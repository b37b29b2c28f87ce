/*
 * List model for EditableInheritance.Subclass items. Its add and edit open a modal OK/Cancel
 * dialog holding a SubclassPane, parented to the component given at construction.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableInheritance;
import com.norsanor.ui.swing.DefaultObjectListModel;
import com.norsanor.ui.swing.dialog.BasicDialog;

import javax.swing.JComponent;

public class SubclassesObjectListModel extends DefaultObjectListModel {

    private static final long serialVersionUID = -3698003518145701861L;
    private JComponent parent;

    public SubclassesObjectListModel(final JComponent parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void add() {
        // The new subclass is added only when the dialog ends with OK; cancelling drops it.
        final EditableInheritance.Subclass newValue = new EditableInheritance.Subclass();
        if (showDialog(newValue)) {
            add(newValue);
        }
    }

    @Override
    public void edit(final Object item) {
        // The pane edits the list's own item in place, and super.edit is reached only after OK. An
        // item that is not a Subclass makes the cast throw ClassCastException.
        final EditableInheritance.Subclass value = (EditableInheritance.Subclass) item;
        if (showDialog(value)) {
            super.edit(item);
        }
    }

    private boolean showDialog(final EditableInheritance.Subclass value) {
        final BasicDialog dlg = BasicDialog.create(parent, null, BasicDialog.MODE_OK_CANCEL);
        final SubclassPane pane = new SubclassPane();
        pane.setValue(value);
        dlg.setUserPane(pane);
        if (dlg.showModal() == BasicDialog.RESULT_OK) {
            return true;
        }
        return false;
    }

}
