/*
 * Table used by the object editor. It accepts only an ObjectEditorTableModel and chooses a cell
 * editor for each value cell from the property's PropertyEditor. A paintable editor gets a
 * painting cell editor, one with tags gets a tag-based editor, and any other gets a text editor.
 * Cells whose property is not writeable, or has no editor, get none.
 */
package com.norsanor.ide.objectedit;

import java.awt.event.KeyEvent;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class ObjectEditorTable extends JTable {
    private static final long serialVersionUID = 7554639829941810565L;

    public ObjectEditorTable(ObjectEditorTableModel model) {
        super(model);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Makes the table stop editing when it loses focus instead of leaving the editor open.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // TAB and Shift+TAB move cell by cell across a row and wrap to the next or previous row,
        // rather than moving focus out of the table.
        getInputMap().put(KeyStroke.getKeyStroke("TAB"),"selectNextRowCell");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,KeyEvent.SHIFT_MASK),"selectPreviousRowCell");
        getColumnModel().setColumnMargin(1);
    }
    
    /**
     * JTable's constructor also calls setModel, so the type check applies from construction on.
     */
    public void setModel(TableModel model) {
        if (model instanceof ObjectEditorTableModel) {
            super.setModel(model);
        } else {
            throw new IllegalArgumentException(
                    "The model must be a ObjectEditorTableModel");
        }
    }

    public TableCellEditor getCellEditor(int rowIndex, int colIndex) {
        if (colIndex == ObjectEditorTableModel.VALUE_COLUMN) {
            ObjectEditorTableModel model = (ObjectEditorTableModel) getModel();
            if (model.isCellEditable(rowIndex, colIndex)) {
                final PropertyDescriptor descriptor = model
                        .getPropertyDescriptor(rowIndex);
                final PropertyEditor propertyEditor = PropertyUtils
                        .createPropertyEditor(descriptor);
                // Order matters: a paintable editor wins even if it also has tags, and tags win
                // over plain text.
                if (propertyEditor != null) {
                    if (propertyEditor.isPaintable()) {
                        return new PaintableTableCellEditor(propertyEditor);
                    }
                    if (propertyEditor.getTags() != null) {
                        return new TagsTableCellEditor(propertyEditor);
                    }
                    return new StringTableCellEditor(propertyEditor);

                }
            }

        }
        // With a null editor, JTable does not start an edit in this cell.
        return null;
    }

    /**
     * Returns the editor of the cell now being edited, or null when none is.
     */
    public TableCellEditor getCellEditor() {
        return cellEditor;
    }



}
