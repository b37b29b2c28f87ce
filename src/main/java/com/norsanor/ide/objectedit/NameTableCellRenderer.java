/*
 * Renders the property-name column of the object editor table, shading cells like the table header
 * and showing preferred properties in bold.
 */
package com.norsanor.ide.objectedit;

import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyDescriptor;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class NameTableCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 7014340103802371165L;

    public NameTableCellRenderer() {
        // On a DefaultTableCellRenderer this sets the colour for unselected cells; selected cells
        // still use the table's selection colour.
        setBackground(UIManager.getColor("TableHeader.background"));
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        ObjectEditorTableModel tableModel = (ObjectEditorTableModel) table.getModel();
        // The descriptor is fetched with the row index passed in, which requires the table's model
        // to be an ObjectEditorTableModel; any other model fails the cast.
        PropertyDescriptor descriptor = tableModel.getPropertyDescriptor(row);
        
        Component component = super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);
        // The superclass returns this renderer, so setFont changes the returned label. The font is
        // set on every call because one renderer is reused for all rows.
        if(component instanceof JLabel) {
            Font tableFont = table.getFont();
            if(descriptor.isPreferred())
                setFont(new Font(tableFont.getName(), Font.BOLD,
                        tableFont.getSize()));
            else
                setFont(new Font(tableFont.getName(), Font.PLAIN,
                        tableFont.getSize()));
        }
        return component;
    }

}
