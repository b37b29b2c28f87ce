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
	 * The last operation (or null) set as value. While the cell is typed in, the value is the raw
	 * text; setAsText then renames this operation, so its properties are kept.
	 */
	private EditableExchangeOperation operation;

	public void setValue(Object value) {
		if (value == null || value instanceof EditableExchangeOperation) {
			operation = (EditableExchangeOperation) value;
		}
		super.setValue(value);
	}

	/**
	 * A null value shows as empty text; typed text is shown as it is.
	 */
	public String getAsText() {
		Object value = getValue();
		if (value instanceof String) {
			return (String) value;
		}
		if (operation != null && operation.getClassName() != null) {
			return operation.getClassName();
		} else {
			return ""; // $NON-NLS-0$
		}
	}

	/**
	 * Null or blank text clears the value. Other text sets the class name on the last operation,
	 * keeping its properties, or on a new one when there is none.
	 */
	public void setAsText(String text) throws IllegalArgumentException {
		if (text == null || text.trim().length() == 0) {
			setValue(null);
		} else {
			EditableExchangeOperation newValue = operation;
			if (newValue == null) {
				newValue = new EditableExchangeOperation();
			}
			newValue.setClassName(text.trim());
			setValue(newValue);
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
		pane.setValue(operation);
	}
}
