/*
 * Shows the properties of any object as a two-column table of names and values and lets them be
 * edited in place. The table model introspects the object passed to setEditedObject, the table
 * picks a cell editor for each property row, and dedicated renderers style the name and value
 * columns. A static block registers the package's editors for String, boolean and Boolean with the
 * JavaBeans PropertyEditorManager when the class is loaded.
 */
package com.norsanor.ide.objectedit;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorManager;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class ObjectEditor extends JPanel implements PropertyChangeListener {
    private static final long serialVersionUID = -9102683920179253331L;
    private ObjectEditorTableModel tableModel;
    private ObjectEditorTable tblEditors;

    /**
     * jbInit sets up the scroll pane first; the table is then built and placed in its viewport.
     * Any exception is printed and the panel stays without a table.
     */
    public ObjectEditor() {
        try {
            jbInit();
            this.tableModel = new ObjectEditorTableModel();
            this.tblEditors = new ObjectEditorTable(tableModel);
            TableColumn nameColumn = tblEditors.getColumnModel().getColumn(
                    ObjectEditorTableModel.NAME_COLUMN);
            nameColumn.setCellRenderer(new NameTableCellRenderer());
            TableColumn valueColumn = tblEditors.getColumnModel().getColumn(
                    ObjectEditorTableModel.VALUE_COLUMN);
            valueColumn.setCellRenderer(new ValueTableCellRenderer());
            scrEditors.getViewport().add(tblEditors, null);
            tblEditors.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tblEditors.setSurrendersFocusOnKeystroke(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    };

    static {
        // These registrations apply to the whole JVM and run once, when the class is first loaded,
        // replacing any editors registered earlier for these types.
        PropertyEditorManager.registerEditor(String.class,
                StringPropertyEditor.class);
        PropertyEditorManager.registerEditor(boolean.class,
                BooleanPropertyEditor.class);
        PropertyEditorManager.registerEditor(Boolean.class,
                BooleanObjectPropertyEditor.class);
    }
    
    /**
     * An open cell edit is cancelled first, discarding its pending value, because the model's rows
     * are about to be removed and rebuilt for the new object.
     */
    public void setEditedObject(Object editedObject) {
        if(tblEditors.isEditing()) {
            TableCellEditor editor = tblEditors.getCellEditor();
            if(editor!=null)
                editor.cancelCellEditing();
        }
        tableModel.setEditedObject(editedObject);
    }

    public Object getEditedObject() {
        return tableModel.getEditedObject();
    }

    public void propertyChange(PropertyChangeEvent e) {
        // not supported yet
    }
    
    private JScrollPane scrEditors = new JScrollPane();
    private BorderLayout mainLayout = new BorderLayout();

    private void jbInit() throws Exception {
        this.setLayout(mainLayout);
        this.add(scrEditors,BorderLayout.CENTER);
    }

}
