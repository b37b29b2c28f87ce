/*
 * Holds the settings a resource pool needs to open connections, in two parallel groups: one for
 * transactional connections and one, with nonTX or nonTx in its names, for non-transactional ones.
 * Each group can name a driver, URL, JNDI name, credentials and factory class as strings, or carry
 * ready-made factory and data source objects. The string, Properties, boolean and Boolean values
 * survive serialization; the factory, data source and class loader fields are transient and come
 * back null after deserialization. ResourcePool.init receives this object.
 */
package com.norsanor.ibo.core.services.rm;

import java.io.Serializable;
import java.util.Properties;

import javax.resource.spi.ManagedConnectionFactory;
import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * Because of serialization, anything held in a transient field must be set again on the receiving
 * side.
 */
public class FactoryProperties implements Serializable {

    /**
     * The fixed serial version keeps serialized forms compatible as long as the field layout stays
     * the same.
     */
    private static final long serialVersionUID = 7490521201000175428L;

    private String userName;

    private String password;

    private String jndiName;

    private String jdbcUrl;

    private String jdbcDriverName;

    /**
     * Unlike the jcaConnectionFactory instance below, this class name survives serialization.
     */
    private String jcaConnectionFactoryClassName;

    /**
     * Transient, so it is null after deserialization and must be set again there.
     */
    private transient ManagedConnectionFactory jcaConnectionFactory;

    private transient DataSource jdbcDataSource;

    /**
     * Transient like jdbcDataSource, as is every factory and data source field in the
     * non-transactional group.
     */
    private transient XADataSource xaDataSource;

    /**
     * May be null until getOtherProperties creates an empty set.
     */
    private Properties otherProperties;

    /**
     * Non-transactional counterpart of jcaConnectionFactory; the non-transactional fields below
     * mirror the transactional ones above one for one.
     */
    private transient ManagedConnectionFactory nonTXJcaConnectionFactory;

    private String nonTXJcaConnectionFactoryClassName;

    private transient DataSource nonTXJdbcDataSource;

    private String nonTxJdbcDriverName;

    private String nonTxJdbcUrl;

    private String nonTxJndiName;

    private Properties nonTxOtherProperties;

    private String nonTxPassword;

    private String nonTxUserName;

    private transient XADataSource nonTxXaDataSource;

    // default =false, do not make the TXConnection NON-TXConnection
    public void setCloneNTXConnectionOnDemand(boolean cloneNTXConnectionOnDemand) {
        this.cloneNTXConnectionOnDemand = cloneNTXConnectionOnDemand;
    }

    public boolean isCloneNTXConnectionOnDemand() {
        return cloneNTXConnectionOnDemand;
    }

    private boolean cloneNTXConnectionOnDemand;

    // default=false - don't allow TX Connections to act as nonTX Connection
    public boolean isUseTXasNTXifNedded() {
        return useTXasNTXifNedded;
    }

    public void setUseTXasNTXifNedded(boolean useTXasNTXifNedded) {
        this.useTXasNTXifNedded = useTXasNTXifNedded;
    }

    private boolean useTXasNTXifNedded;

    /**
     * These Boolean options start null and stay null until a setter assigns them, so a reader can
     * tell an unset option from an explicit false.
     */
    private Boolean connectionCommit;

    private Boolean connectionRollback;

    private Boolean connectionClose;

    private Boolean completeCommitDoCommit;

    private Boolean completeCommitDoClose;

    private Boolean completeRollbackDoRollback;

    private Boolean completeRollbackDoClose;

    private Boolean poolReusePriorRollback;

    /**
     * Transient, so it is null after deserialization.
     */
    private transient ClassLoader classLoader;

    /**
     * -1 is the value when nothing was set; it matches none of the java.sql.Connection isolation
     * constants, which are 0, 1, 2, 4 and 8.
     */
    private int transactionIsolationLevel = -1;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String newUserName) {
        userName = newUserName;
    }

    public void setPassword(String newPassword) {
        password = newPassword;
    }

    public String getPassword() {
        return password;
    }

    public void setJndiName(String newJndiName) {
        jndiName = newJndiName;
    }

    public String getJndiName() {
        return jndiName;
    }

    public void setJdbcUrl(String newJdbcUrl) {
        jdbcUrl = newJdbcUrl;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcDriverName(String newJdbcDriverName) {
        jdbcDriverName = newJdbcDriverName;
    }

    public String getJdbcDriverName() {
        return jdbcDriverName;
    }

    public void setJcaConnectionFactoryClassName(String newJcaConnectionFactoryClassName) {
        this.jcaConnectionFactoryClassName = newJcaConnectionFactoryClassName;
    }

    public String getJcaConnectionFactoryClassName() {
        return jcaConnectionFactoryClassName;
    }

    /**
     * Keeps the caller's Properties object itself, so changes the caller makes later are seen
     * here.
     */
    public void setOtherProperties(Properties newOtherProperties) {
        otherProperties = newOtherProperties;
    }

    public Properties getOtherProperties() {
        // never return null; create an empty property list on first access
        if (otherProperties == null) {
            // The new empty set is stored, so later calls return the same object and additions
            // made to it stay here; after setOtherProperties(null) the next call creates a fresh
            // one.
            otherProperties = new Properties();
        }

        return otherProperties;
    }

    /**
     * Setting the instance leaves jcaConnectionFactoryClassName as it was; the two are kept
     * separately.
     */
    public void setJcaConnectionFactory(ManagedConnectionFactory newJcaConnectionFactory) {
        jcaConnectionFactory = newJcaConnectionFactory;
    }

    public ManagedConnectionFactory getJcaConnectionFactory() {
        return jcaConnectionFactory;
    }

    public void setJdbcDataSource(DataSource newJdbcDataSource) {
        this.jdbcDataSource = newJdbcDataSource;
    }

    public DataSource getJdbcDataSource() {
        return jdbcDataSource;
    }

    public void setXaDataSource(XADataSource newXaDataSource) {
        this.xaDataSource = newXaDataSource;
    }

    public XADataSource getXaDataSource() {
        return xaDataSource;
    }

    public void setNonTXJcaConnectionFactory(ManagedConnectionFactory newNonTXJcaConnectionFactory) {
        nonTXJcaConnectionFactory = newNonTXJcaConnectionFactory;
    }

    public ManagedConnectionFactory getNonTXJcaConnectionFactory() {
        return nonTXJcaConnectionFactory;
    }

    public void setNonTXJcaConnectionFactoryClassName(String newNonTXJcaConnectionFactoryClassName) {
        this.nonTXJcaConnectionFactoryClassName = newNonTXJcaConnectionFactoryClassName;
    }

    public String getNonTXJcaConnectionFactoryClassName() {
        return nonTXJcaConnectionFactoryClassName;
    }

    public void setNonTXJdbcDataSource(DataSource newNonTXJdbcDataSource) {
        nonTXJdbcDataSource = newNonTXJdbcDataSource;
    }

    public DataSource getNonTXJdbcDataSource() {
        return nonTXJdbcDataSource;
    }

    public void setNonTxJdbcDriverName(String newNonTxJdbcDriverName) {
        nonTxJdbcDriverName = newNonTxJdbcDriverName;
    }

    public String getNonTxJdbcDriverName() {
        return nonTxJdbcDriverName;
    }

    public void setNonTxJdbcUrl(String newNonTxJdbcUrl) {
        nonTxJdbcUrl = newNonTxJdbcUrl;
    }

    public String getNonTxJdbcUrl() {
        return nonTxJdbcUrl;
    }

    public void setNonTxJndiName(String newNonTxJndiName) {
        nonTxJndiName = newNonTxJndiName;
    }

    public String getNonTxJndiName() {
        return nonTxJndiName;
    }

    public void setNonTxOtherProperties(Properties newNonTxOtherProperties) {
        nonTxOtherProperties = newNonTxOtherProperties;
    }

    public Properties getNonTxOtherProperties() {

        // never return null; create an empty property list on first access
        if (nonTxOtherProperties == null) {
            // Same lazy creation as getOtherProperties; the created set stays in the field and is
            // serialized with the object.
            nonTxOtherProperties = new Properties();
        }
        return nonTxOtherProperties;
    }

    public void setNonTxPassword(String newNonTxPassword) {
        nonTxPassword = newNonTxPassword;
    }

    public String getNonTxPassword() {
        return nonTxPassword;
    }

    public void setNonTxUserName(String newNonTxUserName) {
        nonTxUserName = newNonTxUserName;
    }

    public String getNonTxUserName() {
        return nonTxUserName;
    }

    public void setNonTxXaDataSource(XADataSource newNonTxXaDataSource) {
        nonTxXaDataSource = newNonTxXaDataSource;
    }

    public XADataSource getNonTxXaDataSource() {
        return nonTxXaDataSource;
    }

    public void setConnectionCommit(Boolean newConnectionCommit) {
        connectionCommit = newConnectionCommit;
    }

    public Boolean getConnectionCommit() {
        return connectionCommit;
    }

    public void setConnectionRollback(Boolean newConnectionRollback) {
        connectionRollback = newConnectionRollback;
    }

    public Boolean getConnectionRollback() {
        return connectionRollback;
    }

    public void setConnectionClose(Boolean newConnectionClose) {
        connectionClose = newConnectionClose;
    }

    public Boolean getConnectionClose() {
        return connectionClose;
    }

    public void setCompleteCommitDoCommit(Boolean newCompleteCommitDoCommit) {
        completeCommitDoCommit = newCompleteCommitDoCommit;
    }

    public Boolean getCompleteCommitDoCommit() {
        return completeCommitDoCommit;
    }

    public void setCompleteCommitDoClose(Boolean newCompleteCommitDoClose) {
        completeCommitDoClose = newCompleteCommitDoClose;
    }

    public Boolean getCompleteCommitDoClose() {
        return completeCommitDoClose;
    }

    public void setCompleteRollbackDoRollback(Boolean newCompleteRollbackDoRollback) {
        completeRollbackDoRollback = newCompleteRollbackDoRollback;
    }

    public Boolean getCompleteRollbackDoRollback() {
        return completeRollbackDoRollback;
    }

    public void setCompleteRollbackDoClose(Boolean newCompleteRollbackDoClose) {
        completeRollbackDoClose = newCompleteRollbackDoClose;
    }

    public Boolean getCompleteRollbackDoClose() {
        return completeRollbackDoClose;
    }

    public void setPoolReusePriorRollback(Boolean newPoolReusePriorRollback) {
        poolReusePriorRollback = newPoolReusePriorRollback;
    }

    public Boolean getPoolReusePriorRollback() {
        return poolReusePriorRollback;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * The field is transient, so this must be called again after deserialization.
     */
    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public int getTransactionIsolationLevel() {
        return transactionIsolationLevel;
    }

    /**
     * Any int is accepted; nothing here checks it against the Connection isolation constants.
     */
    public void setTransactionIsolationLevel(int transactionIsolationLevel) {
        this.transactionIsolationLevel = transactionIsolationLevel;
    }
}
