/*
 * Keeps an in-memory "direct" mapping of a table name, a field name and an optional SQL type.
 * readFrom loads them from "ssibo" extensions after the base mapping reads its own values, and
 * writeTo writes them back. The enum and code mappings extend this class.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

public class EditableDirectMapping extends EditableMapping {

    private String tableName;


    private String fieldName;


    private EditableSQLType sqlType;


    public EditableDirectMapping() {
        this(null);
    }


    public EditableDirectMapping(JDOExtendable jdoExtendable) {
        super(jdoExtendable);
    }


    public void readFrom(JDOExtendable jdoExtendable) {
        super.readFrom(jdoExtendable);
        if (jdoExtendable == null) {
        	return;
        }
        tableName = readStringValue(
            jdoExtendable, "ssibo", "table-name", null);
        fieldName = readStringValue(
            jdoExtendable, "ssibo", "field-name", null);
        JDOExtension sqlExt = jdoExtendable.getExtension(
            "ssibo", "sql-type");
        // The SQL type is rebuilt only when a "sql-type" extension exists; otherwise the field is
        // not assigned here.
        if (sqlExt != null) {
            sqlType = new EditableSQLType(sqlExt);
        }
    }


    public void writeTo(JDOExtendable jdoExtendable) {
        super.writeTo(jdoExtendable);
        writeStringValue(
            jdoExtendable, "ssibo", "table-name", tableName);
        writeStringValue(
            jdoExtendable, "ssibo", "field-name", fieldName);
        // Any existing "sql-type" extensions are dropped first, so the target ends with at most
        // one, and with none when sqlType is null.
        jdoExtendable.removeExtensions("ssibo", "sql-type");
        if (sqlType != null) {
            JDOExtension sqlExt = jdoExtendable.addExtension(
                "ssibo", "sql-type");
            sqlType.writeTo(sqlExt);
        }
    }


    /**
     * Does not call super.clear(), so only these three values are reset here.
     */
    public void clear() {
        tableName = null;
        fieldName = null;
        sqlType = null;
    }


    public String getMappingName() {
        return "direct";
    }


    public void setTableName(String tableName) {
        this.tableName = tableName;
    }


    public String getTableName() {
        return tableName;
    }


    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }


    public String getFieldName() {
        return fieldName;
    }


    public void setSqlType(EditableSQLType sqlType) {
        this.sqlType = sqlType;
    }


    public EditableSQLType getSqlType() {
        return sqlType;
    }
}
