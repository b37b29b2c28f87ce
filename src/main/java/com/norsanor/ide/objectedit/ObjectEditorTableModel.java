/*
 * Table model listing the JavaBeans properties of one edited object, one row per property
 * descriptor, with a name column and a value column. setEditedObject replaces the rows by
 * introspecting the object's class and sorting the descriptors: preferred properties first, then
 * by display name. Reading a value, writing a value and deciding whether a value is editable all
 * go through PropertyUtils with the row's descriptor, so the row list and the edited object must
 * be switched together.
 */
package com.norsanor.ide.objectedit;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ObjectEditorTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 6883699667422272048L;
    public static final int NAME_COLUMN = 0;
    public static final int VALUE_COLUMN = 1;

    /**
     * Holds PropertyDescriptor objects in display order; the row index equals the list index.
     */
    private List items = new ArrayList();
    private Object editedObject;
    private PropertyDescriptorComparator comparator = new PropertyDescriptorComparator();

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return 2;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int colIndex) {
        switch (colIndex) {
        case NAME_COLUMN:
            return "Property";
        case VALUE_COLUMN:
            return "Value";
        default:
            return null;
        }
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        return items.size();
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int colIndex) {
        // The descriptor is looked up before the column is checked, so a bad row index throws even
        // for an unknown column.
        final PropertyDescriptor descriptor = getPropertyDescriptor(rowIndex);

        switch (colIndex) {
        case NAME_COLUMN:
            return descriptor.getDisplayName();
        case VALUE_COLUMN:
            // Values are read from the object on each call, so changes made elsewhere show at the
            // next repaint.
            return PropertyUtils.readValue(descriptor, editedObject);
        default:
            return null;
        }
    }

    /**
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int colIndex) {
        // Names are never editable; a value is editable only when its property is writeable.
        if(colIndex==VALUE_COLUMN)
            return PropertyUtils.isWriteable(getPropertyDescriptor(rowIndex));
        return false;
    }

    /**
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if(columnIndex==VALUE_COLUMN) {
            // Writes into the edited object, then refreshes the whole table, which also redraws
            // any other property a setter may have changed.
            PropertyUtils.writeValue(getPropertyDescriptor(rowIndex),editedObject, aValue);
            fireTableDataChanged();
        }
            
    }

    public void setEditedObject(Object editedObject) {

        // Old rows are removed and reported first, with the old object already cleared; for
        // example, 5 rows fire a deletion of rows 0 to 4. Only then are the new object's rows
        // built.
        int size = items.size();
        if (size > 0) {
            this.editedObject = null;
            items.clear();
            fireTableRowsDeleted(0, size - 1);
        }
        this.editedObject = editedObject;
        if (editedObject != null) {
            try {
                // Introspection covers the whole class hierarchy, so inherited properties, such as
                // the read-only class property from Object, are listed too.
                BeanInfo beanInfo = Introspector.getBeanInfo(editedObject.getClass());
                PropertyDescriptor[] propDescr = beanInfo.getPropertyDescriptors();
                items.addAll(Arrays.asList(propDescr));
                // Sorting happens before the insertion event, so listeners see the final order.
                Collections.sort(items, comparator);
                size = items.size();
                if (size > 0) {
                    fireTableRowsInserted(0, size - 1);
                }
                
            } catch (IntrospectionException ex) {
                // On introspection failure the new object is kept, but the table stays empty.
                ex.printStackTrace();
            }
        }        
    }

    public Object getEditedObject() {
        return editedObject;
    }

    public PropertyDescriptor getPropertyDescriptor(int rowIndex) {
        return (PropertyDescriptor) items.get(rowIndex);
    }
    private static class PropertyDescriptorComparator implements Comparator {

        /**
         * Preferred properties come before the rest. Within each group, display names compare
         * case-sensitively, so "Zeta" sorts before "alpha".
         */
        public int compare(Object obj1, Object obj2) {
            final PropertyDescriptor pd1 = (PropertyDescriptor) obj1;
            final PropertyDescriptor pd2 = (PropertyDescriptor) obj2;

            if (pd1.isPreferred() && !pd2.isPreferred()) {
                return -1;
            }

            if (!pd1.isPreferred() && pd2.isPreferred()) {
                return 1;
            }

            return pd1.getDisplayName().compareTo(pd2.getDisplayName());
        }

    }

}
