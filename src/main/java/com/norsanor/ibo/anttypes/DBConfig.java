package com.norsanor.ibo.anttypes;

import org.apache.tools.ant.types.DataType;

/**
 * Ant data type holding a database connection for the IBO tasks: JDBC driver class, connection
 * URL, user and password, optional catalog and schema, and the database support rules (the support
 * base name) with the database support class. It is nested in a task as <code>dbconfig</code> or
 * declared once with an id and referenced through the task's <code>dbconfigref</code> attribute.
 *
 * <pre>
 *  <dbconfig id="db" driverclassname="{driver}" connectionurl="{url}" user="{user}" password="{password}"
 *            databasesupportrules="{support base name}" databasesupportclassname="{support class}"
 *            [catalog="{catalog}"] [schema="{schema}"] />
 * </pre>
 */
public class DBConfig extends DataType {

    private String driverClassName = null;
    private String connectionURL = null;
    private String user = null;
    private String password = null;
    private String catalog = null;
    private String schema = null;
    private String databaseSupportRules = null;
    private String databaseSupportClassName = null;

    public DBConfig() {
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public String getDriverClassName() {
        return isReference() ? getRef().getDriverClassName() : driverClassName;
    }

    public void setConnectionURL(String connectionURL) {
        this.connectionURL = connectionURL;
    }

    public String getConnectionURL() {
        return isReference() ? getRef().getConnectionURL() : connectionURL;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return isReference() ? getRef().getUser() : user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return isReference() ? getRef().getPassword() : password;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getCatalog() {
        return isReference() ? getRef().getCatalog() : catalog;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getSchema() {
        return isReference() ? getRef().getSchema() : schema;
    }

    public void setDatabaseSupportRules(String databaseSupportRules) {
        this.databaseSupportRules = databaseSupportRules;
    }

    public String getDatabaseSupportRules() {
        return isReference() ? getRef().getDatabaseSupportRules() : databaseSupportRules;
    }

    public void setDatabaseSupportClassName(String databaseSupportClassName) {
        this.databaseSupportClassName = databaseSupportClassName;
    }

    public String getDatabaseSupportClassName() {
        return isReference() ? getRef().getDatabaseSupportClassName() : databaseSupportClassName;
    }

    /**
     * A dbconfig given as refid="..." reads every value from the dbconfig it points to.
     */
    private DBConfig getRef() {
        return getCheckedRef(DBConfig.class);
    }
}
