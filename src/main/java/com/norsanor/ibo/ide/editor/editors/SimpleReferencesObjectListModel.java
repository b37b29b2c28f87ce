/*
 * List model for EditableSimpleReference items. Its add and edit open a modal OK/Cancel dialog
 * holding a SimpleReferencePane, parented to the component given at construction.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableSimpleReference;
import com.norsanor.ui.swing.DefaultObjectListModel;
import com.norsanor.ui.swing.dialog.BasicDialog;

import javax.swing.JComponent;

public class SimpleReferencesObjectListModel extends DefaultObjectListModel {

    private static final long serialVersionUID = 4754073467899859732L;
    private JComponent parent;

    public SimpleReferencesObjectListModel(final JComponent parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void add() {
        // A fresh reference is added only when the dialog ends with OK; on cancel it is dropped.
        final EditableSimpleReference newValue = new EditableSimpleReference();
        if (showDialog(newValue)) {
            add(newValue);
        }
    }

    @Override
    public void edit(final Object item) {
        // The pane is bound to the list's own item, so its writes change that object directly. The
        // cast throws ClassCastException for any other item type.
        final EditableSimpleReference value = (EditableSimpleReference) item;
        if (showDialog(value)) {
            super.edit(item);
        }
    }

    private boolean showDialog(final EditableSimpleReference value) {
        final BasicDialog dlg = BasicDialog.create(parent, null, BasicDialog.MODE_OK_CANCEL);
        final SimpleReferencePane pane = new SimpleReferencePane();
        pane.setValue(value);
        dlg.setUserPane(pane);
        if (dlg.showModal() == BasicDialog.RESULT_OK) {
            return true;
        }
        return false;
    }

}
