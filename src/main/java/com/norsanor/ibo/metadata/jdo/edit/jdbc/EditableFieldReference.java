/*
 * Holds an editable copy of a field reference stored as "ssibo" extensions: a source field name, a
 * destination field name and an optional nested "sql-type" extension wrapped by EditableSQLType.
 * readFrom loads them after the inherited clear, and setters change them in memory. writeTo writes
 * them back, dropping empty names and replacing the SQL type child.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

public class EditableFieldReference extends EditableExtendable
{
    private String sourceField;
    private String destinationField;
    private EditableSQLType sqlType;

    // ---------------------------------------------------------------------------------------------------------------
    public EditableFieldReference()
    {
        this(null);
    }

    // ---------------------------------------------------------------------------------------------------------------
    public EditableFieldReference(JDOExtendable jdoExtendable)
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
            // Empty stored names read back as null through readStringValue.
            sourceField = readStringValue(jdoExtendable, "ssibo", "src-field", null);
            destinationField = readStringValue(jdoExtendable, "ssibo","dst-field", null);
            JDOExtension sqlExt = jdoExtendable.getExtension("ssibo","sql-type");
            // Without an "sql-type" child, sqlType keeps the null set by clear during
            // super.readFrom.
            if (sqlExt != null)
                sqlType = new EditableSQLType(sqlExt);
        }
    }

    // --------------------------------------------------------------------------------------------
    @Override
    public void writeTo(JDOExtendable jdoExtendable)
    {
        // The target must be non-null: writeStringValue ignores a null target, but the
        // removeExtensions call below would throw.
        writeStringValue(jdoExtendable, "ssibo", "src-field", sourceField);
        writeStringValue(jdoExtendable, "ssibo", "dst-field", destinationField);
        // All old "sql-type" children are removed first, so the target ends with one child written
        // from sqlType, or none when sqlType is null.
        jdoExtendable.removeExtensions("ssibo","sql-type");
        if (sqlType != null)
        {
            JDOExtension dstSQLExt = jdoExtendable.addExtension("ssibo","sql-type");
            sqlType.writeTo(dstSQLExt);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    @Override
    public void clear()
    {
        sourceField = null;
        destinationField = null;
        sqlType = null;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public void setSourceField(String sourceField)
    {
        this.sourceField = sourceField;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public String getSourceField()
    {
        return sourceField;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public void setDestinationField(String destinationField)
    {
        this.destinationField = destinationField;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public String getDestinationField()
    {
        return destinationField;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public void setSQLType(EditableSQLType sqlType)
    {
        this.sqlType = sqlType;
    }

    // ---------------------------------------------------------------------------------------------------------------
    public EditableSQLType getSQLType()
    {
        return this.sqlType;
    }
}
