/*
 * Wraps a JDBC Statement so that almost every call to the driver runs while the owning connection
 * wrapper holds its lock, letting threads that share one connection take turns on the driver. Each
 * guarded method takes the lock through con, delegates to the wrapped statement, and releases the
 * lock in a finally block, so an exception from the driver still frees it. Queries return result
 * set wrappers built with this statement and the lock held by this wrapper's base class, so
 * reading rows is guarded too. cancel, getConnection, isWrapperFor and unwrap run without the
 * lock.
 */
package com.norsanor.ibo.core.services.impl.server.rm.pool.ibods;

import com.norsanor.ibo.core.services.impl.generics.ThreadLock;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The base class holds the lock passed to the constructor and hands it to result set wrappers
 * through getLock, while the per-call locking in the methods below goes through con.
 */
public class SynchronizedJDBCStatementWrapper extends SynchronizedJDBCWrapper
        implements Statement {

    /**
     * Driver statement that every call is delegated to; it is set once in the constructor and
     * never replaced.
     */
    private Statement statement;

    /**
     * Connection wrapper whose aquireLock and releaseLock bracket each guarded call, and which
     * getConnection returns instead of the driver connection.
     */
    protected SynchronizedJDBCConnectionWrapper con;

    /**
     * The first argument is the driver statement despite its name; the one-argument base
     * constructor always turns synchronization on for the given lock.
     */
    SynchronizedJDBCStatementWrapper(Statement con, SynchronizedJDBCConnectionWrapper jdbcCon, ThreadLock lock) {
        super(lock);
        statement = con;
        this.con = jdbcCon;
    }

    /**
     * The driver keeps batched SQL until executeBatch runs it, so adding to the batch and running
     * it both go through the same lock.
     */
    public final void addBatch(String sql) throws SQLException {
        try {
            con.aquireLock();
            statement.addBatch(sql);
        } finally {
            con.releaseLock();
        }
    }

    public final void cancel() throws SQLException {
        // cancel is meant to be called from another thread while a call on this statement is
        // running, so it does not take the lock.
        statement.cancel();
    }

    public final void clearBatch() throws SQLException {
        try {
            con.aquireLock();
            statement.clearBatch();
        } finally {
            con.releaseLock();
        }
    }

    public final void clearWarnings() throws SQLException {
        try {
            con.aquireLock();
            statement.clearWarnings();
        } finally {
            con.releaseLock();
        }
    }

    /**
     * Closing takes the lock so it cannot run in the middle of another thread's execute or fetch
     * on the same connection.
     */
    public final void close() throws SQLException {
        try {
            con.aquireLock();
            statement.close();
        } finally {
            con.releaseLock();
        }
    }

    public final boolean execute(String sql) throws SQLException {
        try {
            con.aquireLock();
            return statement.execute(sql);
        } finally {
            con.releaseLock();
        }
    }

    /**
     * The driver's per-command update counts are returned unchanged.
     */
    public final int[] executeBatch() throws SQLException {
        try {
            con.aquireLock();
            return statement.executeBatch();
        } finally {
            con.releaseLock();
        }
    }

    public final ResultSet executeQuery(String sql) throws SQLException {
        try {
            con.aquireLock();
            // The result set wrapper is built while the lock is still held, and receives this
            // statement and this wrapper's own lock for its later row calls.
            return new SynchronizedJDBCResultSetWrapper(statement.executeQuery(sql), this, super.getLock());
        } finally {
            con.releaseLock();
        }
    }

    public final int executeUpdate(String sql) throws SQLException {
        try {
            con.aquireLock();
            return statement.executeUpdate(sql);
        } finally {
            con.releaseLock();
        }
    }

    /**
     * Returns the wrapper rather than the driver connection, so code that goes from statement back
     * to connection keeps using the locking wrapper; only a field is read, so no lock is taken.
     */
    public final Connection getConnection() throws SQLException {
        return con;
    }

    public final int getFetchDirection() throws SQLException {
        try {
            con.aquireLock();
            return statement.getFetchDirection();
        } finally {
            con.releaseLock();
        }
    }

    public final int getFetchSize() throws SQLException {
        try {
            con.aquireLock();
            return statement.getFetchSize();
        } finally {
            con.releaseLock();
        }
    }

    public final int getMaxFieldSize() throws SQLException {
        try {
            con.aquireLock();
            return statement.getMaxFieldSize();
        } finally {
            con.releaseLock();
        }
    }

    public final int getMaxRows() throws SQLException {
        try {
            con.aquireLock();
            return statement.getMaxRows();
        } finally {
            con.releaseLock();
        }
    }

    /**
     * Under JDBC, moving to the next result can close the current result set, so this is guarded
     * like the execute calls.
     */
    public final boolean getMoreResults() throws SQLException {
        try {
            con.aquireLock();
            return statement.getMoreResults();
        } finally {
            con.releaseLock();
        }
    }

    public final int getQueryTimeout() throws SQLException {
        try {
            con.aquireLock();
            return statement.getQueryTimeout();
        } finally {
            con.releaseLock();
        }
    }

    public final ResultSet getResultSet() throws SQLException {
        try {
            con.aquireLock();
            ResultSet rs = statement.getResultSet();
            // The driver returns null when the current result is an update count or there are no
            // more results; that null is passed through unwrapped.
            return rs == null ? null : new SynchronizedJDBCResultSetWrapper(rs, this, super.getLock());
        } finally {
            con.releaseLock();
        }
    }

    public final int getResultSetConcurrency() throws SQLException {
        try {
            con.aquireLock();
            return statement.getResultSetConcurrency();
        } finally {
            con.releaseLock();
        }
    }

    public final int getResultSetType() throws SQLException {
        try {
            con.aquireLock();
            return statement.getResultSetType();
        } finally {
            con.releaseLock();
        }
    }

    public final int getUpdateCount() throws SQLException {
        try {
            con.aquireLock();
            return statement.getUpdateCount();
        } finally {
            con.releaseLock();
        }
    }

    public final SQLWarning getWarnings() throws SQLException {
        try {
            con.aquireLock();
            return statement.getWarnings();
        } finally {
            con.releaseLock();
        }
    }

    public final void setCursorName(String name) throws SQLException {
        try {
            con.aquireLock();
            statement.setCursorName(name);
        } finally {
            con.releaseLock();
        }
    }

    public final void setEscapeProcessing(boolean enable) throws SQLException {
        try {
            con.aquireLock();
            statement.setEscapeProcessing(enable);
        } finally {
            con.releaseLock();
        }
    }

    public final void setFetchDirection(int direction) throws SQLException {
        try {
            con.aquireLock();
            statement.setFetchDirection(direction);
        } finally {
            con.releaseLock();
        }
    }

    public final void setFetchSize(int rows) throws SQLException {
        try {
            con.aquireLock();
            statement.setFetchSize(rows);
        } finally {
            con.releaseLock();
        }
    }

    public final void setMaxFieldSize(int max) throws SQLException {
        try {
            con.aquireLock();
            statement.setMaxFieldSize(max);
        } finally {
            con.releaseLock();
        }
    }

    public final void setMaxRows(int max) throws SQLException {
        try {
            con.aquireLock();
            statement.setMaxRows(max);
        } finally {
            con.releaseLock();
        }
    }

    public final void setQueryTimeout(int seconds) throws SQLException {
        try {
            con.aquireLock();
            statement.setQueryTimeout(seconds);
        } finally {
            con.releaseLock();
        }
    }

    /**
     * This overload and the other execute and executeUpdate overloads that take key arguments only
     * pass the key request on to the driver; the keys are then read with getGeneratedKeys under
     * the same lock.
     */
    public final boolean execute(String sql, int autoGeneratedKeys)
            throws SQLException {
        try {
            con.aquireLock();
            return statement.execute(sql, autoGeneratedKeys);
        } finally {
            con.releaseLock();
        }
    }

    public final boolean execute(String sql, int[] columnIndexes)
            throws SQLException {
        try {
            con.aquireLock();
            return statement.execute(sql, columnIndexes);
        } finally {
            con.releaseLock();
        }
    }

    public final boolean execute(String sql, String[] columnNames)
            throws SQLException {
        try {
            con.aquireLock();
            return statement.execute(sql, columnNames);
        } finally {
            con.releaseLock();
        }
    }

    public final int executeUpdate(String sql, int autoGeneratedKeys)
            throws SQLException {
        try {
            con.aquireLock();
            return statement.executeUpdate(sql, autoGeneratedKeys);
        } finally {
            con.releaseLock();
        }
    }

    public final int executeUpdate(String sql, int[] columnIndexes)
            throws SQLException {
        try {
            con.aquireLock();
            return statement.executeUpdate(sql, columnIndexes);
        } finally {
            con.releaseLock();
        }
    }

    public final int executeUpdate(String sql, String[] columnNames)
            throws SQLException {
        try {
            con.aquireLock();
            return statement.executeUpdate(sql, columnNames);
        } finally {
            con.releaseLock();
        }
    }

    public final ResultSet getGeneratedKeys() throws SQLException {
        try {
            con.aquireLock();
            return statement.getGeneratedKeys();
        } finally {
            con.releaseLock();
        }
    }

    public final boolean getMoreResults(int current) throws SQLException {
        try {
            con.aquireLock();
            return statement.getMoreResults(current);
        } finally {
            con.releaseLock();
        }
    }

    public final int getResultSetHoldability() throws SQLException {
        try {
            con.aquireLock();
            return statement.getResultSetHoldability();
        } finally {
            con.releaseLock();
        }
    }

    /**
     * The methods from here down are not final, unlike those above, so a subclass may override
     * them.
     */
    public void closeOnCompletion() throws SQLException {
        try {
            con.aquireLock();
            statement.closeOnCompletion();
        } finally {
            con.releaseLock();
        }
    }

    public boolean isCloseOnCompletion() throws SQLException {
        try {
            con.aquireLock();
            return statement.isCloseOnCompletion();
        } finally {
            con.releaseLock();
        }
    }

    /**
     * Even this check takes the lock, so it waits until any call already running on the connection
     * has finished.
     */
    public boolean isClosed() throws SQLException {
        try {
            con.aquireLock();
            return statement.isClosed();
        } finally {
            con.releaseLock();
        }
    }

    public boolean isPoolable() throws SQLException {
        try {
            con.aquireLock();
            return statement.isPoolable();
        } finally {
            con.releaseLock();
        }
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return statement.isWrapperFor(iface);
    }

    public void setPoolable(boolean poolable) throws SQLException {
        try {
            con.aquireLock();
            statement.setPoolable(poolable);
        } finally {
            con.releaseLock();
        }
    }

    /**
     * Returns whatever the driver statement unwraps to, and calls made on that object do not go
     * through the lock.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return statement.unwrap(iface);
    }
}
