/*
 * A list model whose add and edit actions open a modal OK/Cancel dialog holding a
 * MultiTableKeyPane. add appends a new key, and edit passes the item on to the base class, only
 * when the dialog closes with OK.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMultiTableKey;
import com.norsanor.ui.swing.DefaultObjectListModel;
import com.norsanor.ui.swing.dialog.BasicDialog;

import javax.swing.JComponent;

public class MultiTableKeysObjectListModel extends DefaultObjectListModel {
	private static final long serialVersionUID = -7131690037638825615L;

	/**
	 * The owner passed to BasicDialog.create for every dialog this model opens.
	 */
	private JComponent parent;

	public MultiTableKeysObjectListModel(JComponent parent) {
		this.parent = parent;
	}

	/**
	 * The new key starts blank. On Cancel it is discarded and never added.
	 */
	public void add() {
		EditableMultiTableKey newValue = new EditableMultiTableKey();
		if (showDialog(newValue)) {
			add(newValue);
		}
	}

	/**
	 * The pane receives the list's own object, not a copy. super.edit runs only after OK.
	 */
	public void edit(Object item) {
		EditableMultiTableKey value = (EditableMultiTableKey) item;
		if (showDialog(value)) {
			super.edit(item);
		}
	}

	/**
	 * Only RESULT_OK counts as accepted. Any other result is treated as Cancel.
	 */
	private boolean showDialog(EditableMultiTableKey value) {
		BasicDialog dlg = BasicDialog.create(parent, null, BasicDialog.MODE_OK_CANCEL);
		MultiTableKeyPane pane = new MultiTableKeyPane();
		pane.setValue(value);
		dlg.setUserPane(pane);
		if (dlg.showModal() == BasicDialog.RESULT_OK) {
			return true;
		}
		return false;
	}
}
