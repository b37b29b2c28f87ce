/*
 * Carries one configured table column: its column name, the Java property name, whether it is part
 * of the primary key and its SQL type code, filled in by ProjectConfiguration while it reads field
 * elements.
 */
package com.norsanor.ibo.classgen.config;

public class FieldConfig {
    private String columnName;
    private String javaName;
    private boolean beingPrimaryKey;
    /**
     * Stays 0 when the field element has no sql-type or names a type listed in the database
     * support metadata.
     */
    private int sqlType;

    public String getColumnName() {
        return this.columnName;
    }

    public void setColumnName(String cname) {
        this.columnName = cname;
    }

    public void setJavaName(String name) {
        this.javaName = name;
    }

    public String getJavaName() {
        return this.javaName;
    }

    public void setPrimaryKey(boolean b) {
        this.beingPrimaryKey = b;
    }

    public boolean isPrimaryKey() {
        return this.beingPrimaryKey;
    }

    public void setSQLType(int sqlType) {
        this.sqlType = sqlType;
    }

    public int getSQLType() {
        return this.sqlType;
    }
}
