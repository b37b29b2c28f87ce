package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableExchangeOperation;
import com.norsanor.ide.objectedit.CustomPropertyEditorSupport;

import java.awt.Component;

/**
 * Editor for the exchange operation of a field: the class name is typed in the cell, and the
 * custom editor also edits the operation's properties. There is no list of known operations, so
 * the editor offers no tags.
 */
public class ExchangeOperationPropertyEditor extends CustomPropertyEditorSupport {

	/**
	 * A null value shows as empty text.
	 */
	public String getAsText() {
		EditableExchangeOperation value = (EditableExchangeOperation) getValue();
		if (value != null && value.getClassName() != null) {
			return value.getClassName();
		} else {
			return ""; // $NON-NLS-0$
		}
	}

	/**
	 * Null or blank text clears the value. Other text sets the class name on the existing
	 * operation, keeping its properties, or on a new one when there is none.
	 */
	public void setAsText(String text) throws IllegalArgumentException {
		if (text == null || text.trim().length() == 0) {
			setValue(null);
		} else {
			EditableExchangeOperation operation = (EditableExchangeOperation) getValue();
			if (operation == null) {
				operation = new EditableExchangeOperation();
			}
			operation.setClassName(text.trim());
			setValue(operation);
		}
	}

	protected Component createCustomEditor() {
		return new ExchangeOperationPropertyPane(this);
	}

	/**
	 * This relies on createCustomEditor having produced an ExchangeOperationPropertyPane.
	 */
	protected void updateCustomEditor() {
		ExchangeOperationPropertyPane pane = (ExchangeOperationPropertyPane) getCustomEditor();
		pane.setValue((EditableExchangeOperation) getValue());
	}
}
