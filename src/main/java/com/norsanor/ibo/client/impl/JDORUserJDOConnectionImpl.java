/*
 * Exposes a JDBC connection to user code as both a JDOConnection and a java.sql.Connection. Most
 * methods forward straight to the wrapped connection. However, setAutoCommit, commit, rollback
 * without a savepoint, getMetaData, setReadOnly, setCatalog, setTransactionIsolation and
 * setTypeMap instead throw an exception built by ExceptionManager with code IBO#4020. close clears
 * the data store service's execution lock and leaves the wrapped connection open.
 */
package com.norsanor.ibo.client.impl;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.Closeable;
import com.norsanor.ibo.core.services.DataStoreService;

import javax.jdo.datastore.JDOConnection;

/**
 * Wraps a JDBC connection handed out to the user; calls that would change
 * transaction or connection settings are rejected, closing only releases
 * the data store's execution lock.
 */
public class JDORUserJDOConnectionImpl implements JDOConnection, java.sql.Connection, Closeable {

    /**
     * Keeps both the service whose execution lock close clears and the connection that every
     * forwarding method delegates to.
     */
    public JDORUserJDOConnectionImpl(DataStoreService dss, java.sql.Connection wrapped) {
        m_dss = dss;
        m_wrapped = wrapped;
    }

    public Object getNativeConnection() {
        return m_wrapped;
    }

    /**
     * The wrapped connection is not closed, so isClosed afterwards still reports the wrapped
     * connection's own state.
     */
    public void close() {
        m_dss.setExecutionLock(false);
    }

    /**
     * Statements come straight from the wrapped connection, so closing this wrapper does not close
     * them.
     */
    public java.sql.Statement createStatement() throws java.sql.SQLException {
        return m_wrapped.createStatement();
    }

    public java.sql.PreparedStatement prepareStatement(String sql) throws java.sql.SQLException {
        return m_wrapped.prepareStatement(sql);
    }

    public java.sql.CallableStatement prepareCall(String sql) throws java.sql.SQLException {
        return m_wrapped.prepareCall(sql);
    }

    public String nativeSQL(String sql) throws java.sql.SQLException {
        return m_wrapped.nativeSQL(sql);
    }

    /**
     * Auto-commit cannot be changed through this wrapper, though getAutoCommit reads it.
     */
    public void setAutoCommit(boolean autoCommit) throws java.sql.SQLException {
        throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#4020]", null);
    }

    public boolean getAutoCommit() throws java.sql.SQLException {
        return m_wrapped.getAutoCommit();
    }

    /**
     * Commit and the plain rollback below are rejected, so the transaction on the wrapped
     * connection is not ended through this wrapper.
     */
    public void commit() throws java.sql.SQLException {
        throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#4020]", null);
    }

    public void rollback() throws java.sql.SQLException {
        throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#4020]", null);
    }

    public boolean isClosed() throws java.sql.SQLException {
        return m_wrapped.isClosed();
    }

    /**
     * Metadata is refused even though it only reads, while the other getters forward.
     */
    public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
        throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#4020]", null);
    }

    /**
     * Read-only mode can be read through isReadOnly but not set.
     */
    public void setReadOnly(boolean readOnly) throws java.sql.SQLException {
        throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#4020]", null);
    }

    public boolean isReadOnly() throws java.sql.SQLException {
        return m_wrapped.isReadOnly();
    }

    /**
     * Rejected like setReadOnly, while getCatalog forwards.
     */
    public void setCatalog(String catalog) throws java.sql.SQLException {
        throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#4020]", null);
    }

    public String getCatalog() throws java.sql.SQLException {
        return m_wrapped.getCatalog();
    }

    /**
     * Rejected, while getTransactionIsolation reports the wrapped connection's level.
     */
    public void setTransactionIsolation(int transactionIsolation) throws java.sql.SQLException {
        throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#4020]", null);
    }

    public int getTransactionIsolation() throws java.sql.SQLException {
        return m_wrapped.getTransactionIsolation();
    }

    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
        return m_wrapped.getWarnings();
    }

    public void clearWarnings() throws java.sql.SQLException {
        m_wrapped.clearWarnings();
    }

    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        return m_wrapped.createStatement(resultSetType, resultSetConcurrency);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        return m_wrapped.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        return m_wrapped.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public java.util.Map getTypeMap() throws java.sql.SQLException {
        return m_wrapped.getTypeMap();
    }

    /**
     * Rejected, while getTypeMap forwards.
     */
    public void setTypeMap(java.util.Map typeMap) throws java.sql.SQLException {
        throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#4020]", null);
    }

    public int getHoldability() throws java.sql.SQLException {
        return m_wrapped.getHoldability();
    }

    /**
     * Unlike the rejected setters, holdability is passed through to the wrapped connection.
     */
    public void setHoldability(int holdability) throws java.sql.SQLException {
        m_wrapped.setHoldability(holdability);
    }

    /**
     * Savepoints are created, released and rolled back to on the wrapped connection, so partial
     * rollback works even though a full rollback is rejected.
     */
    public java.sql.Savepoint setSavepoint() throws java.sql.SQLException {
        return m_wrapped.setSavepoint();
    }

    public void releaseSavepoint(java.sql.Savepoint savepoint) throws java.sql.SQLException {
        m_wrapped.releaseSavepoint(savepoint);
    }

    /**
     * This overload with a savepoint forwards, while rollback() throws.
     */
    public void rollback(java.sql.Savepoint savepoint) throws java.sql.SQLException {
        m_wrapped.rollback(savepoint);
    }

    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        return m_wrapped.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        return m_wrapped.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws java.sql.SQLException {
        return m_wrapped.prepareStatement(sql, autoGeneratedKeys);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        return m_wrapped.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws java.sql.SQLException {
        return m_wrapped.prepareStatement(sql, columnIndexes);
    }

    public java.sql.Savepoint setSavepoint(String name) throws java.sql.SQLException {
        return m_wrapped.setSavepoint(name);
    }

    public java.sql.PreparedStatement prepareStatement(String sql, String[] columnNames) throws java.sql.SQLException {
        return m_wrapped.prepareStatement(sql, columnNames);
    }

    public java.sql.Clob createClob() throws java.sql.SQLException {
        return m_wrapped.createClob();
    }

    public java.sql.Blob createBlob() throws java.sql.SQLException {
        return m_wrapped.createBlob();
    }

    public java.sql.NClob createNClob() throws java.sql.SQLException {
        return m_wrapped.createNClob();
    }

    public java.sql.SQLXML createSQLXML() throws java.sql.SQLException {
        return m_wrapped.createSQLXML();
    }

    public boolean isValid(int timeout) throws java.sql.SQLException {
        return m_wrapped.isValid(timeout);
    }

    /**
     * The client info setters forward, as do setSchema and setNetworkTimeout below.
     */
    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        m_wrapped.setClientInfo(name, value);
    }

    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
        m_wrapped.setClientInfo(properties);
    }

    public String getClientInfo(String name) throws java.sql.SQLException {
        return m_wrapped.getClientInfo(name);
    }

    public java.util.Properties getClientInfo() throws java.sql.SQLException {
        return m_wrapped.getClientInfo();
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws java.sql.SQLException {
        return m_wrapped.createArrayOf(typeName, elements);
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws java.sql.SQLException {
        return m_wrapped.createStruct(typeName, attributes);
    }

    public void setSchema(String schema) throws java.sql.SQLException {
        m_wrapped.setSchema(schema);
    }

    public String getSchema() throws java.sql.SQLException {
        return m_wrapped.getSchema();
    }

    /**
     * abort goes to the wrapped connection and does not touch the execution lock.
     */
    public void abort(java.util.concurrent.Executor executor) throws java.sql.SQLException {
        m_wrapped.abort(executor);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws java.sql.SQLException {
        m_wrapped.setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws java.sql.SQLException {
        return m_wrapped.getNetworkTimeout();
    }

    /**
     * Answered by the wrapped connection alone, so the wrapper class itself is not considered.
     */
    public <T> T unwrap(Class<T> iface) throws java.sql.SQLException {
        return m_wrapped.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws java.sql.SQLException {
        return m_wrapped.isWrapperFor(iface);
    }

    /**
     * Set once in the constructor; every forwarding method uses it.
     */
    private java.sql.Connection m_wrapped;

    private DataStoreService m_dss;

}
