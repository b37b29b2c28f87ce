/*
 * Draws table cells as labels in two styles chosen by editability. Editable cells use a plain font
 * on white, or light grey when selected. Read-only cells use bold on the table-header colour, or
 * the table's selection colour when selected. ExtendedPropertyTableModel reports every cell
 * editable, so there all cells get the plain style.
 */
package com.norsanor.ibo.ide.editor.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class ExtendedPropertyTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -5354041820235094049L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (component instanceof JLabel) {
			Font tableFont = table.getFont();
			if (table.isCellEditable(row, column)) {
				// The font is rebuilt from the table's own font name and size, so only the style
				// changes between the two kinds of cell.
				setFont(new Font(tableFont.getName(), Font.PLAIN, tableFont.getSize()));
				if (isSelected) {
					setBackground(Color.LIGHT_GRAY);
				} else {
					setBackground(Color.WHITE);
				}
			} else {
				setFont(new Font(tableFont.getName(), Font.BOLD, tableFont.getSize()));
				if (isSelected) {
					setBackground(table.getSelectionBackground());
				} else {
					setBackground(UIManager.getColor("TableHeader.background"));
				}

			}
		}
		return component;
	}

}
