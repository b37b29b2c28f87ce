package com.norsanor.ide.objectedit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.beans.PropertyEditorSupport;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * One cell editor used for one cell after another, as a table does with its editors.
 */
class PropertyTableCellEditorTest {

    @Test
    void editingASecondCellShowsThatCellsValue() {
        StringTableCellEditor editor = new StringTableCellEditor(new PropertyEditorSupport());
        JTable table = new JTable(2, 1);
        editor.getTableCellEditorComponent(table, "first", true, 0, 0);
        editor.cancelCellEditing();
        Container panel = (Container) editor.getTableCellEditorComponent(table, "second", true, 1, 0);
        assertEquals("second", ((JTextField) panel.getComponent(0)).getText());
    }
}
