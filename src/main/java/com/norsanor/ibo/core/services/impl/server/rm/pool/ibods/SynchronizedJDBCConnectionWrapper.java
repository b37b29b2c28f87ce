/*
 * Wraps one driver connection so that calls from many threads on it, and on the statements made
 * from it, run one at a time under a single ThreadLock. Each locked method takes the lock inside a
 * try, calls the same method on the wrapped connection, and releases the lock in finally, so the
 * lock is given back whether the driver returns or throws. Creating methods hand the new wrapper
 * this object as its parent and the lock from getLock(), so every such object queues on one lock
 * per connection. Blobs, clobs, arrays, structs, savepoints, warnings and the type map come back
 * exactly as the driver returned them. abort, isWrapperFor and unwrap call the driver without the
 * lock.
 */
package com.norsanor.ibo.core.services.impl.server.rm.pool.ibods;

import com.norsanor.ibo.core.services.impl.generics.ThreadLock;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
 * Connection that runs every call on the wrapped connection while holding one ThreadLock, so
 * threads sharing this object take turns on it. Statements, prepared and callable statements and
 * metadata created here are wrapped with the same lock, so their calls and the connection's calls
 * cannot interleave.
 */
public class SynchronizedJDBCConnectionWrapper extends SynchronizedJDBCWrapper implements Connection {

    /**
     * The driver connection that every delegating method calls; it is assigned only in the
     * constructor.
     */
    private Connection con;

    /**
     * Package-private, so only classes in this package build these wrappers. Each wrapper creates
     * its own ThreadLock, so wrappers around different connections never wait on each other's
     * lock, while everything created from one wrapper shares that wrapper's lock.
     */
    SynchronizedJDBCConnectionWrapper(Connection con) {
        super(new ThreadLock());
        this.con = con;
    }

    public void clearWarnings() throws SQLException {
        try {
            super.aquireLock();
            con.clearWarnings();
        } finally {
            super.releaseLock();
        }
    }

    /**
     * Closing takes the same lock as every statement call, so it waits for a call already running
     * on this connection or its wrapped statements to finish before the driver connection is
     * closed.
     */
    public void close() throws SQLException {
        try {
            super.aquireLock();
            con.close();
        } finally {
            super.releaseLock();
        }

    }

    /**
     * Commit and rollback share the lock with statement execution, so a commit cannot start in the
     * middle of another thread's execute call. It can still fall between two separate calls of
     * that thread, because each call holds the lock only for itself.
     */
    public void commit() throws SQLException {
        try {
            super.aquireLock();
            con.commit();
        } finally {
            super.releaseLock();
        }
    }

    /**
     * The driver statement is created and wrapped before finally releases the lock. The wrapper is
     * given the lock from getLock(), which is the same lock taken here.
     */
    public Statement createStatement() throws SQLException {
        try {
            super.aquireLock();
            return new SynchronizedJDBCStatementWrapper(con.createStatement(), this, super.getLock());
        } finally {
            super.releaseLock();
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            super.aquireLock();
            return new SynchronizedJDBCStatementWrapper(con.createStatement(resultSetType, resultSetConcurrency),
                    this, super.getLock());
        } finally {
            super.releaseLock();
        }
    }

    public boolean getAutoCommit() throws SQLException {
        try {
            super.aquireLock();
            return con.getAutoCommit();
        } finally {
            super.releaseLock();
        }
    }

    public String getCatalog() throws SQLException {
        try {
            super.aquireLock();
            return con.getCatalog();
        } finally {
            super.releaseLock();
        }
    }

    /**
     * Metadata queries also run over this connection, so the metadata wrapper gets the shared lock
     * too. The unqualified getLock() here is the same inherited method as super.getLock()
     * elsewhere.
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            super.aquireLock();
            return new SynchronizedJDBCDatabaseMetaDataWrapper(con.getMetaData(), this, getLock());
        } finally {
            super.releaseLock();
        }
    }

    public int getTransactionIsolation() throws SQLException {
        try {
            super.aquireLock();
            return con.getTransactionIsolation();
        } finally {
            super.releaseLock();
        }
    }

    /**
     * The driver's map is returned without a wrapper, so later reads or changes made through it
     * take no lock.
     */
    public Map getTypeMap() throws SQLException {
        try {
            super.aquireLock();
            return con.getTypeMap();
        } finally {
            super.releaseLock();
        }
    }

    /**
     * The warning chain is returned unwrapped, so following it with getNextWarning runs without
     * the lock.
     */
    public SQLWarning getWarnings() throws SQLException {
        try {
            super.aquireLock();
            return con.getWarnings();
        } finally {
            super.releaseLock();
        }
    }

    public boolean isClosed() throws SQLException {
        try {
            super.aquireLock();
            return con.isClosed();
        } finally {
            super.releaseLock();
        }
    }

    public boolean isReadOnly() throws SQLException {
        try {
            super.aquireLock();
            return con.isReadOnly();
        } finally {
            super.releaseLock();
        }
    }

    public String nativeSQL(String sql) throws SQLException {
        try {
            super.aquireLock();
            return con.nativeSQL(sql);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * Callable statements go through wrapCall instead of a wrapper class. Both the driver call and
     * the proxying happen while the lock is held.
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            super.aquireLock();
            return wrapCall(con.prepareCall(sql, resultSetType, resultSetConcurrency));
        } finally {
            super.releaseLock();
        }
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            super.aquireLock();
            return wrapCall(con.prepareCall(sql));
        } finally {
            super.releaseLock();
        }
    }

    /**
     * There is no wrapper class for callable statements, so a proxy runs each of their calls under
     * this connection's lock, and wraps their result sets and connection the same way the
     * statement wrappers do.
     */
    private CallableStatement wrapCall(final CallableStatement call) {
        // The proxy implements only CallableStatement, so a cast to a driver-specific statement
        // class fails on it.
        return (CallableStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { CallableStatement.class }, new InvocationHandler() {
                    // Every interface method, including those inherited from Statement and the
                    // Object methods equals, hashCode and toString, comes through this handler and
                    // runs against the driver call under the lock.
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            aquireLock();
                            Object result = method.invoke(call, args);
                            // A result set from executeQuery, getResultSet or getGeneratedKeys is
                            // wrapped with the proxy, not the raw call, as its statement, together
                            // with the shared lock. Its row reads then queue on this connection's
                            // lock as well.
                            if (result instanceof ResultSet) {
                                return new SynchronizedJDBCResultSetWrapper((ResultSet) result, (CallableStatement) proxy,
                                        getLock());
                            }
                            // getConnection on the proxy yields this wrapper instead of the driver
                            // connection, so callers stay behind the lock. Any other result is
                            // returned unchanged, such as the boxed Integer 3 from executeUpdate
                            // touching three rows.
                            return result instanceof Connection ? SynchronizedJDBCConnectionWrapper.this : result;
                        } catch (InvocationTargetException e) {
                            // Reflection wraps the driver's exception in
                            // InvocationTargetException. Rethrowing the cause gives callers the
                            // original SQLException, which the interface methods declare, instead
                            // of an UndeclaredThrowableException raised by the proxy.
                            throw e.getCause();
                        } finally {
                            // This runs on both normal return and exception, so a failing driver
                            // call still gives back the lock.
                            releaseLock();
                        }
                    }
                });
    }

    /**
     * Prepared statement wrappers receive this object and the shared lock, like plain statements,
     * and extend the statement wrapper so they also inherit its Statement methods.
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        try {
            super.aquireLock();
            return new SynchronizedJDBCPreparedStatementWrapper(con.prepareStatement(sql, resultSetType,
                    resultSetConcurrency), this, super.getLock());
        } finally {
            super.releaseLock();
        }

    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        try {
            super.aquireLock();
            return new SynchronizedJDBCPreparedStatementWrapper(con.prepareStatement(sql), this, super.getLock());
        } finally {
            super.releaseLock();
        }

    }

    public void rollback() throws SQLException {
        try {
            super.aquireLock();
            con.rollback();
        } finally {
            super.releaseLock();
        }
    }

    /**
     * Switching auto-commit under the lock keeps the mode from changing while another thread's
     * statement is inside an execute call on this connection.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            super.aquireLock();
            con.setAutoCommit(autoCommit);
        } finally {
            super.releaseLock();
        }
    }

    public void setCatalog(String catalog) throws SQLException {
        try {
            super.aquireLock();
            con.setCatalog(catalog);
        } finally {
            super.releaseLock();
        }
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            super.aquireLock();
            con.setReadOnly(readOnly);
        } finally {
            super.releaseLock();
        }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        try {
            super.aquireLock();
            con.setTransactionIsolation(level);

        } finally {
            super.releaseLock();
        }
    }

    public void setTypeMap(Map map) throws SQLException {
        try {
            super.aquireLock();
            con.setTypeMap(map);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * The holdability form behaves like the two-argument form, with the extra value passed to the
     * driver untouched.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        try {
            super.aquireLock();
            return new SynchronizedJDBCStatementWrapper(con.createStatement(resultSetType, resultSetConcurrency,
                    resultSetHoldability), this, super.getLock());
        } finally {
            super.releaseLock();
        }
    }

    public int getHoldability() throws SQLException {
        try {
            super.aquireLock();
            return con.getHoldability();
        } finally {
            super.releaseLock();
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        try {
            super.aquireLock();
            return wrapCall(con.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
        } finally {
            super.releaseLock();
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        try {
            super.aquireLock();
            return new SynchronizedJDBCPreparedStatementWrapper(con.prepareStatement(sql, resultSetType,
                    resultSetConcurrency, resultSetHoldability), this, super.getLock());
        } finally {
            super.releaseLock();
        }
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            super.aquireLock();
            return new SynchronizedJDBCPreparedStatementWrapper(con.prepareStatement(sql, autoGeneratedKeys), this,
                    super.getLock());
        } finally {
            super.releaseLock();
        }
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        try {
            super.aquireLock();
            return new SynchronizedJDBCPreparedStatementWrapper(con.prepareStatement(sql, columnIndexes), this,
                    super.getLock());
        } finally {
            super.releaseLock();
        }
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        try {
            super.aquireLock();
            return new SynchronizedJDBCPreparedStatementWrapper(con.prepareStatement(sql, columnNames), this,
                    super.getLock());
        } finally {
            super.releaseLock();
        }
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        try {
            super.aquireLock();
            con.releaseSavepoint(savepoint);
        } finally {
            super.releaseLock();
        }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            super.aquireLock();
            con.rollback(savepoint);
        } finally {
            super.releaseLock();
        }
    }

    public void setHoldability(int holdability) throws SQLException {
        try {
            super.aquireLock();
            con.setHoldability(holdability);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * Savepoints are returned unwrapped. They are meant to be passed back to rollback(Savepoint)
     * or releaseSavepoint, and both of those take the lock.
     */
    public Savepoint setSavepoint() throws SQLException {
        try {
            super.aquireLock();
            return con.setSavepoint();
        } finally {
            super.releaseLock();
        }

    }

    public Savepoint setSavepoint(String name) throws SQLException {
        try {
            super.aquireLock();
            return con.setSavepoint(name);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * Called without the lock, so it does not wait behind a call another thread is running on this
     * connection. The driver carries out the abort through the given executor.
     */
    public void abort(Executor executor) throws SQLException {
        con.abort(executor);
    }

    /**
     * Array, Blob, Clob, NClob, SQLXML and Struct objects from these factory methods are returned
     * as the driver built them, so calls made on them later take no lock.
     */
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        try {
            super.aquireLock();
            return con.createArrayOf(typeName, elements);
        } finally {
            super.releaseLock();
        }
    }

    public Blob createBlob() throws SQLException {
        try {
            super.aquireLock();
            return con.createBlob();
        } finally {
            super.releaseLock();
        }
    }

    public Clob createClob() throws SQLException {
        try {
            super.aquireLock();
            return con.createClob();
        } finally {
            super.releaseLock();
        }
    }

    public NClob createNClob() throws SQLException {
        try {
            super.aquireLock();
            return con.createNClob();
        } finally {
            super.releaseLock();
        }
    }

    public SQLXML createSQLXML() throws SQLException {
        try {
            super.aquireLock();
            return con.createSQLXML();
        } finally {
            super.releaseLock();
        }
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        try {
            super.aquireLock();
            return con.createStruct(typeName, attributes);
        } finally {
            super.releaseLock();
        }
    }

    public Properties getClientInfo() throws SQLException {
        try {
            super.aquireLock();
            return con.getClientInfo();
        } finally {
            super.releaseLock();
        }
    }

    public String getClientInfo(String name) throws SQLException {
        try {
            super.aquireLock();
            return con.getClientInfo(name);
        } finally {
            super.releaseLock();
        }
    }

    public int getNetworkTimeout() throws SQLException {
        try {
            super.aquireLock();
            return con.getNetworkTimeout();
        } finally {
            super.releaseLock();
        }
    }

    public String getSchema() throws SQLException {
        try {
            super.aquireLock();
            return con.getSchema();
        } finally {
            super.releaseLock();
        }
    }

    /**
     * timeout is in seconds, as in JDBC. Because the lock is held during the check, isValid(5) may
     * first wait behind other threads, and only then does the driver's check of up to five seconds
     * begin.
     */
    public boolean isValid(int timeout) throws SQLException {
        try {
            super.aquireLock();
            return con.isValid(timeout);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * Answered by the driver connection without taking the lock.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return con.isWrapperFor(iface);
    }

    /**
     * The interface declares only SQLClientInfoException here. Whatever the driver throws still
     * passes through the finally that releases the lock.
     */
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        try {
            super.aquireLock();
            con.setClientInfo(properties);
        } finally {
            super.releaseLock();
        }
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        try {
            super.aquireLock();
            con.setClientInfo(name, value);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * milliseconds is forwarded as given; in JDBC, 0 means no timeout.
     */
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        try {
            super.aquireLock();
            con.setNetworkTimeout(executor, milliseconds);
        } finally {
            super.releaseLock();
        }
    }

    public void setSchema(String schema) throws SQLException {
        try {
            super.aquireLock();
            con.setSchema(schema);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * Runs without the lock. The object returned can be the driver connection itself, and calls
     * made through it do not go through this wrapper's lock.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return con.unwrap(iface);
    }
}
