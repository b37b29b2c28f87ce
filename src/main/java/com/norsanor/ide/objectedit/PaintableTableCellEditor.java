/*
 * Cell editor for properties whose editor can paint its value: each cell editor reuses one
 * PropertyPainter as its editor component.
 */
package com.norsanor.ide.objectedit;

import java.beans.PropertyEditor;

import javax.swing.JComponent;
import javax.swing.JTable;

public class PaintableTableCellEditor extends PropertyTableCellEditor {
    private static final long serialVersionUID = 6750149233162753429L;

    private PropertyPainter painter;

    public PaintableTableCellEditor(PropertyEditor propertyEditor) {
        super(propertyEditor);
        painter = new PropertyPainter(propertyEditor);
    }

    /**
     * Loads the cell's value into the property editor before returning the painter, because the
     * painter draws whatever value that editor holds; the painter's background is set to match the
     * table.
     */
    protected JComponent getEditorComponent(
            JTable table, Object value) {
        
        painter.setBackground(table.getBackground());
        getPropertyEditor().setValue(value);
        return painter;
    }

}
