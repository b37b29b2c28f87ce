/*
 * Wraps a driver's JDBC result set so that each cursor move, column read, row update and lifecycle
 * call runs while a lock is held. Every ResultSet method except getStatement uses the same steps:
 * take the lock through the superclass inside a try block, forward to the wrapped result set with
 * the same arguments, and release the lock in finally, whether the call returns or throws. The
 * lock object comes from the constructor and is kept by the superclass; this class never creates
 * or inspects it. Values the driver returns, including streams, LOB handles and metadata, are
 * passed back unwrapped, so later calls on them run without this lock.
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
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Result set that forwards every call to the wrapped result set while
 * holding the shared thread lock.
 */
@SuppressWarnings("deprecation")
public class SynchronizedJDBCResultSetWrapper extends SynchronizedJDBCWrapper
		implements ResultSet {

	/**
	 * The driver's result set. Every forwarding method calls through it. Nothing in this class
	 * reassigns it after the constructor.
	 */
	private ResultSet resultSet;
	/**
	 * Statement handed back by getStatement in place of the driver's own statement. It is stored
	 * and returned, but never called here.
	 */
	private Statement statement;

	/**
	 * Package-private, so only code in this package can build a wrapper. The caller supplies the
	 * driver result set, the statement to report as parent, and the lock. No argument is checked:
	 * a null result set shows up only as a NullPointerException on the first forwarded call. By
	 * then aquireLock has already run, and the finally block releases the lock.
	 */
	SynchronizedJDBCResultSetWrapper(ResultSet resultSet,
			Statement statement, ThreadLock lock) {
		// The lock goes to the superclass before the fields are set; the superclass's aquireLock
		// and releaseLock are what every forwarding method here calls.
		super(lock);
		this.resultSet = resultSet;
		this.statement = statement;
	}

	/**
	 * JDBC rows are 1-based and negative numbers count back from the end, so absolute(1) moves to
	 * the first row and absolute(-1) to the last. The boolean says whether the cursor landed on a
	 * row. The try/finally shape here is repeated by every method below: releaseLock runs on a
	 * normal return and when the driver throws SQLException.
	 */
	@Override
	public boolean absolute(int row) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.absolute(row);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Puts the cursor after the last row; a following previous() then lands on the last row. Like
	 * the other scrolling calls, this needs a scrollable result set type (see getType).
	 */
	@Override
	public void afterLast() throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.afterLast();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Puts the cursor before the first row, where the next call to next() moves onto row 1.
	 */
	@Override
	public void beforeFirst() throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.beforeFirst();
		} finally {
			super.releaseLock();
		}
		
	}

	/**
	 * Drops the updateX changes made to the current row since the last updateRow. Each updateX
	 * call and the final updateRow or cancelRowUpdates take the lock separately. Other calls using
	 * the same lock can therefore run between them and act on the same pending row.
	 */
	@Override
	public void cancelRowUpdates() throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.cancelRowUpdates();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Clears the driver's warning chain, so a later getWarnings returns null until a new warning
	 * is raised.
	 */
	@Override
	public void clearWarnings() throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.clearWarnings();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Closes only the driver result set. The statement given to the constructor is left as it is.
	 * Closing runs under the same lock as reads and cursor moves, but calls made afterwards still
	 * reach the closed driver object, which reports the error itself.
	 */
	@Override
	public void close() throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.close();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Deletes the current row from the result set and the database. It is not allowed on the
	 * insert row, and it needs an updatable result set (see getConcurrency).
	 */
	@Override
	public void deleteRow() throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.deleteRow();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Gives the 1-based position of a column label. For a query selecting id and name,
	 * findColumn("name") returns 2, which can then be passed to the int-indexed getters below. An
	 * unknown label makes the driver throw SQLException.
	 */
	@Override
	public int findColumn(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.findColumn(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Moves to row 1 and returns false when the result set has no rows.
	 */
	@Override
	public boolean first() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.first();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The Array is the driver's own object, returned as is; reading its elements later happens
	 * outside this lock.
	 */
	@Override
	public Array getArray(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getArray(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Array getArray(String colName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getArray(colName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The stream is returned unwrapped and is read after the lock has been released. Under JDBC a
	 * later getter call or cursor move can close it, so callers should finish reading before
	 * calling next.
	 */
	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getAsciiStream(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public InputStream getAsciiStream(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getAsciiStream(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * This overload and getUnicodeStream are deprecated in ResultSet, which is why the class
	 * suppresses deprecation warnings. The scale asks for that many digits after the decimal
	 * point; scale 2 gives a value such as 3.14.
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getBigDecimal(columnIndex, scale);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Returns the value at full precision, or null for SQL NULL.
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getBigDecimal(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Label-based form of the deprecated scale overload, forwarded unchanged.
	 */
	@Override
	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getBigDecimal(columnName, scale);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getBigDecimal(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Raw bytes of the column as a stream. It follows the same rule as getAsciiStream: read it
	 * fully before moving the cursor.
	 */
	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getBinaryStream(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public InputStream getBinaryStream(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getBinaryStream(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Returns the driver's Blob handle unwrapped; reading its bytes later does not take this lock.
	 */
	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getBlob(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Blob getBlob(String colName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getBlob(colName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * SQL NULL comes back as false, so only wasNull, called right after, tells NULL apart from a
	 * stored false.
	 */
	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getBoolean(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public boolean getBoolean(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getBoolean(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * SQL NULL comes back as 0, as it does for every primitive getter below.
	 */
	@Override
	public byte getByte(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getByte(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public byte getByte(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getByte(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Unlike the primitive getters, SQL NULL is returned as null here.
	 */
	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getBytes(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public byte[] getBytes(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getBytes(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Reader over the column's characters, handed out unwrapped and read outside the lock.
	 */
	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getCharacterStream(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Reader getCharacterStream(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getCharacterStream(columnName);
		} finally {
			super.releaseLock();
		}
	}
	/**
	 * Returns the driver's Clob handle unwrapped.
	 */
	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getClob(columnIndex);
		} finally {
			super.releaseLock();
		}
	}


	@Override
	public Clob getClob(String colName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getClob(colName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Tells whether the driver result set is read-only or updatable (ResultSet.CONCUR_READ_ONLY or
	 * CONCUR_UPDATABLE). The updateX, insertRow, updateRow and deleteRow methods need the
	 * updatable kind.
	 */
	@Override
	public int getConcurrency() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getConcurrency();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Name of the SQL cursor, as the driver reports it.
	 */
	@Override
	public String getCursorName() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getCursorName();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The Calendar supplies the time zone the driver uses to build the Date when the database
	 * value carries none.
	 */
	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getDate(columnIndex, cal);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Builds the Date in the JVM's default time zone, since no Calendar is passed.
	 */
	@Override
	public Date getDate(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getDate(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Date getDate(String columnName, Calendar cal) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getDate(columnName, cal);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Date getDate(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getDate(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * SQL NULL comes back as 0.0.
	 */
	@Override
	public double getDouble(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getDouble(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public double getDouble(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getDouble(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Returns the fetch direction hint currently set on the driver result set.
	 */
	@Override
	public int getFetchDirection() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getFetchDirection();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Returns the driver's current fetch size; 0 means the driver picks.
	 */
	@Override
	public int getFetchSize() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getFetchSize();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * SQL NULL comes back as 0.0f.
	 */
	@Override
	public float getFloat(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getFloat(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public float getFloat(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getFloat(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * SQL NULL comes back as 0. A column holding NULL and one holding 0 both return 0 here; only
	 * wasNull, called right after, separates them.
	 */
	@Override
	public int getInt(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getInt(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public int getInt(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getInt(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * SQL NULL comes back as 0L.
	 */
	@Override
	public long getLong(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getLong(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public long getLong(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getLong(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The metadata object is the driver's own and is returned unwrapped. Its column count and
	 * types can be read later without this lock.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getMetaData();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The raw Map parameter matches the interface's generic Map parameter after erasure, so this
	 * still overrides it. The map tells the driver which Java class to build for each SQL
	 * user-defined type.
	 */
	@Override
	public Object getObject(int columnIndex, Map map) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getObject(columnIndex,map);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The driver picks the Java type from the column's SQL type; SQL NULL is returned as null.
	 */
	@Override
	public Object getObject(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getObject(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Object getObject(String colName, Map map) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getObject(colName, map);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Object getObject(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getObject(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Returns the driver's Ref object unwrapped.
	 */
	@Override
	public Ref getRef(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getRef(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Ref getRef(String colName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getRef(colName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Current row number, counted from 1. Returns 0 when there is no current row, for example
	 * before the first or after the last row.
	 */
	@Override
	public int getRow() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getRow();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * SQL NULL comes back as 0.
	 */
	@Override
	public short getShort(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getShort(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public short getShort(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getShort(columnName);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Statement getStatement() throws SQLException {
		// Returns the statement wrapper given at construction instead of asking the wrapped result
		// set. A caller navigating back from the result set therefore reaches the synchronized
		// statement, not the driver's statement. No lock is taken because
		// only a field set in the constructor is read.
		return statement;
	}

	/**
	 * SQL NULL is returned as null.
	 */
	@Override
	public String getString(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getString(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public String getString(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getString(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The Calendar supplies the time zone for building the Time value.
	 */
	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getTime(columnIndex, cal);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getTime(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Time getTime(String columnName, Calendar cal) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getTime(columnName, cal);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Time getTime(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getTime(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The Calendar supplies the time zone for building the Timestamp when the stored value has
	 * none.
	 */
	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getTimestamp(columnIndex, cal);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Without a Calendar the driver uses the JVM's default time zone.
	 */
	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getTimestamp(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Timestamp getTimestamp(String columnName, Calendar cal)
			throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getTimestamp(columnName, cal);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Timestamp getTimestamp(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getTimestamp(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Reports TYPE_FORWARD_ONLY or one of the scroll-insensitive or scroll-sensitive types.
	 * absolute, relative, previous, first, last, beforeFirst and afterLast need a scrollable type.
	 */
	@Override
	public int getType() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getType();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Deprecated form, forwarded unchanged; its stream follows the same read-before-moving rule as
	 * the other stream getters.
	 */
	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getUnicodeStream(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getUnicodeStream(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Returns the first warning in the driver's chain, or null. JDBC clears this chain each time a
	 * new row is read, so warnings must be fetched before the next call to next.
	 */
	@Override
	public SQLWarning getWarnings() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getWarnings();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Writes the insert row to the database. The needed order is moveToInsertRow, updateX for each
	 * column, insertRow, then moveToCurrentRow. Each of these steps takes and releases the lock on
	 * its own.
	 */
	@Override
	public void insertRow() throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.insertRow();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Returns false for a result set with no rows, even though next() already returned false.
	 */
	@Override
	public boolean isAfterLast() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.isAfterLast();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Also returns false when the result set has no rows.
	 */
	@Override
	public boolean isBeforeFirst() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.isBeforeFirst();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * True only while the cursor is on row 1.
	 */
	@Override
	public boolean isFirst() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.isFirst();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The driver may have to fetch ahead to know whether another row follows.
	 */
	@Override
	public boolean isLast() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.isLast();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Moves to the last row; returns false when there are no rows.
	 */
	@Override
	public boolean last() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.last();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Leaves the insert row and returns to the row that was current before moveToInsertRow. It has
	 * no effect when the cursor is not on the insert row.
	 */
	@Override
	public void moveToCurrentRow() throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.moveToCurrentRow();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Moves to the special insert row and remembers the current position for moveToCurrentRow.
	 */
	@Override
	public void moveToInsertRow() throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.moveToInsertRow();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Advances one row. For a two-row result it returns true, true, then false. A loop of next and
	 * getX calls is a series of separate locked sections: the lock is let go between each call,
	 * not held for the whole row.
	 */
	@Override
	public boolean next() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.next();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Moves back one row; returns false once the cursor passes before the first row.
	 */
	@Override
	public boolean previous() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.previous();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Reloads the current row from the database. Updates made with updateX but not yet sent by
	 * updateRow are lost.
	 */
	@Override
	public void refreshRow() throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.refreshRow();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Moves by a signed offset from the current row. From row 3, relative(-2) goes to row 1 and
	 * relative(0) stays put. It returns false when the cursor ends up off any row.
	 */
	@Override
	public boolean relative(int rows) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.relative(rows);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Reports whether the current row was deleted, as far as the driver can detect.
	 */
	@Override
	public boolean rowDeleted() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.rowDeleted();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Reports whether the current row was inserted, as far as the driver can detect.
	 */
	@Override
	public boolean rowInserted() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.rowInserted();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Reports whether the current row was updated, as far as the driver can detect.
	 */
	@Override
	public boolean rowUpdated() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.rowUpdated();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The direction is a hint (ResultSet.FETCH_FORWARD, FETCH_REVERSE or FETCH_UNKNOWN) passed to
	 * the driver as is.
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.setFetchDirection(direction);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Number of rows the driver should fetch at a time. It is only a hint; 0 lets the driver
	 * choose.
	 */
	@Override
	public void setFetchSize(int rows) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.setFetchSize(rows);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The int length is the number of bytes to take from the stream. This overload and the
	 * long-length ones further down reach different driver methods.
	 */
	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateAsciiStream(columnIndex,x,length);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateAsciiStream(String columnName, InputStream x, int length)
			throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateAsciiStream(columnName, x, length);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Like every updateX method, this changes only the current or insert row in the result set.
	 * The database sees the change on updateRow or insertRow.
	 */
	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBigDecimal(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateBigDecimal(String columnName, BigDecimal x)
			throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBigDecimal(columnName, x);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Length in bytes; the stream belongs to the caller and is read by the driver.
	 */
	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBinaryStream(columnIndex, x, length);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateBinaryStream(String columnName, InputStream x, int length)
			throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBinaryStream(columnName, x, length);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Changes the column in the current or insert row only; it takes effect on updateRow or
	 * insertRow.
	 */
	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBoolean(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateBoolean(String columnName, boolean x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBoolean(columnName, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateByte(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateByte(String columnName, byte x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateByte(columnName, x);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * A null array is passed to the driver unchanged.
	 */
	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBytes(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateBytes(String columnName, byte[] x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBytes(columnName, x);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The int length counts characters, not bytes.
	 */
	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length)
			throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateCharacterStream(columnIndex, x, length);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateCharacterStream(String columnName, Reader reader,
			int length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateCharacterStream(columnName, reader, length);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Sets a date value on the current or insert row; it is stored on updateRow or insertRow.
	 */
	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateDate(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateDate(String columnName, Date x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateDate(columnName, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateDouble(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateDouble(String columnName, double x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateDouble(columnName, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateFloat(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateFloat(String columnName, float x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateFloat(columnName, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateInt(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateInt(String columnName, int x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateInt(columnName, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateLong(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateLong(String columnName, long x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateLong(columnName, x);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The way to store SQL NULL in a column whose update method takes a primitive, such as
	 * updateInt.
	 */
	@Override
	public void updateNull(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateNull(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateNull(String columnName) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateNull(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * For a BigDecimal the scale is the digits kept after the decimal point; for an InputStream or
	 * Reader it is the length of the data. The driver ignores it for other types.
	 */
	@Override
	public void updateObject(int columnIndex, Object x, int scale)
			throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateObject(columnIndex, x, scale);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The driver maps the object's Java type to the column's SQL type.
	 */
	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateObject(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateObject(String columnName, Object x, int scale)
			throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateObject(columnName, x, scale);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateObject(String columnName, Object x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateObject(columnName, x);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Sends the pending column updates of the current row to the database. It must not be called
	 * while on the insert row.
	 */
	@Override
	public void updateRow() throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateRow();
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateShort(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateShort(String columnName, short x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateShort(columnName, x);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * A null string is passed on to the driver unchanged.
	 */
	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateString(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateString(String columnName, String x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateString(columnName, x);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Sets a time value on the current or insert row.
	 */
	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateTime(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateTime(String columnName, Time x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateTime(columnName, x);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Sets a timestamp on the current or insert row.
	 */
	@Override
	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateTimestamp(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateTimestamp(String columnName, Timestamp x)
			throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateTimestamp(columnName, x);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Reports whether the last column read on the driver result set was SQL NULL, no matter which
	 * caller did that read. The getter and this check take the lock separately, so a read by
	 * another caller between them changes the answer.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.wasNull();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Returns the column as a URL; the driver throws SQLException when the value is not a valid
	 * URL.
	 */
	@Override
	public URL getURL(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getURL(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public URL getURL(String columnName) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getURL(columnName);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Sets an Array value on the current or insert row; the Array object is passed to the driver
	 * unwrapped.
	 */
	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateArray(columnIndex, x);
		} finally {
			super.releaseLock();
		}		
	}

	@Override
	public void updateArray(String columnName, Array x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateArray(columnName, x);
		} finally {
			super.releaseLock();
		}		
	}

	/**
	 * The Blob is handed to the driver as is; its contents are read by the driver.
	 */
	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBlob(columnIndex, x);
		} finally {
			super.releaseLock();
		}		
	}

	@Override
	public void updateBlob(String columnName, Blob x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBlob(columnName, x);
		} finally {
			super.releaseLock();
		}		
	}

	/**
	 * The Clob is handed to the driver as is.
	 */
	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateClob(columnIndex, x);
		} finally {
			super.releaseLock();
		}		
	}

	@Override
	public void updateClob(String columnName, Clob x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateClob(columnName, x);
		} finally {
			super.releaseLock();
		}		
	}

	/**
	 * Sets a Ref value on the current or insert row.
	 */
	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateRef(columnIndex, x);
		} finally {
			super.releaseLock();
		}		
	}

	@Override
	public void updateRef(String columnName, Ref x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateRef(columnName, x);
		} finally {
			super.releaseLock();
		}		
	}

	/**
	 * Tells whether the driver keeps this cursor open or closes it at commit.
	 */
	@Override
	public int getHoldability() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getHoldability();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * National-character Reader, handed out unwrapped like the other streams.
	 */
	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getNCharacterStream(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getNCharacterStream(columnLabel);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Returns the driver's NClob handle unwrapped.
	 */
	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getNClob(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getNClob(columnLabel);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * String read from an NCHAR, NVARCHAR or LONGNVARCHAR column; SQL NULL gives null.
	 */
	@Override
	public String getNString(String columnLabel) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getNString(columnLabel);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getNString(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The driver converts the column to the requested class and throws SQLException when it
	 * cannot.
	 */
	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getObject(columnLabel, type);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getObject(columnIndex, type);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Returns the driver's RowId unwrapped; its meaning is specific to the database.
	 */
	@Override
	public RowId getRowId(String columnLabel) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getRowId(columnLabel);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getRowId(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The SQLXML object is the driver's own, and is read later without this lock.
	 */
	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getSQLXML(columnLabel);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.getSQLXML(columnIndex);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Reports the driver result set's state. This wrapper keeps no closed flag of its own, so the
	 * answer changes only through close or the driver.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.isClosed();
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The question goes to the driver result set, so the answer is decided by the driver rather
	 * than by checking this wrapper's own class.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.isWrapperFor(iface);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Returns the driver's object, or whatever it unwraps to. Calls made through that reference
	 * skip this wrapper and do not take the lock.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		try {
			super.aquireLock();
			return this.resultSet.unwrap(iface);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Without a length the driver reads the stream until it ends.
	 */
	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateAsciiStream(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateAsciiStream(columnLabel, x);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The long-length form allows lengths beyond the int range of the older overload.
	 */
	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateAsciiStream(columnLabel, x, length);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateAsciiStream(columnIndex, x, length);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Without a length the driver reads the stream until it ends.
	 */
	@Override
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBinaryStream(columnLabel, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBinaryStream(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Long length in bytes, forwarded unchanged.
	 */
	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBinaryStream(columnIndex, x, length);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBinaryStream(columnLabel, x, length);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Builds the Blob value from the stream; the driver reads it until it ends.
	 */
	@Override
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBlob(columnLabel, inputStream);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBlob(columnIndex, inputStream);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Reads exactly length bytes into the Blob value.
	 */
	@Override
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBlob(columnLabel, inputStream, length);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateBlob(columnIndex, inputStream, length);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Without a length the driver reads characters until the Reader ends.
	 */
	@Override
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateCharacterStream(columnLabel, reader);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateCharacterStream(columnIndex, reader);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Long length counted in characters.
	 */
	@Override
	public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateCharacterStream(columnIndex, reader, length);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateCharacterStream(columnLabel, reader, length);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Builds the Clob from the Reader until it ends.
	 */
	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateClob(columnIndex, reader);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateClob(columnLabel, reader);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Reads exactly length characters into the Clob.
	 */
	@Override
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateClob(columnIndex, reader, length);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateClob(columnLabel, reader, length);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * National-character Reader read until it ends.
	 */
	@Override
	public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateNCharacterStream(columnIndex, reader);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateNCharacterStream(columnLabel, reader);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateNCharacterStream(columnLabel, reader, length);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Long length counted in characters.
	 */
	@Override
	public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateNCharacterStream(columnIndex, reader, length);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Builds the NClob from the Reader until it ends.
	 */
	@Override
	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateNClob(columnLabel, reader);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateNClob(columnIndex, reader);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The NClob object is passed to the driver as is.
	 */
	@Override
	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateNClob(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateNClob(columnLabel, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateNClob(columnLabel, reader, length);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Reads exactly length characters into the NClob.
	 */
	@Override
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateNClob(columnIndex, reader, length);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Sets a national-character string for NCHAR, NVARCHAR or LONGNVARCHAR columns.
	 */
	@Override
	public void updateNString(String columnLabel, String x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateNString(columnLabel, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateNString(int columnIndex, String x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateNString(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * Sets a RowId on the current or insert row; it takes effect on updateRow or insertRow.
	 */
	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateRowId(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateRowId(columnLabel, x);
		} finally {
			super.releaseLock();
		}
	}

	/**
	 * The SQLXML value is handed to the driver unwrapped. Like every update here, it takes effect
	 * on updateRow or insertRow.
	 */
	@Override
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateSQLXML(columnLabel, x);
		} finally {
			super.releaseLock();
		}
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		try {
			super.aquireLock();
			this.resultSet.updateSQLXML(columnIndex, x);
		} finally {
			super.releaseLock();
		}
	}
}
