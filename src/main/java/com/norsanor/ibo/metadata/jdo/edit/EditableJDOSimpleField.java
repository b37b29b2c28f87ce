/*
 * Edits a JDOField in place, exposing its name, load fetch group and fetch depth as bean
 * properties with change events. Fetch depth is the field's recursion depth under another name.
 * writeTo copies the same three values into another field.
 */
package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.jdo.JDOField;

public class EditableJDOSimpleField extends EditableObject {
    
    
    private JDOField jdoField;


    public EditableJDOSimpleField(JDOField jdoField) {
        this.jdoField = jdoField;
    }


    public void setName(String value) {
        String oldValue = getName();
        jdoField.setName(value);
        firePropertyChange("name", oldValue, value);
    }


    public String getName() {
        return jdoField.getName();
    }


    /** 
     * Sets the fetch depth, stored as the recursion depth of the field.
     *
     * @param value
     */
    public void setFetchDepth(int value) {
        // The primitive old and new values are boxed as Integer because the event takes objects.
        int oldValue = getFetchDepth();
        jdoField.setRecursionDepth(value);
        firePropertyChange(
            "fetchDepth", new Integer(oldValue), new Integer(value));
    }


    public int getFetchDepth() {
        return jdoField.getRecursionDepth();
    }


    public void setLoadFetchGroup(String value) {
        String oldValue = getLoadFetchGroup();
        jdoField.setLoadFetchGroup(value);
        firePropertyChange("loadFetchGroup", oldValue, value);
    }


    public String getLoadFetchGroup() {
        return jdoField.getLoadFetchGroup();
    }
    
    
    /**
     * The destination is dereferenced without a null check, unlike writeTo in the index wrapper.
     */
    public void writeTo(JDOField dest) {
        dest.setName(jdoField.getName());
        dest.setLoadFetchGroup(jdoField.getLoadFetchGroup());
        dest.setRecursionDepth(jdoField.getRecursionDepth());
    }
}
