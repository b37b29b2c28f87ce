package com.norsanor.ide.objectedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyEditor;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Table cell editor that is used to edit string values.
 */
class StringTableCellEditor extends PropertyTableCellEditor implements ActionListener, DocumentListener {

	private static final long serialVersionUID = 347603956914676423L;
	private String oldText = null;

	/**
	 * Create new instance of StringTableCellEditor editor.
	 * 
	 * @param propertyEditor
	 *            Property editor that has capability to read/write values as
	 *            text.
	 */
	public StringTableCellEditor(PropertyEditor propertyEditor) {
		super(propertyEditor);
		// textField is set by its field initializer, which runs after super(...) returns, so it is
		// non-null here.
		textField.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent keystroke) {
				checkTextField();
			}
		});
		textField.setBorder(null);
		textField.addActionListener(this);
		textField.getDocument().addDocumentListener(this);
	}

	/**
	 * Stops table cell editing. If value was changed, will save the value and
	 * then stop cell editing.
	 * 
	 * @return true if editing was stopped
	 */
	public boolean stopCellEditing() {

		// The text is pushed through setAsText only when it was edited; otherwise the parent
		// cancels the edit.
		if (isChanged()) {
			String text = textField.getText();
			getPropertyEditor().setAsText(text);
		}
		return super.stopCellEditing();
	}

	private JTextField textField = new JTextField();

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * Takes value parameter, creates string representation of value and edits
	 * it using embedded text field component.
	 */
	protected JComponent getEditorComponent(JTable table, Object value) {

		textField.setFont(table.getFont());

		// The value goes through the property editor so that the field shows its text form;
		// oldText records that starting text for checkTextField.
		getPropertyEditor().setValue(value);

		textField.setText(getPropertyEditor().getAsText());

		this.oldText = textField.getText();

		return textField;
	}

	/**
	 * Triggers table cell edit stop. When action is triggered (for example, by
	 * pushing enter on keyboard), property value is updated and cell editing is
	 * stopped.
	 * 
	 * @param e
	 *            Triggered action
	 */
	public void actionPerformed(ActionEvent e) {
		// Enter in the field commits the edit.
		stopCellEditing();
	}

	/**
	 * Updates property editor value. When text field content is changed, the
	 * editor is marked as changed and property editor value is updated.
	 * 
	 * @param e
	 *            Event with change details
	 */

	public void changedUpdate(DocumentEvent e) {
		// Every document edit marks the editor changed and mirrors the raw text into the property
		// editor with setValue, not setAsText.
		setChanged(true);
		getPropertyEditor().setValue(textField.getText());
		checkTextField();
	}

	public void insertUpdate(DocumentEvent e) {
		setChanged(true);
		getPropertyEditor().setValue(textField.getText());
		checkTextField();
	}

	public void removeUpdate(DocumentEvent e) {
		setChanged(true);
		getPropertyEditor().setValue(textField.getText());
		checkTextField();
	}

	/**
	 * Runs on keystrokes and document events. It updates the property value only when the text
	 * differs from the last text seen, and records that text in oldText.
	 */
	final void checkTextField() {

		String txt = textField.getText();

		if (textField.getText() != null) {
			if (!txt.equals(oldText)) {
				oldText = txt;
				getPropertyEditor().setValue(txt);
			}
		} else {
			if (oldText != null) {
				setChanged(true);
				oldText = textField.getText();
				getPropertyEditor().setValue(textField.getText());
			}
		}
	}
}
