/*
 * Holds one key field's name and SQL type and copies them to and from a JDO extension: the name as
 * the "field-name" value and the type as a nested "sql-type" extension that the type object writes
 * itself.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

/** Defines a key field: the name of the field
 * and its SQL type.
 */
public class EditableKeyField extends EditableExtendable {
    private String fieldName;
    private EditableSQLType sqlType;
    
    public EditableKeyField() {
        this(null);
    }

    public EditableKeyField(JDOExtendable jdoExtendable) {
        super(jdoExtendable);
    }

    @Override
    public void readFrom(JDOExtendable jdoExtendable) {
        super.readFrom(jdoExtendable);
        
        if (jdoExtendable != null) {
            // A missing field-name reads as null.
            this.fieldName = this.readStringValue(
                    jdoExtendable, 
                    "ssibo", "field-name", 
                    null);
            
            JDOExtension sqlExt = jdoExtendable.getExtension(
                    "ssibo", "sql-type");
            if (sqlExt != null) {
                this.sqlType = new EditableSQLType(sqlExt);
            }
        }
    }

    @Override
    public void writeTo(JDOExtendable jdoExtendable) {
        this.writeStringValue(
                jdoExtendable, 
                "ssibo", "field-name", 
                fieldName);
        
        // Every existing sql-type child is removed first, so repeated writes leave at most one,
        // and a null type leaves none.
        jdoExtendable.removeExtensions(
                "ssibo", "sql-type");
        if (sqlType != null) {
            JDOExtension sqlExt = jdoExtendable.addExtension(
                    "ssibo", "sql-type");
            
            sqlType.writeTo(sqlExt);
        }
    }
    
    @Override
    public void clear() {
        // Resets both values to null; a later writeTo then emits no sql-type child.
        this.fieldName = null;
        this.sqlType = null;
    }
    
    public void setFieldName(String value) {
        this.fieldName = value;
    }
    
    public String getFieldName() {
        return this.fieldName;
    }
    
    public void setSQLType(EditableSQLType value) {
        this.sqlType = value;
    }
    
    public EditableSQLType getSQLType() {
        return this.sqlType;
    }
}
