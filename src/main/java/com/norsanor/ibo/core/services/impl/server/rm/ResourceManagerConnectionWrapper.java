/*
 * Hands a pooled JDBC Connection to callers behind the full Connection interface. Each call goes
 * to con unchanged except close(), which raises a PoolOperationEvent built from xid, name and
 * transactional and leaves con open. The owner tracks how many holders share the wrapper through
 * leaseResource() and releaseResource(), which only move the leases counter. The owner ends the
 * physical connection with closeResource(). Every other method reads or changes con itself, so
 * settings and transaction state set by one holder stay on con for the next, and no call should
 * come after closeResource().
 */
package com.norsanor.ibo.core.services.impl.server.rm;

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

import javax.transaction.xa.Xid;

/**
 * Connection leased out by the resource manager. Every call goes to the pooled connection except
 * close(), which only reports to the listener; closeResource() closes the pooled connection.
 */
public class ResourceManagerConnectionWrapper implements Connection, CloseableResource
{
	/**
	 * The physical connection, which stays open through any number of close() calls on the
	 * wrapper; only closeResource() and abort() end it.
	 */
	private Connection con;
	private String name;
	/**
	 * Transaction branch this connection is tied to; the constructor does no check, so whatever it
	 * receives, null included, is put into each close event as is.
	 */
	private Xid xid;
	private boolean transactional;
	private PoolOperationListener listener;
	/**
	 * Counts current holders and starts at 0, so the first leaseResource() returns 1 and a
	 * matching releaseResource() returns 0, while a release without a lease gives -1.
	 */
	private int leases = 0;

	/**
	 * The name, Xid and transactional flag are sent back with each close event so the listener
	 * finds the cache entry of this connection.
	 */
	public ResourceManagerConnectionWrapper(Connection con, String name, Xid xid, boolean transactional, PoolOperationListener listener)
	{
		this.con = con;
		this.name = name;
		this.xid = xid;
		this.transactional = transactional;
		this.listener = listener;
	}

	/**
	 * Returns the number of leases after this one.
	 */
	public int leaseResource()
	{
		// Pre-increment, so the caller gets the count including this lease: with two holders
		// already, this returns 3.
		return ++leases;
	}

	/**
	 * Returns the number of leases left.
	 */
	public int releaseResource()
	{
		// Pre-decrement: with leases at 1 this returns 0, the value a caller can test to know no
		// holder is left.
		return --leases;
	}

	/**
	 * Unlike close(), this ends con itself, and isClosed() then turns true. After it, most calls
	 * passed on to con fail with SQLException, as JDBC specifies for a closed connection.
	 */
	public void closeResource() throws Exception
	{
		con.close();
	}

	public void abort(Executor executor) throws SQLException
	{
		// Goes straight to con and sends no close event, so the listener is not told when a holder
		// aborts.
		con.abort(executor);
	}

	public void clearWarnings() throws SQLException
	{
		con.clearWarnings();
	}

	/**
	 * Does not close the pooled connection; tells the listener, which counts down the leases and
	 * calls closeResource() when none is left.
	 */
	public void close() throws SQLException
	{
		// Builds a new event on each call, so two close() calls from one holder send two events.
		// Any exception thrown by the listener passes on to the caller.
		listener.connectionClosed(new PoolOperationEvent(xid, name, transactional));
	}

	public void commit() throws SQLException
	{
		// Commits on con at once; no check of transactional is made here, so that flag only
		// travels in the close event.
		con.commit();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException
	{
		return con.createArrayOf(typeName, elements);
	}

	public Blob createBlob() throws SQLException
	{
		return con.createBlob();
	}

	public Clob createClob() throws SQLException
	{
		return con.createClob();
	}

	public NClob createNClob() throws SQLException
	{
		return con.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException
	{
		return con.createSQLXML();
	}

	public Statement createStatement() throws SQLException
	{
		return con.createStatement();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return con.createStatement(resultSetType, resultSetConcurrency);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return con.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException
	{
		return con.createStruct(typeName, attributes);
	}

	public boolean getAutoCommit() throws SQLException
	{
		return con.getAutoCommit();
	}

	public String getCatalog() throws SQLException
	{
		return con.getCatalog();
	}

	public Properties getClientInfo() throws SQLException
	{
		return con.getClientInfo();
	}

	public String getClientInfo(String name) throws SQLException
	{
		return con.getClientInfo(name);
	}

	public int getHoldability() throws SQLException
	{
		return con.getHoldability();
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		return con.getMetaData();
	}

	public int getNetworkTimeout() throws SQLException
	{
		return con.getNetworkTimeout();
	}

	public String getSchema() throws SQLException
	{
		return con.getSchema();
	}

	public int getTransactionIsolation() throws SQLException
	{
		return con.getTransactionIsolation();
	}

	public Map getTypeMap() throws SQLException
	{
		return con.getTypeMap();
	}

	public SQLWarning getWarnings() throws SQLException
	{
		return con.getWarnings();
	}

	public boolean isClosed() throws SQLException
	{
		// Reports the state of con, not of this wrapper, so it still returns false after close()
		// until closeResource() runs.
		return con.isClosed();
	}

	public boolean isReadOnly() throws SQLException
	{
		return con.isReadOnly();
	}

	public boolean isValid(int timeout) throws SQLException
	{
		return con.isValid(timeout);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		// Answers as con does; this wrapper adds no interface of its own to the check.
		return con.isWrapperFor(iface);
	}

	public String nativeSQL(String sql) throws SQLException
	{
		return con.nativeSQL(sql);
	}

	public CallableStatement prepareCall(String sql) throws SQLException
	{
		return con.prepareCall(sql);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return con.prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return con.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return con.prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
	{
		return con.prepareStatement(sql, columnNames);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
	{
		return con.prepareStatement(sql, autoGeneratedKeys);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
	{
		return con.prepareStatement(sql, columnIndexes);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		return con.prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
	{
		return con.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException
	{
		con.releaseSavepoint(savepoint);
	}

	public void rollback() throws SQLException
	{
		con.rollback();
	}

	public void rollback(Savepoint savepoint) throws SQLException
	{
		con.rollback(savepoint);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		// Changes to auto-commit, catalog, isolation and similar settings land on con and close()
		// does not reset them, so a later holder of the same wrapper inherits them.
		con.setAutoCommit(autoCommit);
	}

	public void setCatalog(String catalog) throws SQLException
	{
		con.setCatalog(catalog);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException
	{
		con.setClientInfo(properties);
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException
	{
		con.setClientInfo(name, value);
	}

	public void setHoldability(int holdability) throws SQLException
	{
		con.setHoldability(holdability);
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
	{
		con.setNetworkTimeout(executor, milliseconds);
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		con.setReadOnly(readOnly);
	}

	public Savepoint setSavepoint() throws SQLException
	{
		return con.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException
	{
		return con.setSavepoint(name);
	}

	public void setSchema(String schema) throws SQLException
	{
		con.setSchema(schema);
	}

	public void setTransactionIsolation(int level) throws SQLException
	{
		con.setTransactionIsolation(level);
	}

	public void setTypeMap(Map map) throws SQLException
	{
		con.setTypeMap(map);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return con.unwrap(iface);
	}
}
