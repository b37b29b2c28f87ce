/*
 * Holds the generation settings for one database table: its names, schema and catalog, imports,
 * object-id kind and the field configurations keyed by column name. Several getters derive a value
 * when none was set, falling back to the owning ProjectConfiguration or to the table name.
 */
package com.norsanor.ibo.classgen.config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TableConfig {
    public static final int APPLICATIONID = 1;
    public static final int DATASTOREID = 2;

    /**
     * The owning configuration supplies the default schema and catalog.
     */
    public TableConfig(ProjectConfiguration config) {
        this.config = config;
    }

    public String getSchema() {
        // An unset schema defers to the project default, which may itself be null; getCatalog
        // works the same way.
        if (this.schema == null) {
            return this.config.getDefaultDatabaseSchema();
        }
        return this.schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getCatalog() {
        if (this.catalog == null) {
            return this.config.getDefaultDatabaseCatalog();
        }
        return this.catalog;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        // Without an explicit class name, the table name serves as the class name.
        if (this.className == null) {
            return this.tableName;
        }
        return this.className;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return this.tableName;
    }

    public void setObjectIdType(int objectIdType) {
        this.objectIdType = objectIdType;
    }

    public int getObjectIdType() {
        return this.objectIdType;
    }

    public void setObjectIdClassName(String objectIdClassName) {
        this.objectIdClassName = objectIdClassName;
    }

    public String getObjectIdClassName() {
        // Built once on the first call and then cached: with table ORDERS and no class name this
        // yields ORDERSPK, and a class name set afterwards no longer changes it.
        if (this.objectIdClassName == null) {
            if (this.className == null) {
                this.objectIdClassName = new StringBuffer().append(this.tableName).append("PK").toString();
            } else {
                this.objectIdClassName = new StringBuffer().append(this.className).append("PK").toString();
            }
        }
        return this.objectIdClassName;
    }

    public void addImport(String javaImport) {
        this.imports.add(javaImport);
    }

    public String[] getImports() {
        String[] ia = new String[this.imports.size()];
        return (String[]) this.imports.toArray(ia);
    }

    public String getFieldPattern() {
        return this.fieldPattern;
    }

    public void setFieldPattern(String fieldPattern) {
        this.fieldPattern = fieldPattern;
    }

    public void addField(FieldConfig fc) {
        // A second field with the same column name replaces the first.
        this.fields.put(fc.getColumnName(), fc);
    }

    public FieldConfig getByDbName(String dbName) {
        return (FieldConfig) this.fields.get(dbName);
    }

    private Map fields = new HashMap();
    private String fieldPattern;
    private Set imports = new HashSet();
    private String schema;
    private String catalog;
    private String className;
    private String tableName;
    /**
     * Defaults to DATASTOREID when the table element gives no object-id.
     */
    private int objectIdType = 2;
    private String objectIdClassName;
    private ProjectConfiguration config;
}
