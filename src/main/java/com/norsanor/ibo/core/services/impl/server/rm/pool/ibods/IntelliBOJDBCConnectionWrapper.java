/*
 * Presents one physical JDBC connection as a Connection whose commit(), rollback() and close() act
 * only when the matching flag, fixed at construction, is set. Every other call, rollback to a
 * savepoint included, goes to con directly. close() never ends con: with closeOperation set it may
 * first roll back, then calls jdbcPostConnectionCloseEvent() on the master IntelliBOXAConnection.
 * physicallyCloseConnection() is the only method here that calls con.close(). Debug output is
 * written only while D.debugIBO_RM_JDBC is on, so the string building costs nothing otherwise.
 */
package com.norsanor.ibo.core.services.impl.server.rm.pool.ibods;

import com.norsanor.ibo.D;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Logical connection handed out by an IntelliBOXAConnection for its physical connection.
 * commit, rollback and close act only as far as the data source's flags allow; every other call
 * goes to the physical connection, which only physicallyCloseConnection() closes.
 */
public class IntelliBOJDBCConnectionWrapper implements Connection
{
  /**
   * Owner that close() notifies; set once in the constructor and returned by getMaster().
   */
  private IntelliBOXAConnection master;
  private Connection con;
  /**
   * With this false, commit() does nothing and reports no error, so work on con stays uncommitted
   * until something else commits or rolls it back.
   */
  private boolean commitOperation;
  /**
   * Gates only rollback() without arguments; rollback(Savepoint) ignores it.
   */
  private boolean rollbackOperation;
  /**
   * With this false, close() does nothing and rollbackPriorPoolOperation has no effect.
   */
  private boolean closeOperation;
  /**
   * Read only when closeOperation is true; close() then rolls back con before telling the master,
   * so work the holder left uncommitted is discarded first.
   */
  private boolean rollbackPriorPoolOperation;

  public IntelliBOJDBCConnectionWrapper(IntelliBOXAConnection master, Connection con, boolean commitOperation, boolean rollbackOperation, boolean closeOperation, boolean rollbackPriorPoolOperation)
  {
    this.master = master;
    this.con = con;
    this.commitOperation = commitOperation;
    this.rollbackOperation = rollbackOperation;
    this.closeOperation = closeOperation;
    this.rollbackPriorPoolOperation = rollbackPriorPoolOperation;
  }

  /**
   * Returns the master passed to the constructor.
   */
  public IntelliBOXAConnection getMaster() {
    return master;
  }

  /**
   * Closes the physical connection; a failure is only logged.
   */
  public void physicallyCloseConnection() {
    // Guarding the call keeps the string concatenation of this and con from running while
    // debugging is off.
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": physicallyCloseConnection: closing "+con);
    try {
      // A failure leaves no trace unless debugging is on, and the method returns normally either
      // way, so callers cannot tell whether con actually closed.
      con.close();
    }
    catch (SQLException ex) {
      if (D.debugIBO_RM_JDBC)
        D.debug("IBO.RM.JDBC", this+": physicallyCloseConnection failed", ex);
    }
  }

  public void abort(Executor executor) throws SQLException {
    // Ends the physical connection without telling the master, unlike close().
    con.abort(executor);
  }

  public void clearWarnings() throws SQLException {
    con.clearWarnings();
  }

  /**
   * Leaves the physical connection open: if the close operation is on, rolls back first (if
   * rollbackPriorPoolOperation is set) and tells the master, which puts the connection back into
   * the pool when no transaction branch is active. The wrapper serves every later lease as well.
   */
  public void close() throws SQLException {
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": close: closeOperation="+closeOperation+" rollbackPriorPoolOperation="+rollbackPriorPoolOperation);
    // Worked cases: closeOperation=false does nothing; true with rollbackPriorPoolOperation=false
    // only notifies the master; true with both set rolls back first, then notifies.
    if (closeOperation) {
      // The rollback comes before the notification, so if it throws SQLException,
      // jdbcPostConnectionCloseEvent() is never called and the exception reaches the caller.
      if (rollbackPriorPoolOperation)
        con.rollback();
      master.jdbcPostConnectionCloseEvent();
    }
  }

  public void commit() throws SQLException {
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": commit: commitOperation="+commitOperation);
    // The flag fixed at construction decides this, not the transaction state of con, so the same
    // wrapper answers every commit the same way.
    if (commitOperation)
      con.commit();
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    return con.createArrayOf(typeName, elements);
  }

  public Blob createBlob() throws SQLException {
    return con.createBlob();
  }

  public Clob createClob() throws SQLException {
    return con.createClob();
  }

  public NClob createNClob() throws SQLException {
    return con.createNClob();
  }

  public SQLXML createSQLXML() throws SQLException {
    return con.createSQLXML();
  }

  public Statement createStatement() throws SQLException {
    return con.createStatement();
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    return con.createStatement(resultSetType, resultSetConcurrency);
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return con.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    return con.createStruct(typeName, attributes);
  }

  public boolean getAutoCommit() throws SQLException {
    return con.getAutoCommit();
  }

  public String getCatalog() throws SQLException {
    return con.getCatalog();
  }

  public Properties getClientInfo() throws SQLException {
    return con.getClientInfo();
  }

  public String getClientInfo(String name) throws SQLException {
    return con.getClientInfo(name);
  }

  public int getHoldability() throws SQLException {
    return con.getHoldability();
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    return con.getMetaData();
  }

  public int getNetworkTimeout() throws SQLException {
    return con.getNetworkTimeout();
  }

  public String getSchema() throws SQLException {
    return con.getSchema();
  }

  public int getTransactionIsolation() throws SQLException {
    return con.getTransactionIsolation();
  }

  public Map getTypeMap() throws SQLException {
    return con.getTypeMap();
  }

  public SQLWarning getWarnings() throws SQLException {
    return con.getWarnings();
  }

  public boolean isClosed() throws SQLException {
    // Asks con, so it stays false after close(), which never closes con.
    return con.isClosed();
  }

  public boolean isReadOnly() throws SQLException {
    return con.isReadOnly();
  }

  public boolean isValid(int timeout) throws SQLException {
    return con.isValid(timeout);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return con.isWrapperFor(iface);
  }

  public String nativeSQL(String sql) throws SQLException {
    return con.nativeSQL(sql);
  }

  public CallableStatement prepareCall(String sql) throws SQLException {
    return con.prepareCall(sql);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    return con.prepareCall(sql, resultSetType, resultSetConcurrency);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return con.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return con.prepareStatement(sql);
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    return con.prepareStatement(sql, columnNames);
  }

  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    return con.prepareStatement(sql, autoGeneratedKeys);
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    return con.prepareStatement(sql, columnIndexes);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    return con.prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return con.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    con.releaseSavepoint(savepoint);
  }

  public void rollback() throws SQLException {
    if (D.debugIBO_RM_JDBC)
      D.debug("IBO.RM.JDBC", this+": rollback: rollbackOperation="+rollbackOperation);
    // As with commit(), a false flag makes this a silent no-op.
    if (rollbackOperation)
      con.rollback();
  }

  public void rollback(Savepoint savepoint) throws SQLException {
    // Not gated: a savepoint rollback reaches con even when rollbackOperation is false.
    con.rollback(savepoint);
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    // Setting changes go to con and close() does not undo them, so later users of the same
    // physical connection see them.
    con.setAutoCommit(autoCommit);
  }

  public void setCatalog(String catalog) throws SQLException {
    con.setCatalog(catalog);
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    con.setClientInfo(properties);
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    con.setClientInfo(name, value);
  }

  public void setHoldability(int holdability) throws SQLException {
    con.setHoldability(holdability);
  }

  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    con.setNetworkTimeout(executor, milliseconds);
  }

  public void setReadOnly(boolean readOnly) throws SQLException {
    con.setReadOnly(readOnly);
  }

  public Savepoint setSavepoint() throws SQLException {
    return con.setSavepoint();
  }

  public Savepoint setSavepoint(String name) throws SQLException {
    return con.setSavepoint(name);
  }

  public void setSchema(String schema) throws SQLException {
    con.setSchema(schema);
  }

  public void setTransactionIsolation(int level) throws SQLException {
    con.setTransactionIsolation(level);
  }

  public void setTypeMap(Map map) throws SQLException {
    con.setTypeMap(map);
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Returns what con offers; this wrapper and its flags take no part in the lookup.
    return con.unwrap(iface);
  }
}
