/*
 * Holds an editable copy of a field's JDBC mapping stored as "ssibo" extensions: the Java field
 * name, the database table and column names, an optional persistence modifier and an optional
 * nested "sql-type" extension wrapped by EditableSQLType. readFrom fills the fields from an
 * extendable, setters change them in memory, and writeTo writes them back, removing keys whose
 * values are empty. Equality and hashing use the field name alone, so two instances with the same
 * name compare equal whatever their table, column or SQL type.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.FieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

public class EditableField extends EditableExtendable
{
    private String                 fieldName;
    private String                 dbTableName;
    private String                 dbFieldName;
    private EditableSQLType        sqlType;
    private FieldPersistenceModifier persistenceModifier;

    // ---------------------------------------------------------------------------------------------------------------
    public EditableField()
    {
        this(null);
    }

    // ---------------------------------------------------------------------------------------------------------------
    public EditableField(JDOExtendable jdoExtendable)
    {
        super(jdoExtendable);
    }

    // --------------------------------------------------------------------------------------------
    @Override
    public void readFrom(JDOExtendable jdoExtendable)
    {
        super.readFrom(jdoExtendable);
        if (jdoExtendable != null)
        {
            // readStringValue turns empty stored strings into null, so each of these fields is
            // either null or non-empty after a read.
            fieldName = readStringValue(jdoExtendable, "ssibo", "field-name", null);
            dbTableName = readStringValue(jdoExtendable, "ssibo", "db-table-name", null);
            dbFieldName = readStringValue(jdoExtendable, "ssibo", "db-field-name", null);
            String modifierValue = readStringValue(jdoExtendable, "ssibo", "persistence-modifier", null);
            // A missing or empty modifier key leaves the modifier null. Otherwise the text is
            // parsed with FieldPersistenceModifier.parse, and writeTo stores it again with
            // toString.
            if (modifierValue == null)
            {
                setPersistenceModifier(null);
            }
            else
            {
                FieldPersistenceModifier modifier = FieldPersistenceModifier.parse(modifierValue);
                setPersistenceModifier(modifier);
            }
            // A new EditableSQLType is built from the nested extension. When that extension is
            // absent, sqlType keeps the null set by clear during super.readFrom.
            JDOExtension sqlExt = jdoExtendable.getExtension("ssibo", "sql-type");
            if (sqlExt != null)
                sqlType = new EditableSQLType(sqlExt);
        }
    }

    // --------------------------------------------------------------------------------------------
    @Override
    public void writeTo(JDOExtendable jdoExtendable)
    {
        // The target must be non-null: the helper calls ignore a null target, but the direct
        // removeExtensions calls below do not.
        writeStringValue(jdoExtendable, "ssibo", "field-name", fieldName);
        writeStringValue(jdoExtendable, "ssibo", "db-table-name", dbTableName);
        writeStringValue(jdoExtendable, "ssibo", "db-field-name", dbFieldName);
        if (persistenceModifier != null)
        {
            writeStringValue(jdoExtendable, "ssibo", "persistence-modifier", persistenceModifier.toString());
        }
        else
        {
            jdoExtendable.removeExtensions("ssibo", "persistence-modifier");
        }
        // Every existing "sql-type" child is removed before one is added. The target then holds at
        // most one child, written fresh from sqlType, so old nested values never mix with new
        // ones.
        jdoExtendable.removeExtensions("ssibo", "sql-type");
        if (sqlType != null)
        {
            JDOExtension dstSQLExt = jdoExtendable.addExtension("ssibo", "sql-type");
            sqlType.writeTo(dstSQLExt);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    @Override
    public void clear()
    {
        // persistenceModifier is left as it is here; readFrom assigns it separately whenever the
        // source is non-null.
        fieldName = null;
        dbTableName = null;
        dbFieldName = null;
        sqlType = null;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public String getFieldName()
    {
        return fieldName;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public String getDbTableName()
    {
        return dbTableName;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public String getDbFieldName()
    {
        return dbFieldName;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public void setDbTableName(String dbTableName)
    {
        this.dbTableName = dbTableName;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public void setDbFieldName(String dbFieldName)
    {
        this.dbFieldName = dbFieldName;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public void setSQLType(EditableSQLType sqlType)
    {
        this.sqlType = sqlType;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public void setPersistenceModifier(FieldPersistenceModifier pm)
    {
        this.persistenceModifier = pm;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public EditableSQLType getSQLType()
    {
        return sqlType;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public FieldPersistenceModifier getPersistenceModifier()
    {
        return persistenceModifier;
    }

    // --------------------------------------------------------------------------------------------
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        // Compares the exact runtime class, so a subclass instance never equals an EditableField.
        if (!obj.getClass().equals(EditableField.class))
            return false;

        EditableField other = (EditableField) obj;
        // Two null names are equal, and a null name never equals a non-null one. Otherwise the
        // names are compared with String.equals.
        if ((fieldName == null) && (other.fieldName == null))
            return true;
        if (fieldName == null)
            return false;
        if (other.fieldName == null)
            return false;
        return fieldName.equals(other.fieldName);
    }

    // --------------------------------------------------------------------------------------------
    @Override
    public int hashCode()
    {
        // Returning -1 for a null name keeps hashCode consistent with equals, which treats all
        // unnamed fields as equal.
        if (fieldName == null)
            return -1;
        return fieldName.hashCode();
    }
}
