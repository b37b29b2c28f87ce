package com.norsanor.ui.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the cells the table does not let the user edit on the background of a panel, so they
 * read as read-only. Editable and selected cells look as usual.
 */
public class ReadOnlyTableCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = -6235420914460393155L;

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The background is set on every call, because the renderer is reused for every cell.
        setBackground(null);
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (!isSelected && !table.isCellEditable(row, column)) {
            setBackground(UIManager.getColor("Panel.background"));
        }
        return this;
    }
}
