/*
 * Converts column values between JDBC and Java objects for MySQL, reading by column name or by
 * position and binding statement parameters. Throughout, Integer.MAX_VALUE stands for an unknown
 * SQL type, and both directions first try to replace it with a type looked up through
 * getCachedColumnType. Reads send long text and binary columns to the CLOB and BLOB helpers and
 * otherwise take the superclass value, then coerce java.sql.Date, Time and Timestamp into
 * whichever of them was requested. Writes give sharedSetObject the first chance, then route nulls,
 * LOBs, date/time values, big numbers and everything else to the matching setter, and setDateTypes
 * and setDateWithType handle date/time conversion and retries.
 */
package com.norsanor.ibo.dbsupport.mysql;

import com.norsanor.ibo.jdbc.database.AbstractResultSetInfo;

import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import javax.jdo.JDOFatalException;
import javax.jdo.JDOFatalUserException;

public class MySqlResultSetInfo extends AbstractResultSetInfo {

    private static final boolean USE_REAL_METADATA = true;
    private static final boolean DEBUG = false;

    /**
     * Returned by getResultSetScrollType; by the JDBC definition an insensitive scrollable cursor
     * moves both ways and does not show changes that others make after it opens.
     */
    private final int SCROLL_TYPE = ResultSet.TYPE_SCROLL_INSENSITIVE;

    private final String RESULTSET_INFO = "MySQLResultSetInfo";

    private final boolean ACCEPT_LOB = true;

    private final boolean EXTENDED_COLUMN_NAME = true;

    /**
     * Name-based read; exchange operations skip all of the type handling below and take the
     * superclass value as it is.
     */
    public Object getObject(ResultSet rs, Class returnType, String tableName, String fieldName, int sqlType, boolean isExchangeOp) throws SQLException {

        if (isExchangeOp) {
            return super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);
        }

        if (sqlType == Integer.MAX_VALUE) {

            // This resolves to the superclass overload that takes a ResultSet, not the
            // PreparedStatement override further down, so the null-name guard there does not apply
            // here.
            sqlType = getCachedColumnType(rs, tableName, fieldName);

        }

        // LONGVARCHAR is read like a CLOB and LONGVARBINARY like a BLOB, so long text and binary
        // columns go through the LOB helpers.
        if (sqlType == Types.CLOB || sqlType == Types.LONGVARCHAR) {

            return getCLOB(rs, returnType, fieldName);

        } else if (sqlType == Types.BLOB || sqlType == Types.LONGVARBINARY) {

            return getBLOB(rs, returnType, fieldName);

        } else {

            Object retValue = super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);

            // A null from the superclass is returned as it is. Otherwise a date/time value of the
            // wrong java.sql class is rebuilt from its millisecond value; for example, a Timestamp
            // read for a Date-typed field becomes a java.sql.Date with the same getTime().
            if (retValue != null) {

                if (returnType == Date.class && !(retValue instanceof Date)) {

                    if (retValue instanceof Timestamp) {

                        Timestamp ts = (Timestamp) retValue;
                        retValue = new Date(ts.getTime());

                    } else if (retValue instanceof Time) {

                        Time t = (Time) retValue;
                        retValue = new Date(t.getTime());

                    } else {

                        // A value of a Date-typed field that is neither Timestamp nor Time cannot
                        // be converted and ends the operation with a fatal user exception.
                        throw new JDOFatalUserException("Can't read date/time field: " + fieldName);

                    }

                } else if (returnType == Timestamp.class && !(retValue instanceof Timestamp)) {

                    // Every java.util.Date, including java.sql.Date and Time, passes this test and
                    // becomes a Timestamp with the same millisecond value.
                    if (retValue instanceof java.util.Date) {

                        java.util.Date d = (java.util.Date) retValue;
                        retValue = new Timestamp(d.getTime());

                    } else if (retValue instanceof Date) {

                        Date d = (Date) retValue;
                        retValue = new Timestamp(d.getTime());

                    } else {

                        throw new JDOFatalUserException("Can't read date/time field: " + fieldName);

                    }

                } else if (returnType == Time.class && !(retValue instanceof Time)) {

                    if (retValue instanceof java.util.Date) {

                        java.util.Date d = (java.util.Date) retValue;
                        retValue = new Time(d.getTime());

                    } else if (retValue instanceof Date) {

                        Date d = (Date) retValue;
                        retValue = new Time(d.getTime());

                    } else {

                        throw new JDOFatalUserException("Can't read date/time field: " + fieldName);

                    }

                }

            }

            return retValue;

        }

    }

    public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName) throws SQLException {

        // When the shared handler reports that it bound the parameter, nothing else may touch this
        // index.
        boolean handled = sharedSetObject(stmt, index, value, sqlType, tableName, fieldName);

        if (handled) {
            return;
        }

        if (sqlType == Integer.MAX_VALUE) {

            if (tableName != null) {
                // The table name is upper-cased before the metadata lookup, and the upper-case
                // name is also what the later CLOB, BLOB and date helpers receive.
                tableName = tableName.toUpperCase();
            }

            sqlType = getCachedColumnType(stmt, tableName, fieldName);

        }

        if (value == null) {

            // column type still unknown: let setNullValue pick a usable null type

            if (sqlType == Integer.MAX_VALUE) {

                setNullValue(stmt, index, sqlType, tableName, fieldName);

            } else {

                // A known type, whether from the caller or from the metadata, is passed straight
                // to setNull.
                stmt.setNull(index, sqlType);

            }

        } else if (sqlType == Types.CLOB || sqlType == Types.LONGVARCHAR) {

            setCLOB(stmt, index, value, tableName, fieldName);

        } else if (sqlType == Types.BLOB || sqlType == Types.LONGVARBINARY) {

            setBLOB(stmt, index, value, tableName, fieldName);

        } else if (value instanceof java.util.Date) {

            // The type may still be Integer.MAX_VALUE here; setDateTypes then picks the setter on
            // its own.
            setDateTypes(stmt, index, value, sqlType, tableName, fieldName);

        } else if (value instanceof BigDecimal) {

            stmt.setBigDecimal(index, (BigDecimal) value);

        } else if (value instanceof BigInteger) {

            setBigInteger(stmt, index, (BigInteger) value);

        } else {

            // With no type known, the driver picks the SQL type from the value's Java class.
            if (sqlType == Integer.MAX_VALUE) {

                stmt.setObject(index, value);

            } else {

                stmt.setObject(index, value, sqlType);

            }

        }

    }

    /**
     * With a known type it tries that type first and falls back to the metadata type. With an
     * unknown type it uses the metadata type if there is one, otherwise a setter chosen by the
     * value's class. The recursive call passes Integer.MAX_VALUE, which takes the branch that
     * never recurses, so the call goes at most one level deep.
     */
    private final void setDateTypes(PreparedStatement stmt, int index, Object value, int sqlType, String table, String field) throws SQLException {

        if (sqlType != Integer.MAX_VALUE) {

            try {

                setDateWithType(stmt, index, value, sqlType);

            } catch (Exception ex) {

                // the given type was rejected; retry with the column's cached type

                int convColumnType = getCachedColumnType(stmt, table, field);

                // Retrying is pointless when the metadata has no type or repeats the type that
                // just failed.
                if (!(convColumnType == Integer.MAX_VALUE || convColumnType == sqlType)) {

                    // This second attempt is not guarded, so if it fails its exception reaches the
                    // caller.
                    setDateWithType(stmt, index, value, convColumnType);

                } else {

                    // no better type known: fall back to trying the setters
                    setDateTypes(stmt, index, value, Integer.MAX_VALUE, table, field);

                }

            }

        } else {

            // column type unknown: use the setter matching the value's class, then try each setter in turn

            int convColumnType = getCachedColumnType(stmt, table, field);

            if (convColumnType == Integer.MAX_VALUE) {

                try {

                    // The java.sql subclasses are checked before plain java.util.Date, because all
                    // three are java.util.Date instances. A plain java.util.Date is bound as a
                    // Timestamp, which keeps its time of day.
                    if (value instanceof Date) {
                        stmt.setDate(index, (Date) value);
                    } else if (value instanceof Timestamp) {
                        stmt.setTimestamp(index, (Timestamp) value);
                    } else if (value instanceof Time) {
                        stmt.setTime(index, (Time) value);
                    } else if (value instanceof java.util.Date) {
                        stmt.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
                    }

                } catch (Exception ex) {

                    // Last resort: setDate, setTimestamp and setTime are tried in that order, and
                    // the flag records whether the latest attempt failed. A value of the wrong
                    // class fails on its cast with a ClassCastException, which is caught like a
                    // driver error. Only when all three fail is a fatal exception thrown.
                    boolean sqlTryAndError = false;

                    try {
                        stmt.setDate(index, (Date) value);
                    } catch (Exception sex) {
                        sqlTryAndError = true;
                    }

                    if (sqlTryAndError) {
                        try {
                            stmt.setTimestamp(index, (Timestamp) value);
                            sqlTryAndError = false;
                        } catch (Exception sex) {
                            sqlTryAndError = true;
                        }
                    }

                    if (sqlTryAndError) {
                        try {
                            stmt.setTime(index, (Time) value);
                            sqlTryAndError = false;
                        } catch (Exception sex) {
                            sqlTryAndError = true;
                        }
                    }

                    if (sqlTryAndError) {

                        throw new JDOFatalException("Can not store date/time value");

                    }

                }

            } else {

                // The metadata type is used directly; if it is not DATE, TIMESTAMP or TIME,
                // setDateWithType throws.
                setDateWithType(stmt, index, value, convColumnType);

            }


        }

    }

    /**
     * Binds the value as the java.sql class that matches the given type, building it from the
     * source's getTime() millisecond value when the classes differ. For example, a Timestamp with
     * getTime() 1500 bound as DATE becomes a java.sql.Date holding 1500 ms. Every type other than
     * DATE, TIMESTAMP and TIME is rejected with a fatal exception.
     */
    private void setDateWithType(PreparedStatement stmt, int index, Object value, int type) throws SQLException {

        if (type == Types.DATE) {

            if (value instanceof Date) {

                stmt.setDate(index, (Date) value);

            } else if (value instanceof Timestamp) {

                Date dtValue = new Date(((Timestamp) value).getTime());

                stmt.setDate(index, dtValue);

                value = dtValue;

            } else if (value instanceof Time) {

                Date dtValue = new Date(((Time) value).getTime());

                stmt.setDate(index, dtValue);

                value = dtValue;

            } else if (value instanceof java.util.Date) {

                Date dtValue = new Date(((java.util.Date) value).getTime());

                stmt.setDate(index, dtValue);

                value = dtValue;

            }

        } else if (type == Types.TIMESTAMP) {

            if (value instanceof Date) {

                Timestamp dtValue = new Timestamp(((Date) value).getTime());

                stmt.setTimestamp(index, dtValue);

                value = dtValue;

            } else if (value instanceof Timestamp) {

                stmt.setTimestamp(index, (Timestamp) value);

            } else if (value instanceof Time) {

                Timestamp dtValue = new Timestamp(((Time) value).getTime());

                stmt.setTimestamp(index, dtValue);

                value = dtValue;

            } else if (value instanceof java.util.Date) {

                Timestamp dtValue = new Timestamp(((java.util.Date) value).getTime());

                stmt.setTimestamp(index, dtValue);

                value = dtValue;

            }

        } else if (type == Types.TIME) {

            if (value instanceof Date) {

                Time dtValue = new Time(((Date) value).getTime());

                stmt.setTime(index, dtValue);

                value = dtValue;

            } else if (value instanceof Timestamp) {

                Time dtValue = new Time(((Timestamp) value).getTime());

                stmt.setTime(index, dtValue);

                value = dtValue;

            } else if (value instanceof Time) {

                stmt.setTime(index, (Time) value);

            } else if (value instanceof java.util.Date) {

                Time dtValue = new Time(((java.util.Date) value).getTime());

                stmt.setTime(index, dtValue);

                value = dtValue;

            }

        } else {

            throw new JDOFatalException("Can not store date/time value");

        }

    }

    /**
     * Types.OTHER is the last-resort null type when neither the caller nor the metadata supplies
     * one.
     */
    private final void setNullValue(PreparedStatement stmt, int index, int sqlType, String table, String field) throws SQLException {

        if (sqlType != Integer.MAX_VALUE) {

            stmt.setNull(index, sqlType);

        } else {

            int convColumnType = getCachedColumnType(stmt, table, field);

            if (convColumnType == Integer.MAX_VALUE) {

                stmt.setNull(index, Types.OTHER);

            } else {

                stmt.setNull(index, convColumnType);

            }

        }

    }

    /**
     * Callers of this method get TYPE_SCROLL_INSENSITIVE every time.
     */
    public int getResultSetScrollType() throws SQLException {

        return SCROLL_TYPE;

    }

    /**
     * Reports true: LOB fields are accepted in inserts for this database.
     */
    public boolean insertAcceptLOBFields() {

        return ACCEPT_LOB;

    }

    /**
     * Reports true for supportsExtendedColumnName.
     */
    public boolean supportsExtendedColumnName() {

        return EXTENDED_COLUMN_NAME;

    }

    /**
     * Row counting is left to the superclass unchanged.
     */
    public int getRowCount(ResultSet rs) throws SQLException {

        return super.getRowCount(rs);

    }

    /**
     * The overload that also takes a filter string and filter values only delegates; the
     * MySQL-specific binding above is not applied to it.
     */
    public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName, String filterString, List filterValues) throws SQLException {

        super.setObject(stmt, index, value, sqlType, tableName, fieldName, filterString, filterValues);

    }

    /**
     * Position-based read that mirrors the name-based version above. When the type is unknown,
     * stmt is cast to PreparedStatement for the metadata lookup, so it must be one or the cast
     * throws; null table or field names leave the type at Integer.MAX_VALUE.
     */
    public Object getObject(ResultSet rs, Class returnType, int column, int sqlType, boolean isExchangeOp, String tableName, String fieldName, Statement stmt) throws SQLException {

        if (isExchangeOp) {

            return super.getObject(rs, returnType, column, sqlType, isExchangeOp);

        }

        if (sqlType == Integer.MAX_VALUE) {

            sqlType = getCachedColumnType((PreparedStatement) stmt, tableName, fieldName);

        }

        if (sqlType == Types.CLOB || sqlType == Types.LONGVARCHAR) {

            return getCLOB(rs, returnType, column);

        } else if (sqlType == Types.BLOB || sqlType == Types.LONGVARBINARY) {

            return getBLOB(rs, returnType, column);

        } else {

            Object retValue = super.getObject(rs, returnType, column, sqlType, isExchangeOp);

            if (retValue != null) {

                if (returnType == Date.class && !(retValue instanceof Date)) {

                    if (retValue instanceof Timestamp) {

                        Timestamp ts = (Timestamp) retValue;
                        retValue = new Date(ts.getTime());

                    } else if (retValue instanceof Time) {

                        Time t = (Time) retValue;
                        retValue = new Date(t.getTime());

                    } else {

                        // The error names the column position, since this variant may not have a
                        // field name.
                        throw new JDOFatalUserException("Can't read date/time field at column: " + column);

                    }

                } else if (returnType == Timestamp.class && !(retValue instanceof Timestamp)) {

                    // As in the name-based read, any java.util.Date, java.sql.Date included,
                    // becomes a Timestamp here.
                    if (retValue instanceof java.util.Date) {

                        java.util.Date d = (java.util.Date) retValue;
                        retValue = new Timestamp(d.getTime());

                    } else if (retValue instanceof Date) {

                        Date d = (Date) retValue;
                        retValue = new Timestamp(d.getTime());

                    } else {

                        throw new JDOFatalUserException("Can't read date/time field at column: " + column);

                    }

                } else if (returnType == Time.class && !(retValue instanceof Time)) {

                    // Any java.util.Date, java.sql.Date and Timestamp included, becomes a Time
                    // with the same millisecond value.
                    if (retValue instanceof java.util.Date) {

                        java.util.Date d = (java.util.Date) retValue;
                        retValue = new Time(d.getTime());

                    } else if (retValue instanceof Date) {

                        Date d = (Date) retValue;
                        retValue = new Time(d.getTime());

                    } else {

                        throw new JDOFatalUserException("Can't read date/time field at column: " + column);

                    }

                }

            }

            return retValue;

        }

    }

    /**
     * Without both a table and a field name there is nothing to look up, so it returns the
     * unknown-type marker without consulting the superclass cache.
     */
    public int getCachedColumnType(PreparedStatement stmt, String tableName, String fieldName) throws SQLException {

        if (tableName == null || fieldName == null) {

            return Integer.MAX_VALUE;

        } else {

            return super.getCachedColumnType(stmt, tableName, fieldName);

        }

    }

    /**
     * A Reader is streamed straight into the parameter with -1 passed as the length. Null and
     * every other value go to the superclass CLOB handling.
     */
    public void setCLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName) throws SQLException {

        if (value == null) {

            super.setCLOB(stmt, index, value, tableName, fieldName);

        } else if (value instanceof Reader) {

            stmt.setCharacterStream(index, (Reader) value, -1);

        } else {

            super.setCLOB(stmt, index, value, tableName, fieldName);

        }

    }
}
