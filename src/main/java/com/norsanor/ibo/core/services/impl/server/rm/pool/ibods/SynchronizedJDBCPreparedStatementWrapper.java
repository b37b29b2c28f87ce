/*
 * Gives a driver PreparedStatement the same one-lock-per-connection handling as plain statements.
 * Each parameter setter and each batch, execute and metadata method takes the shared lock, calls
 * the driver statement, and releases the lock in finally. The lock and the parent connection come
 * from the connection wrapper's prepareStatement methods and pass through to the statement wrapper
 * superclass, which supplies the lock accessors used here. Only executeQuery wraps its result;
 * result set metadata and parameter metadata come back as the driver made them. Setting parameters
 * and executing are separate turns on the lock, not one block.
 */
package com.norsanor.ibo.core.services.impl.server.rm.pool.ibods;

import com.norsanor.ibo.core.services.impl.generics.ThreadLock;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Extending the statement wrapper, rather than only implementing PreparedStatement, means the
 * Statement methods come from that class. Only the methods that work with bound parameters are
 * added here.
 */
public class SynchronizedJDBCPreparedStatementWrapper extends SynchronizedJDBCStatementWrapper implements
        PreparedStatement {

    /**
     * The same driver object that is given to the superclass, kept with its PreparedStatement type
     * so the methods below can call it without casts.
     */
    private PreparedStatement preparedStatement;

    /**
     * Package-private, so instances come from the connection wrapper, which passes in itself and
     * its own lock. Any other lock would let this statement run at the same time as other calls on
     * the same connection.
     */
    SynchronizedJDBCPreparedStatementWrapper(PreparedStatement statement, SynchronizedJDBCConnectionWrapper con,
            ThreadLock lock) {
        super(statement, con, lock);
        this.preparedStatement = statement;

    }

    /**
     * Records the parameters bound so far as one batch entry; executeBatch runs the entries later.
     * For example, setInt(1, 7); addBatch(); setInt(1, 8); addBatch() queues two entries, one with
     * 7 and one with 8.
     */
    public void addBatch() throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.addBatch();
        } finally {
            // Because this release is in finally, the lock is freed even when the driver throws,
            // for example an SQLException for a parameter index that does not match a marker.
            super.releaseLock();
        }
    }

    /**
     * Drops every value bound on the driver statement, so all parameters must be set again before
     * the next execute.
     */
    public void clearParameters() throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.clearParameters();
        } finally {
            super.releaseLock();
        }
    }

    /**
     * Returns the driver's flag unchanged: true when the first result is a result set. That result
     * set is fetched afterwards with getResultSet and is not wrapped by this method.
     */
    public boolean execute() throws SQLException {
        try {
            super.aquireLock();
            return preparedStatement.execute();
        } finally {
            super.releaseLock();
        }
    }

    /**
     * The driver result set is wrapped before finally runs, with this prepared wrapper as its
     * statement and the connection's lock, so reading rows also queues on that lock.
     */
    public ResultSet executeQuery() throws SQLException {
        try {
            super.aquireLock();
            return new SynchronizedJDBCResultSetWrapper(preparedStatement.executeQuery(), this, super.getLock());
        } finally {
            super.releaseLock();
        }
    }

    /**
     * Returns the driver's count as is. For example, an UPDATE that changes three rows gives 3,
     * and a statement that returns nothing gives 0.
     */
    public int executeUpdate() throws SQLException {
        try {
            super.aquireLock();
            return preparedStatement.executeUpdate();
        } finally {
            super.releaseLock();
        }

    }

    /**
     * Unlike executeQuery's result, this ResultSetMetaData is not wrapped, so later calls on it
     * run without the lock.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            super.aquireLock();
            return preparedStatement.getMetaData();
        } finally {
            super.releaseLock();
        }

    }

    /**
     * Parameter positions count from 1, as in JDBC, so setArray(1, x) binds the first ? in the
     * SQL. The same numbering holds for every setter in this class.
     */
    public void setArray(int i, Array x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setArray(i, x);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * The int-length stream setters, and their long-length and no-length forms further down, pass
     * straight to the driver. The lock covers only the binding call, not any reading the driver
     * does from the stream after this method returns.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setAsciiStream(parameterIndex, x, length);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * A null x reaches the driver as given; no setter in this class checks its arguments.
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setBigDecimal(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setBinaryStream(parameterIndex, x, length);
        } finally {
            super.releaseLock();
        }
    }

    public void setBlob(int i, Blob x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setBlob(i, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setBoolean(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setByte(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setBytes(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setCharacterStream(parameterIndex, reader, length);
        } finally {
            super.releaseLock();
        }
    }

    public void setClob(int i, Clob x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setClob(i, x);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * The Calendar is handed to the driver together with the date. This form and the plain form
     * below each take the lock once for their own call.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setDate(parameterIndex, x, cal);
        } finally {
            super.releaseLock();
        }
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setDate(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setDouble(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setFloat(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setInt(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setLong(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * sqlType is a java.sql.Types code and typeName names a user-defined or REF type. Both are
     * forwarded without any check.
     */
    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setNull(paramIndex, sqlType, typeName);
        } finally {
            super.releaseLock();
        }
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setNull(parameterIndex, sqlType);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * scale travels with targetSqlType to the driver. This wrapper does no conversion, so how x
     * becomes, for example, a NUMERIC value is left to the driver.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setObject(parameterIndex, x, targetSqlType, scale);
        } finally {
            super.releaseLock();
        }
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setObject(parameterIndex, x, targetSqlType);
        } finally {
            super.releaseLock();
        }
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setObject(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setRef(int i, Ref x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setRef(i, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setShort(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * Each setter holds the lock only for its own call. If one thread calls setString(1, "a") and
     * another calls setString(1, "b") on the same statement, whichever ran last wins, and an
     * execute that runs between them sees the earlier value.
     */
    public void setString(int parameterIndex, String x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setString(parameterIndex, x);
        } finally {
            super.releaseLock();
        }

    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setTime(parameterIndex, x, cal);

        } finally {
            super.releaseLock();
        }
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setTime(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setTimestamp(parameterIndex, x, cal);
        } finally {
            super.releaseLock();
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setTimestamp(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setUnicodeStream(parameterIndex, x, length);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * Returned unwrapped, like getMetaData, so its accessors run without the lock.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException {
        try {
            super.aquireLock();
            return preparedStatement.getParameterMetaData();
        } finally {
            super.releaseLock();
        }
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setURL(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * The no-length stream forms leave it to the driver to read the stream up to its end.
     */
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setAsciiStream(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setAsciiStream(parameterIndex, x, length);
        } finally {
            super.releaseLock();
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setBinaryStream(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setBinaryStream(parameterIndex, x, length);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * The InputStream and Reader forms of setBlob, setClob and setNClob forward the stream, and
     * the length where one is given, exactly as received.
     */
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setBlob(parameterIndex, inputStream);
        } finally {
            super.releaseLock();
        }
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setBlob(parameterIndex, inputStream, length);
        } finally {
            super.releaseLock();
        }
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setCharacterStream(parameterIndex, reader);
        } finally {
            super.releaseLock();
        }
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setCharacterStream(parameterIndex, reader, length);
        } finally {
            super.releaseLock();
        }
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setClob(parameterIndex, reader);
        } finally {
            super.releaseLock();
        }
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setClob(parameterIndex, reader, length);
        } finally {
            super.releaseLock();
        }
    }

    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setNCharacterStream(parameterIndex, reader);
        } finally {
            super.releaseLock();
        }
    }

    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setNCharacterStream(parameterIndex, reader, length);
        } finally {
            super.releaseLock();
        }
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setNClob(parameterIndex, reader);
        } finally {
            super.releaseLock();
        }
    }

    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setNClob(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setNClob(parameterIndex, reader, length);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * Locks the same way as setString; only the driver method that is called differs.
     */
    public void setNString(int parameterIndex, String x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setNString(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setRowId(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }

    /**
     * Like every setter here, it adds nothing to the driver call except taking and releasing the
     * connection's lock around it.
     */
    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        try {
            super.aquireLock();
            preparedStatement.setSQLXML(parameterIndex, x);
        } finally {
            super.releaseLock();
        }
    }
}
