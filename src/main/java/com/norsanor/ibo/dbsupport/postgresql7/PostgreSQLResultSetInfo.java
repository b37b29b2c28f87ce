/*
 * Adapts JDBC reads and writes of column values for PostgreSQL, with special handling for
 * date/time and binary large-object columns. Each getObject overload, one by column name and one
 * by index, routes a read in order: exchange operations go straight to the superclass, CLOB and
 * BLOB columns go to their own readers, and date-typed columns requested as java.util.Date or
 * Timestamp go through a chain of fallback driver getters. All other reads use the superclass
 * value, which is then converted to the requested date/time class. The six-argument setObject
 * first offers the value to the inherited sharedSetObject, then handles nulls, LOBs, dates
 * (through setDateTypes and the inherited getCachedColumnType) and plain objects.
 * Integer.MAX_VALUE serves throughout as the marker for an unknown column type, and the constant
 * fields answer the framework's capability queries.
 */
package com.norsanor.ibo.dbsupport.postgresql7;

import com.norsanor.ibo.jdbc.database.AbstractResultSetInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import javax.jdo.JDOFatalException;
import javax.jdo.JDOFatalUserException;

public class PostgreSQLResultSetInfo extends AbstractResultSetInfo {

	private static final boolean DEBUG = false;
	/**
	 * Returned by getResultSetScrollType, so result sets from this class are only read forward.
	 */
	private final int SCROLL_TYPE = ResultSet.TYPE_FORWARD_ONLY;
	private final String RESULTSET_INFO = "PostgreSQLResultSetInfo";
	/**
	 * Returned by insertAcceptLOBFields.
	 */
	private final boolean ACCEPT_LOB = true;
    /**
     * Returned by supportsExtendedColumnName.
     */
    private final boolean EXTENDED_COLUMN_NAME = true;

    /**
     * These class constants are compared with == against the requested return type, so only that
     * exact class matches, not a subclass; byteArrayClass and inputStreamClass are instead tested
     * with isAssignableFrom.
     */
    static final Class utilDateClass = java.util.Date.class;
    static final Class sqlTimestampClass = Timestamp.class;
    static final Class sqlDateClass = Date.class;
    static final Class sqlTimeClass = Time.class;
    static final Class byteArrayClass = byte[].class;
    static final Class inputStreamClass = InputStream.class;

    /**
     * Reads a column value by field name, converting date/time values to the requested type.
     * @param rs the result set
     * @param returnType the requested java type
     * @param tableName the table
     * @param fieldName the column
     * @param sqlType the sql type of the column
     * @param isExchangeOp whether this is an exchange operation
     * @return the column value
     * @throws SQLException on database errors
     */
	public Object getObject(ResultSet rs, Class returnType, String tableName, String fieldName, int sqlType, boolean isExchangeOp) throws SQLException {

        // Exchange operations bypass every PostgreSQL-specific step and use the superclass read
        // unchanged.
        if (isExchangeOp) {

            return super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);

        }

        // LOB columns are routed by sqlType before any date logic runs; getCLOB is inherited, and
        // getBLOB is the name-based reader defined below.
        if (sqlType == Types.CLOB) {

            return getCLOB(rs, returnType, fieldName);

        }

        if (sqlType == Types.BLOB) {

            return getBLOB(rs, returnType, fieldName);

        }

		// The fast path applies only when java.util.Date or Timestamp is requested from a DATE,
		// TIMESTAMP or TIME column; for example, returnType Timestamp with sqlType Types.DATE
		// enters, while a java.sql.Date request skips to the superclass read at the end.
		if ((returnType == utilDateClass || returnType == sqlTimestampClass) && (returnType != sqlDateClass && returnType != sqlTimeClass) && (sqlType == Types.DATE || sqlType == Types.TIMESTAMP || sqlType == Types.TIME)) {

            Object retValue = null;

            try {

                // The generic driver read is tried first, and each nested catch falls back to the
                // next typed getter: timestamp, then date, then time. If all four throw, retValue
                // ends up null.
                retValue = rs.getObject(fieldName);

            } catch (Exception aex) {

                try {

                    Timestamp retValueTimestamp = rs.getTimestamp(fieldName);
                    retValue = retValueTimestamp;

                } catch (Exception bex) {

                    try {

                        Date retValueDate = rs.getDate(fieldName);
                        retValue = retValueDate;

                    } catch (Exception cex) {

                        try {

                            Time retValueTime = rs.getTime(fieldName);
                            retValue = retValueTime;

                        } catch (Exception dex) {

                            // A null here, from failed reads or from an SQL NULL, drops out of
                            // this block, and the column is then read again through the superclass
                            // below.
                            retValue = null;

                        }

                    }

                }

            }

			// Each conversion keeps the millisecond value from getTime(), so only the Java class
			// changes; for example, a Timestamp of 86400000 ms becomes a Date of 86400000 ms.
			if (retValue != null) {

				// The entry test limits returnType to java.util.Date or Timestamp, so a
				// java.util.Date request returns the driver's object as is, and a Timestamp
				// request wraps any other java.util.Date in a new Timestamp.
				if (returnType == sqlDateClass && (!(retValue instanceof Date))) {

                    if (retValue instanceof Timestamp) {

                        final Timestamp ts = (Timestamp) retValue;
						retValue = new Date(ts.getTime());

					} else if (retValue instanceof Time) {

                        final Time t = (Time) retValue;
						retValue = new Date(t.getTime());

					} else {

						// Thrown when a conversion is needed but the value is not a recognised
						// date/time class, for example if the driver returned a String.
						throw new JDOFatalUserException("Can't read date/time field: "+fieldName);

                    }

                } else if (returnType == sqlTimestampClass && (!(retValue instanceof Timestamp))) {

                    if (retValue instanceof java.util.Date) {

                        final java.util.Date d = (java.util.Date) retValue;
						retValue = new Timestamp(d.getTime());

					} else if (retValue instanceof Date) {

                        final Date d = (Date) retValue;
						retValue = new Timestamp(d.getTime());

					} else {

						throw new JDOFatalUserException("Can't read date/time field: "+fieldName);

                    }

                } else if (returnType == sqlTimeClass && (!(retValue instanceof Time))) {

                    if (retValue instanceof java.util.Date) {

                        final java.util.Date d = (java.util.Date) retValue;
						retValue = new Time(d.getTime());

					} else if (retValue instanceof Date) {

                        final Date d = (Date) retValue;
						retValue = new Time(d.getTime());

					} else {

						throw new JDOFatalUserException("Can't read date/time field: "+fieldName);

                    }

                }

				// A non-null fast-path result returns here without the superclass being consulted.
				return retValue;

            }

        }

        // Reached for non-date requests, for non-date column types, or when the fast path produced
        // null.
        Object retValue = super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);

        // The same conversions as above, now also reachable for java.sql.Date and Time requests: a
        // Timestamp or Time becomes a java.sql.Date, and any java.util.Date becomes a Timestamp or
        // Time.
        if (retValue != null) {

			if (returnType == sqlDateClass && (!(retValue instanceof Date))) {

                if (retValue instanceof Timestamp) {

                    final Timestamp ts = (Timestamp) retValue;
					retValue = new Date(ts.getTime());

				} else if (retValue instanceof Time) {

                    final Time t = (Time) retValue;
					retValue = new Date(t.getTime());

				} else {

					// A value that cannot be turned into the requested date type fails here rather
					// than being returned with the wrong class.
					throw new JDOFatalUserException("Can't read date/time field: "+fieldName);

                }

            } else if (returnType == sqlTimestampClass && (!(retValue instanceof Timestamp))) {

                if (retValue instanceof java.util.Date) {

                    final java.util.Date d = (java.util.Date) retValue;
					retValue = new Timestamp(d.getTime());

				} else if (retValue instanceof Date) {

                    final Date d = (Date) retValue;
					retValue = new Timestamp(d.getTime());

				} else {

					throw new JDOFatalUserException("Can't read date/time field: "+fieldName);

                }

            } else if (returnType == sqlTimeClass && (!(retValue instanceof Time))) {

                if (retValue instanceof java.util.Date) {

                    final java.util.Date d = (java.util.Date) retValue;
					retValue = new Time(d.getTime());

				} else if (retValue instanceof Date) {

                    final Date d = (Date) retValue;
					retValue = new Time(d.getTime());

				} else {

					throw new JDOFatalUserException("Can't read date/time field: "+fieldName);

                }

            }

        }

		// A null from the superclass is returned unchanged.
		return retValue;

    }

    /**
     * setObject
     * @param stmt the prepared statement
     * @param index the parameter index
     * @param value the value to set
     * @param sqlType the sql type of the column
     * @param tableName the table
     * @param fieldName the column
     * @throws SQLException on database errors
     */
	public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName) throws SQLException {

        // sharedSetObject is inherited; once it reports the value as handled, nothing more is
        // written for this parameter index.
        final boolean handled = sharedSetObject(stmt, index, value, sqlType, tableName, fieldName);

        if (handled) {

            return;

        }//~if sharedSetObject

        // For null values, an sqlType of Integer.MAX_VALUE means the column type is unknown, so
        // setNullByType looks it up; any other sqlType goes straight to setNull.
        if (value == null) {

            if (sqlType == Integer.MAX_VALUE) {

                setNullByType(stmt, index, sqlType, tableName, fieldName);

            } else {

                stmt.setNull(index, sqlType);

            }

        } else if (sqlType == Types.CLOB) {

            // blob and clob handling
            setCLOB(stmt, index, value, tableName, fieldName);

        } else if (sqlType == Types.BLOB) {

            // setBLOB takes byte[] or InputStream and throws SQLException for any other class.
            setBLOB(stmt, index, value, tableName, fieldName);

            // we use setDate, setTime or Timestamp depending on the
            // datetype input and the column information.
        } else if (value instanceof java.util.Date) {

            // Because the java.sql date classes extend java.util.Date, this branch catches all of
            // them, and setDateTypes chooses which setter to use.
            setDateTypes(stmt, index, value, sqlType, tableName, fieldName);

            // pure object types without date
        } else {

            // With no known sqlType, the driver infers the target type from the value's class;
            // otherwise the given type is passed on.
            if (sqlType == java.lang.Integer.MAX_VALUE) {

                stmt.setObject(index, value);

            } else {

                stmt.setObject(index, value, sqlType);

            }

        }//~else (not null)

    }//~setObject

    /**
     * @param rs the result set
     * @param returnType the requested java type (byte[] or InputStream)
     * @param column the column index
     * @return the blob value or null
     * @throws SQLException
     */
	public Object getBLOB(ResultSet rs, Class returnType, int column) throws SQLException {
        Object value = null;
        // wasNull reports on the last column read, so the stream must be fetched before the check.
        // Either a null stream or an SQL NULL yields a null result.
        final InputStream blob = rs.getBinaryStream(column);

        if ((blob != null) && !rs.wasNull()) {


            // For a byte[] request, the whole stream is read into memory with readAll, so a large
            // value is fully buffered.
            if (byteArrayClass.isAssignableFrom(returnType)) {

                try {

                    final byte[] temp = readAll(blob);
                    value = temp;

                } catch (IOException ex) {

					// The IOException is wrapped in an SQLException that keeps only its message.
					throw new SQLException("Error while working with BLOB/CLOB: "+ex.getMessage());

                }

            }//~if byteArrayClass.isAssignableFrom(returnType)

			// data are stored directly by their java-types
            else if (inputStreamClass.isAssignableFrom(returnType)) {


                // The driver's stream is returned unread; JDBC expects such a column stream to be
                // consumed before other values are fetched from the row.
                value = blob;

            }

            else {

				// Any other requested type, such as String, is rejected with the column index in
				// the message.
				throw new SQLException("Java type for blob (read) not supported: "+returnType.getName()+" for column "+column);

            }

        }
        else {

            return null;

        }//~else

        return value;

    }

    /**
     * @param rs the result set
     * @param returnType the requested java type (byte[] or InputStream)
     * @param fieldName the column
     * @return the blob value or null
     * @throws SQLException
     */
	public Object getBLOB(ResultSet rs, Class returnType, String fieldName) throws SQLException {
        Object value = null;
        // Same logic as the index-based overload, but the column is found by name; the name-based
        // getObject calls this version for BLOB columns.
        final InputStream blob = rs.getBinaryStream(fieldName);

        if ((blob != null) && !rs.wasNull()) {


            if (byteArrayClass.isAssignableFrom(returnType)) {

                try {

                    final byte[] temp = readAll(blob);
                    value = temp;

                } catch (IOException ex) {

					throw new SQLException("Error while working with BLOB/CLOB: "+ex.getMessage());

                }

            }//~if byteArrayClass.isAssignableFrom(returnType)

			// data are stored directly by their java-types
            else if (inputStreamClass.isAssignableFrom(returnType)) {


                value = blob;

            }

            else {

				throw new SQLException("Java type for blob (read) not supported: "+returnType.getName()+" for column "+fieldName);

            }

        }
        else {

            return null;

        }//~else

        return value;

    }

    /**
     * @param stmt the prepared statement
     * @param index the parameter index
     * @param value byte[] or InputStream
     * @param tableName the table
     * @param fieldName the column
     * @throws SQLException
     */
    public void setBLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName) throws SQLException {

        // A byte[] is wrapped in a stream and passed with its exact length.
        if (value instanceof byte[]) {

            final byte[] b = (byte[]) value;
            stmt.setBinaryStream(index, new ByteArrayInputStream(b), b.length);


        }//~if byte[]

        else if (value instanceof InputStream) {


            // The stream is read fully first so that its length is known for setBinaryStream; for
            // example, a 10000-byte stream is copied in reads of up to 4096 bytes into one array.
            final InputStream ba = (InputStream) value;
            try {
                // Any failure, including an IOException while reading the stream, is rethrown as
                // SQLException with the original message.
                final byte[] data = readAll(ba);
                stmt.setBinaryStream(index, new ByteArrayInputStream(data), data.length);
            } catch (Exception e) {
				// Any failure, including an IOException, loses its original exception and keeps
				// only its message.
				throw new SQLException("InputStream not set: "+e.getMessage());
			}


        }//~if InputStream

        else if (value != null)  {

			// Null also ends in an exception here; setObject handles null before reaching LOB
			// logic, so only a direct call can pass null.
			throw new SQLException("Java type for clob (write) not supported: "+value.getClass().getName()+" for field "+fieldName+" in table "+tableName);

        }//~else value != null
        else  {

			throw new SQLException("Java type for clob (write) not supported: value == null "+" for field "+fieldName+" in table "+tableName);

        }//~else

    }//~setBLOB

    /**
     * setDateTypes
     * @param stmt preparedstatement
     * @param index index
     * @param value setting value
     * @param sqlType setting type
     * @param table table
     * @param field field
     * @throws SQLException
     */
    private final void setDateTypes(PreparedStatement stmt, int index, Object value, int sqlType, String table, String field) throws SQLException {

        // The inherited getCachedColumnType returns Integer.MAX_VALUE when no column type is known
        // for this table and field.
        final int convColumnType = getCachedColumnType(stmt, table, field);

        if (convColumnType != Integer.MAX_VALUE) {

            try {

                // Any failure in the column-type path, including the JDOFatalException for an
                // unsupported type, is rethrown as an SQLException carrying only the message.
                setDateByColumnType(stmt, index, value, convColumnType);

            } catch (Exception ex) {

                // errors are reported to the caller
                throw new SQLException("Date/time value not set: "+ex.getMessage());

            }

        } else {
            // we don't have a column information -> set by the value's own type
            try {

                // Exact java.sql classes use their own setters, and a plain java.util.Date is sent
                // as a Timestamp so its time of day is kept.
                if (value instanceof java.sql.Date) {
                    stmt.setDate(index, (java.sql.Date) value);

                } else if (value instanceof java.sql.Timestamp) {
                    stmt.setTimestamp(index, (java.sql.Timestamp) value);

                } else if (value instanceof java.sql.Time) {
                    stmt.setTime(index, (java.sql.Time) value);
                } else {
                    stmt.setTimestamp(index, new java.sql.Timestamp(((java.util.Date) value).getTime()));
                }
            } catch(Exception ex) {
                // no column information or no date was passed on try & error
                // try it for sure with date, timestamp, time or finally with object
                boolean sqlTryAndError = false;

                // Each retry casts the value, so a value of the wrong class throws
                // ClassCastException and moves on to the next setter; for example, a Time value
                // fails the Date and Timestamp casts and is set by setTime.
                try {
                    stmt.setDate(index, (java.sql.Date) value);

                } catch(Exception sex) {
                    sqlTryAndError = true;

                }

                if(sqlTryAndError) {

                    try {
                        stmt.setTimestamp(index, (java.sql.Timestamp) value);
                        sqlTryAndError = false;

                    } catch(Exception sex) {
                        sqlTryAndError = true;

                    }

                }

                if(sqlTryAndError == true) {

                    try {
                        stmt.setTime(index, (java.sql.Time) value);
                        sqlTryAndError = false;

                    } catch(Exception sex) {
                        sqlTryAndError = true;

                    }

                }

                // If the date, timestamp and time setters all fail, the value is sent as
                // Types.OTHER and the driver decides how to read it.
                if(sqlTryAndError) {

                    stmt.setObject(index, value, java.sql.Types.OTHER);

                }

            }

        }

    }
    /**
     * setDateByColumnType
     * @param stmt preparedstatement
     * @param index index
     * @param value setting value
     * @param type setting columntype
     * @throws SQLException
     */
    private void setDateByColumnType(PreparedStatement stmt, int index, Object value, int type) throws SQLException {

        // The value is changed to the column's JDBC type through its millisecond value; for
        // example, a Timestamp bound for a DATE column becomes new java.sql.Date(ts.getTime()).
        if (type == Types.DATE) {

            if (value instanceof java.sql.Date) {
                stmt.setDate(index, (java.sql.Date) value);

            } else if (value instanceof java.sql.Timestamp) {
                final java.sql.Date dtValue = new java.sql.Date(((java.sql.Timestamp) value).getTime());
                value = dtValue;
                stmt.setDate(index, dtValue);

            } else if (value instanceof java.sql.Time) {
                final java.sql.Date dtValue = new java.sql.Date(((java.sql.Time) value).getTime());
                value = dtValue;
                stmt.setDate(index, dtValue);

            } else if (value instanceof java.util.Date) {
                final java.sql.Date dtValue = new java.sql.Date(((java.util.Date) value).getTime());
                value = dtValue;
                stmt.setDate(index, dtValue);

            }

        } else if (type == Types.TIMESTAMP) {

            // java.util.Date is tested last in each branch so that its java.sql subclasses match
            // their own cases first.
            if (value instanceof java.sql.Date) {
                final java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.sql.Date) value).getTime());
                value = dtValue;
                stmt.setTimestamp(index, dtValue);

            } else if (value instanceof java.sql.Timestamp) {
                stmt.setTimestamp(index, (java.sql.Timestamp) value);

            } else if (value instanceof java.sql.Time) {
                final java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.sql.Time) value).getTime());
                value = dtValue;
                stmt.setTimestamp(index, dtValue);

            } else if (value instanceof java.util.Date) {
                final java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.util.Date) value).getTime());
                value = dtValue;
                stmt.setTimestamp(index, dtValue);

            }

        } else if (type == Types.TIME) {

            if (value instanceof java.sql.Date) {
                final java.sql.Time dtValue = new java.sql.Time(((java.sql.Date) value).getTime());
                value = dtValue;
                stmt.setTime(index, dtValue);

            } else if (value instanceof java.sql.Timestamp) {
                final java.sql.Time dtValue = new java.sql.Time(((java.sql.Timestamp) value).getTime());
                value = dtValue;
                stmt.setTime(index, dtValue);

            } else if (value instanceof java.sql.Time) {
                stmt.setTime(index, (java.sql.Time) value);

            } else if (value instanceof java.util.Date) {
                final java.sql.Time dtValue = new java.sql.Time(((java.util.Date) value).getTime());
                value = dtValue;
                stmt.setTime(index, dtValue);

            }

        }

        else {

            // Only DATE, TIMESTAMP and TIME column types are handled; any other cached type throws
            // here, and setDateTypes rethrows that as an SQLException.
            throw new JDOFatalException("Can not store date/time value");

        }

    }
    /**
     * Copies the stream until read returns -1 for end of stream; for example, 5000 bytes arrive as
     * one read of 4096 and one of 904. The stream is not closed here.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * setNullByType
     * @param stmt preparedstatement
     * @param index target field index
     * @param sqlType sql-type
     * @param table table
     * @param field column
     * @throws SQLException
     */
    private final void setNullByType(PreparedStatement stmt, int index, int sqlType, String table, String field) throws SQLException {
        // A known sqlType is used directly; otherwise the cached column type is used, falling back
        // to Types.OTHER when none is known.
        if (sqlType != Integer.MAX_VALUE) {

            stmt.setNull(index, sqlType);

        } else {

            final int convColumnType = getCachedColumnType(stmt, table, field);

            if (convColumnType == Integer.MAX_VALUE) {


                stmt.setNull(index, Types.OTHER);

            } else {

                stmt.setNull(index, convColumnType);

            }

        }

    }

    /**
     * getResultSetScrollType - returns the default result set scroll type, wich
     * ist based on implementation of result set at driver side.
     * @return int the result set scroll type
     * @throws SQLException Error processing sql query or invalid parameters
     */
	public int getResultSetScrollType() throws SQLException {
		// Forward-only, so callers cannot scroll back or jump to a position.
		return SCROLL_TYPE;
	}

    /**
     * insertAcceptLOBFields
     * @return true
     */
	public boolean insertAcceptLOBFields() {
		return ACCEPT_LOB;
	}

    /**
     * supportsExtendedColumnName
     * @return true
     */
	public boolean supportsExtendedColumnName() {
		return EXTENDED_COLUMN_NAME;
	}

    /**
     * getRowCount - the row count is not determined, Integer.MAX_VALUE is returned
     * @param rs the result set
     * @return Integer.MAX_VALUE
     * @throws SQLException
     */
	public int getRowCount(ResultSet rs) throws SQLException {
        // Integer.MAX_VALUE signals that the row count is not computed, so callers cannot treat it
        // as a real size.
        return Integer.MAX_VALUE;
    }

    /**
     * This filter-aware overload passes everything to the superclass, without the null, LOB and
     * date handling of the six-argument setObject.
     */
    public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName, String filterString, List filterValues) throws SQLException {
        super.setObject(stmt, index, value, sqlType, tableName, fieldName, filterString, filterValues);

    }

    /**
     * getObject
     * @param rs the result set
     * @param returnType the requested java type
     * @param column the column index
     * @param sqlType the sql type of the column
     * @param isExchangeOp whether this is an exchange operation
     * @return the column value
     */
	public Object getObject(ResultSet rs, Class returnType, int column, int sqlType, boolean isExchangeOp) throws SQLException {

        // Index-based twin of the name-based getObject, with the same routing and conversions;
        // error messages here name the column number.
        if (isExchangeOp) {

            return super.getObject(rs, returnType, column, sqlType, isExchangeOp);

        }

        // CLOB reads go to the inherited getCLOB, and BLOB reads go to the index-based getBLOB
        // above.
        if (sqlType == Types.CLOB) {

            return getCLOB(rs, returnType, column);

        }

        if (sqlType == Types.BLOB) {

            return getBLOB(rs, returnType, column);

        }

		// The same fast-path entry test as the name-based version: it applies only to
		// java.util.Date or Timestamp requests on DATE, TIMESTAMP or TIME columns.
		if ((returnType == utilDateClass || returnType == sqlTimestampClass) && (returnType != sqlDateClass && returnType != sqlTimeClass) && (sqlType == Types.DATE || sqlType == Types.TIMESTAMP || sqlType == Types.TIME)) {

            Object retValue = null;

            try {

                // The fallback chain is the same as by name: generic read, then timestamp, date
                // and time getters, with null if all of them throw.
                retValue = rs.getObject(column);

            } catch (Exception aex) {

                try {

                    final Timestamp retValueTimestamp = rs.getTimestamp(column);
                    retValue = retValueTimestamp;

                } catch (Exception bex) {

                    try {

                        final Date retValueDate = rs.getDate(column);
                        retValue = retValueDate;

                    } catch (Exception cex) {

                        try {

                            final Time retValueTime = rs.getTime(column);
                            retValue = retValueTime;

                        } catch (Exception dex) {

                            retValue = null;

                        }

                    }

                }

            }

			// A null result falls through to the superclass read below; otherwise conversions keep
			// the millisecond value and change only the class.
			if (retValue != null) {

				if (returnType == sqlDateClass && (!(retValue instanceof Date))) {

                    if (retValue instanceof Timestamp) {

                        final Timestamp ts = (Timestamp) retValue;
						retValue = new Date(ts.getTime());

					} else if (retValue instanceof Time) {

                        final Time t = (Time) retValue;
						retValue = new Date(t.getTime());

					} else {

						throw new JDOFatalUserException("Can't read date/time field at column: "+column);

                    }

                } else if (returnType == sqlTimestampClass && (!(retValue instanceof Timestamp))) {

                    if (retValue instanceof java.util.Date) {

                        final java.util.Date d = (java.util.Date) retValue;
						retValue = new Timestamp(d.getTime());

					} else if (retValue instanceof Date) {

                        final Date d = (Date) retValue;
						retValue = new Timestamp(d.getTime());

					} else {

						throw new JDOFatalUserException("Can't read date/time field at column: "+column);

                    }

                } else if (returnType == sqlTimeClass && (!(retValue instanceof Time))) {

                    if (retValue instanceof java.util.Date) {

                        final java.util.Date d = (java.util.Date) retValue;
						retValue = new Time(d.getTime());

					} else if (retValue instanceof Date) {

                        final Date d = (Date) retValue;
						retValue = new Time(d.getTime());

					} else {

						throw new JDOFatalUserException("Can't read date/time field at column: "+column);

                    }

                }

				// A non-null fast-path value returns without the superclass read.
				return retValue;

            }

        }

        // Reached for non-date requests, for non-date column types, or when the fast path yielded
        // null.
        Object retValue = super.getObject(rs, returnType, column, sqlType, isExchangeOp);

        // After the superclass read, a java.sql.Date, Timestamp or Time request is converted from
        // any other date/time class, and an unrecognised class throws JDOFatalUserException.
        if (retValue != null) {

			if (returnType == sqlDateClass && (!(retValue instanceof Date))) {

                if (retValue instanceof Timestamp) {

                    final Timestamp ts = (Timestamp) retValue;
					retValue = new Date(ts.getTime());

				} else if (retValue instanceof Time) {

                    final Time t = (Time) retValue;
					retValue = new Date(t.getTime());

				} else {

					throw new JDOFatalUserException("Can't read date/time field at column: "+column);

                }

            } else if (returnType == sqlTimestampClass && (!(retValue instanceof Timestamp))) {

                if (retValue instanceof java.util.Date) {

                    final java.util.Date d = (java.util.Date) retValue;
					retValue = new Timestamp(d.getTime());

				} else if (retValue instanceof Date) {

                    final Date d = (Date) retValue;
					retValue = new Timestamp(d.getTime());

				} else {

					throw new JDOFatalUserException("Can't read date/time field at column: "+column);

                }

            } else if (returnType == sqlTimeClass && (!(retValue instanceof Time))) {

                if (retValue instanceof java.util.Date) {

                    final java.util.Date d = (java.util.Date) retValue;
					retValue = new Time(d.getTime());

				} else if (retValue instanceof Date) {

                    final Date d = (Date) retValue;
					retValue = new Time(d.getTime());

				} else {

					throw new JDOFatalUserException("Can't read date/time field at column: "+column);

                }

            }

        }

		// A null from the superclass is returned as is.
		return retValue;

    }
}//~PostgreSQLResultSetInfo
