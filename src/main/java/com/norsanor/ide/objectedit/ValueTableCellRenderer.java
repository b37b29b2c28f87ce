/*
 * Renders property value cells. It gets the row's property descriptor from the table model and
 * builds a property editor for it, then shows either a painter for paintable editors or the
 * editor's text in the default label; rows with no editor show the raw value.
 */
package com.norsanor.ide.objectedit;

import java.awt.Component;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Value table cell renderer uses value table model to get additional cell
 * renderering information.
 */
public class ValueTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 5808119218981603639L;

	/**
	 * Creates instance of value table cell renderer.
	 */
	public ValueTableCellRenderer() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

		// The table model must be an ObjectEditorTableModel, or this cast throws
		// ClassCastException.
		ObjectEditorTableModel tableModel = (ObjectEditorTableModel) table.getModel();
		PropertyDescriptor descriptor = tableModel.getPropertyDescriptor(row);
		// A new editor is made on each render call, so no editor state carries over between cells.
		PropertyEditor propertyEditor = PropertyUtils.createPropertyEditor(descriptor);
		if (propertyEditor != null) {
			if (propertyEditor.isPaintable()) {
				propertyEditor.setValue(value);
				return new PropertyPainter(propertyEditor);
			} else {
				propertyEditor.setValue(value);
				value = propertyEditor.getAsText();
				if (value == null)
					value = ""; //$NON-NLS-1$
			}
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
