/*
 * Edits the JDBC settings of one persistent field by keeping a handle to the field's
 * "ssibo"/"jdbc" extension and reading and writing child extensions under it. The handle is picked
 * up in the constructor when the field is already specified. It is created on demand the first
 * time a non-null value is set, and dropped when the field description is removed. Each setter
 * either writes its child (read-only flag, exchange operation or mapping) or, given null, removes
 * that child, then fires a property change. Getters return null whenever the handle or the child
 * is absent.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.edit.EditableJDOField;

/** An edited jdbc field mapping
 */
public class EditableJDBCFieldMapping extends EditableJDOField {
    /**
     * Cached handle to the field's jdbc extension; while it is null no JDBC settings exist and
     * every getter returns null.
     */
    private JDOExtension jdbcExtension;

    public EditableJDBCFieldMapping(JDOClass jdoClass, String fieldName) {
        super(jdoClass, fieldName);
        
        // An unspecified field has no description to read from, so the handle stays null until a
        // setter forces one.
        if (isSpecified()) {
            jdbcExtension = 
                getJDOField().getExtension("ssibo", "jdbc");
        }
    }

    public void setReadOnly(Boolean value) {
        // Captured before any change so the event carries the previous state.
        Boolean oldValue = getReadOnly();

        if (value != null) {
            // A non-null value creates the description and the jdbc extension if needed;
            // Boolean.toString stores exactly "true" or "false", the two strings the getter
            // recognises.
            forceJDBCExtension();

            jdbcExtension.setExtensionValue(
                    "ssibo", "read-only", value.toString());
            
            this.firePropertyChange("readOnly", oldValue, value);
        }
        else if (jdbcExtension != null) {
            JDOExtension ext = jdbcExtension.getExtension(
                    "ssibo", "read-only");
            if (ext != null) {
                jdbcExtension.removeExtension(ext);
            }

            this.firePropertyChange("readOnly", oldValue, value);
        }
    }
    
    public Boolean getReadOnly() {
        if (jdbcExtension != null) {
            String value = jdbcExtension.getExtensionValue(
                    "ssibo", "read-only");
            if (value != null) {
                // Matching is exact and case-sensitive: a stored "TRUE" or "yes" falls through,
                // and the method returns null as if the flag were unset.
                if (value.equals(Boolean.TRUE.toString())) {
                    return Boolean.TRUE;
                }
                else if (value.equals(Boolean.FALSE.toString())) {
                    return Boolean.FALSE;
                }
            }
        }
        
        return null;
    }
    
    public void setExchangeOperation(EditableExchangeOperation value) {
        if (value != null) {
            forceJDBCExtension();

            // An existing exchange-operation child is reused rather than a second one added, so
            // the value's writeTo overwrites it in place.
            JDOExtension ext = jdbcExtension.getExtension(
                    "ssibo", "exchange-operation");
            if (ext == null) {
                ext = jdbcExtension.addExtension(
                        "ssibo", "exchange-operation");
            }

            value.writeTo(ext);
            
            this.firePropertyChange("exchangeOperation", null, null);
        }
        else if (jdbcExtension != null) {
            JDOExtension ext = jdbcExtension.getExtension(
                    "ssibo", "exchange-operation");
            if (ext != null) {
                jdbcExtension.removeExtension(ext);
            }
            
            this.firePropertyChange("exchangeOperation", null, null);
        }
    }
    
    public EditableExchangeOperation getExchangeOperation() {
        if (jdbcExtension != null) {
            JDOExtension ext = jdbcExtension.getExtension(
                    "ssibo", "exchange-operation");
            if (ext != null) {
                // A new wrapper is built around the child on each call.
                return new EditableExchangeOperation(ext);
            }
        }
        
        return null;
    }
    
    public void setMapping(EditableMapping value) {
        if (value != null) {
            forceJDBCExtension();

            // Same reuse-or-add step as for the exchange operation, so there is at most one
            // mapping child.
            JDOExtension ext = jdbcExtension.getExtension(
                    "ssibo", "mapping");
            if (ext == null) {
                ext = jdbcExtension.addExtension(
                        "ssibo", "mapping");
            }

            value.writeTo(ext);
            
            this.firePropertyChange("mapping", null, null);
        }
        else if (jdbcExtension != null) {
            JDOExtension ext = jdbcExtension.getExtension(
                    "ssibo", "mapping");
            if (ext != null) {
                jdbcExtension.removeExtension(ext);
            }
            
            this.firePropertyChange("mapping", null, null);
        }
    }
    
    public EditableMapping getMapping() {
        if (jdbcExtension != null) {
            JDOExtension ext = jdbcExtension.getExtension(
                    "ssibo", "mapping");
            if (ext != null) {
                // The child's value names the mapping kind, and the factory picks the subclass
                // from it; an unregistered name yields null.
                return EditableMapping.createEditableMapping(ext);
            }
        }
        
        return null;
    }
    
    @Override
    protected void removeDescription() {
        super.removeDescription();
        // Dropping the handle together with the description stops the getters from reading a
        // detached extension and makes the next setter create a fresh one.
        this.jdbcExtension = null;
    }

    private void forceJDBCExtension() {
        // The field must have a description before an extension can be added to it, so this step
        // runs first.
        forceDescription();

        if (jdbcExtension == null) {
            try {
                jdbcExtension = getJDOField().addExtension(
                    "ssibo", "jdbc");
            }
            catch (Exception ex) {
                // Any failure to add the extension is rethrown unchecked, and the handle stays
                // null.
                throw new IllegalStateException(
                    "Cannot add the jdbc extension to the field", ex);
            }
        }
    }
}
