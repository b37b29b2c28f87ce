/*
 * Wraps a live JDOIndex so an editor can change its name, table, unique flag, columns and fields
 * through bean-style setters that fire property-change events. Every setter reads the old value
 * first, then writes straight into the wrapped index, then fires the event. writeTo copies the
 * scalar attributes into another index. The column and field lists are exchanged as
 * EditableColumnList and EditableFieldList objects.
 */
package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.jdo.JDOIndex;

public class EditableJDOIndex extends EditableObject {
    
    
    private JDOIndex jdoIndex;


    /**
     * The index is kept by reference, not copied, so every setter changes the caller's JDOIndex at
     * once.
     */
    public EditableJDOIndex(JDOIndex jdoIndex) {
        this.jdoIndex = jdoIndex;
    }


    public void setName(String value) {
        // The old value must be read before the write; read afterwards it would already equal the
        // new value.
        String oldValue = getName();
        jdoIndex.setName(value);
        firePropertyChange("name", oldValue, value);
    }


    public String getName() {
        return jdoIndex.getName();
    }


    public void setTable(String value) {
        String oldValue = getTable();
        jdoIndex.setTable(value);
        firePropertyChange("table", oldValue, value);
    }


    public String getTable() {
        return jdoIndex.getTable();
    }


    public void setUnique(Boolean value) {
        Boolean oldValue = getUnique();
        jdoIndex.setUnique(value);
        firePropertyChange("unique", oldValue, value);
    }


    public Boolean getUnique() {
        return jdoIndex.getUnique();
    }


    /**
     * A null destination is ignored. Only name, table and unique are copied; columns and fields
     * are left as they are in the destination.
     */
    public void writeTo(JDOIndex value) {
        if (value != null) {
            value.setName(jdoIndex.getName());
            value.setTable(jdoIndex.getTable());
            value.setUnique(jdoIndex.getUnique());
        }
    }
    
    
    /**
     * A non-null list writes its entries into the index. A null list clears the index's columns,
     * unless the index itself is null. Columns have no single old value, so the event carries null
     * for both old and new.
     */
    public void setColumns(EditableColumnList value) {
        if (value != null) {
            value.writeTo(jdoIndex);
            firePropertyChange("columns", null, null);
            
        } else if (jdoIndex != null) {
            jdoIndex.removeColumns();
            firePropertyChange("columns", null, null);
        }
    }


    /**
     * A new list object is built on each call. With a null index it is built without a source.
     */
    public EditableColumnList getColumns() {
        if (jdoIndex != null) {
            return new EditableColumnList(jdoIndex);
        }
        return new EditableColumnList();
    }
    
    
    public void setFields(EditableFieldList value) {
        if (value != null) {
            value.writeTo(jdoIndex);
            firePropertyChange("fields", null, null);
            
        } else if (jdoIndex != null) {
            jdoIndex.removeFields();
            firePropertyChange("fields", null, null);
        }
    }


    public EditableFieldList getFields() {
        if (jdoIndex != null) {
            return new EditableFieldList(jdoIndex);
        }
        return new EditableFieldList();
    }
}
