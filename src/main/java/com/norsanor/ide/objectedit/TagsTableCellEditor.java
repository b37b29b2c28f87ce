package com.norsanor.ide.objectedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Table cell editor for tagged property editors.
 */
public class TagsTableCellEditor extends PropertyTableCellEditor implements ActionListener {

	private static final long serialVersionUID = -5487780306696205831L;
	private JComboBox comboBox = new JComboBox();
	/**
	 * True while the selection is set from code, so actionPerformed ignores the action event that
	 * setSelectedItem fires.
	 */
	private boolean updating;

	/**
	 * Creates editor.
	 * 
	 * @param propertyEditor
	 *            Tagged property editor. It should return defined tags.
	 */
	public TagsTableCellEditor(PropertyEditor propertyEditor) {
		super(propertyEditor);
		// getTags() must not return null, or the model constructor throws.
		comboBox.setModel(new TagsComboBoxModel(propertyEditor.getTags()));
		comboBox.setBorder(null);
		comboBox.addActionListener(this);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Overriden to return combo box with list of values defined by tagged
	 * property editor.
	 */
	protected JComponent getEditorComponent(JTable table, Object value) {
		comboBox.setFont(table.getFont());
		getPropertyEditor().setValue(value);
		updating = true;
		comboBox.setSelectedItem(getPropertyEditor().getAsText());
		updating = false;
		return comboBox;
	}

	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(ActionEvent e) {
		if (updating)
			return;

		// The selection is converted back through setAsText. changed is set before stopCellEditing
		// so the edit commits instead of being cancelled.
		getPropertyEditor().setAsText((String) comboBox.getSelectedItem());
		setChanged(true);
		stopCellEditing();
	}

	/**
	 * Returns tagged property editor value as a combo box.
	 */
	public JComponent getEditorComponent(Object value) {
		// Same as the table variant, but leaves the font unchanged.
		getPropertyEditor().setValue(value);
		updating = true;
		comboBox.setSelectedItem(getPropertyEditor().getAsText());
		updating = false;
		return comboBox;
	}
}
