/*
 * Converts values between JDBC result sets or prepared statements and the Java types a JDO layer
 * asks for, adding PostgreSQL-specific CLOB, BLOB and date/time handling on top of
 * AbstractResultSetInfo. Reads go through the two getObject variants, one by column name and one
 * by index. Each resolves an unknown SQL type (Integer.MAX_VALUE) with the inherited
 * getCachedColumnType, using lowercased table and field names, then routes to getCLOB, getBLOB, a
 * typed date/time read or the superclass. Writes go through setObject, which tries the inherited
 * sharedSetObject first, then chooses null, CLOB, BLOB, date/time or plain binding. Date/time
 * results are rebuilt into the requested java.sql or java.util class from their millisecond value,
 * and values that cannot be converted raise JDOFatalUserException.
 */
package com.norsanor.ibo.dbsupport.postgresql8;

import com.norsanor.ibo.jdbc.database.AbstractResultSetInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import javax.jdo.JDOFatalException;
import javax.jdo.JDOFatalUserException;

/**
 * Each override here either handles a PostgreSQL case itself and returns, or falls back to the
 * matching super method; Integer.MAX_VALUE is used throughout as the marker for an SQL type that
 * is not known yet.
 */
public class PostgreSQLResultSetInfo extends AbstractResultSetInfo
{

    /**
     * Read only by the column-index getObject: while true, a caller-supplied sqlType is trusted
     * and the cache is consulted only when sqlType is Integer.MAX_VALUE; if false, every call
     * there would look the type up again.
     */
    private static final boolean USE_REAL_METADATA = true;
	private static final boolean DEBUG = false;

	/**
	 * Constant values handed back unchanged by getResultSetScrollType, insertAcceptLOBFields and
	 * supportsExtendedColumnName.
	 */
	private final int SCROLL_TYPE = ResultSet.TYPE_FORWARD_ONLY;
    private final String RESULTSET_INFO = "PostgreSQLResultSetInfo";
	private final boolean ACCEPT_LOB = true;
	private final boolean EXTENDED_COLUMN_NAME = true;

    /**
     * Gets value for the field as object from the result set.
     */
    public Object getObject(ResultSet rs, Class returnType, String tableName, String fieldName,
                            int sqlType, boolean isExchangeOp) throws SQLException
    {
        // Exchange operations bypass every rule in this method, including the type lookup, the
        // CLOB/BLOB routing and the date/time rebuilding below.
        if (isExchangeOp)
        {
            return super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);
        }

        // Integer.MAX_VALUE means unknown type: look it up in the cached column metadata
        if (sqlType == Integer.MAX_VALUE)
        {
            // Both names are lowercased before the lookup; a null name is passed on as null
            // instead of causing a NullPointerException.
            String localTableName = tableName;
            if (tableName != null)
                localTableName = tableName.toLowerCase();
            String localFieldName = fieldName;
            if (fieldName != null)
                localFieldName = fieldName.toLowerCase();
            sqlType = getCachedColumnType(rs, localTableName, localFieldName);
            // A VARCHAR column that the caller wants as char[] or Reader is treated as CLOB, so
            // getCLOB builds the array or hands out the character stream; any other return type
            // keeps VARCHAR. returnType must be non-null here, since equals is called on it.
            if (sqlType == Types.VARCHAR
                    && (returnType.equals(char[].class)
                    || returnType.equals(Reader.class)))
            {
                sqlType = Types.CLOB;
            }
        }

        // Routing order matters: CLOB and BLOB/BINARY are decided by sqlType alone, before the
        // requested Java type is checked, so a Date return type on a BLOB column still goes to
        // getBLOB and fails there with an SQLException.
        if (sqlType == Types.CLOB)
        {
            return this.getCLOB(rs, returnType, fieldName);
        }
        else if (sqlType == Types.BLOB || sqlType == Types.BINARY)
        {
            return this.getBLOB(rs, returnType, fieldName);
        }
        else if (((returnType == Date.class) ||
                returnType == Timestamp.class)
         && returnType != java.sql.Date.class
         && returnType != Time.class
         && (sqlType == Types.DATE
            || sqlType == Types.TIMESTAMP
            || sqlType == Types.TIME))
        {
            java.lang.Object retValue = null;

            // The getter follows the column type, not the return type: with sqlType DATE and
            // returnType Timestamp, getDate yields a java.sql.Date, which the Timestamp branch
            // below rewraps.
            switch (sqlType)
            {
                case Types.DATE:
                    retValue = rs.getDate(fieldName);
                    break;

                case Types.TIME:
                    retValue = rs.getTime(fieldName);
                    break;

                case Types.TIMESTAMP:
                    retValue = rs.getTimestamp(fieldName);
                    break;

                default:
                    retValue = rs.getObject(fieldName);
                    break;
            }
            // A null read does not return null here: control leaves this block and reaches
            // super.getObject, which reads the column a second time.
            if (retValue != null)
            {
                if (returnType == java.sql.Date.class
                 && !(retValue instanceof java.sql.Date))
                {
                    if (retValue instanceof java.sql.Timestamp)
                    {
                        Timestamp ts = (Timestamp)retValue;
                        retValue = new java.sql.Date(ts.getTime());
                    }
                    else if (retValue instanceof java.sql.Time)
                    {
                        Time t = (Time)retValue;
                        retValue = new java.sql.Date(t.getTime());
                    }
                    else
                    {
                        throw new JDOFatalUserException("Can't read date/time field: " + fieldName);
                    }
                }
                else if (returnType == Timestamp.class
                    && !(retValue instanceof Timestamp))
                {
                    // Example: a DATE value whose getTime() is 86400000 becomes new
                    // Timestamp(86400000), the same instant in the requested class.
                    if (retValue instanceof java.util.Date)
                    {
                        java.util.Date d = (java.util.Date)retValue;
                        retValue = new Timestamp(d.getTime());
                    }
                    else if (retValue instanceof java.sql.Date)
                    {
                        java.sql.Date d = (java.sql.Date)retValue;
                        retValue = new Timestamp(d.getTime());
                    }
                    else
                    {
                        throw new JDOFatalUserException("Can't read date/time field: " + fieldName);
                    }
                }
                else if (returnType == Time.class
                    && !(retValue instanceof Time))
                {
                    if (retValue instanceof java.util.Date)
                    {
                        java.util.Date d = (java.util.Date)retValue;
                        retValue = new Time(d.getTime());
                    }
                    else if (retValue instanceof java.sql.Date)
                    {
                        java.sql.Date d = (java.sql.Date)retValue;
                        retValue = new Time(d.getTime());
                    }
                    else
                    {
                        throw new JDOFatalUserException("Can't read date/time field: " + fieldName);
                    }
                }
                else if (returnType == Date.class
                    && !retValue.getClass().equals(Date.class))
                {
                   retValue = new java.util.Date(((java.util.Date)retValue).getTime());
                }
                return retValue;
            }

        }

        // Every other case, and a date/time read that came back null, goes through the superclass;
        // its result is then narrowed to the requested java.sql date/time class when the classes
        // differ.
        Object retValue = super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);

        if (retValue != null)
        {
            // Example: returnType java.sql.Date with a Timestamp result of 90061000 ms gives new
            // java.sql.Date(90061000), which keeps the time-of-day milliseconds in the object; a
            // result that is neither Timestamp nor Time, such as a String, raises
            // JDOFatalUserException.
            if (returnType == java.sql.Date.class
             && !(retValue instanceof java.sql.Date))
            {
                if (retValue instanceof java.sql.Timestamp)
                {
                    Timestamp ts = (Timestamp)retValue;
                    retValue = new java.sql.Date(ts.getTime());
                }
                else if (retValue instanceof java.sql.Time)
                {
                    Time t = (Time)retValue;
                    retValue = new java.sql.Date(t.getTime());
                }
                else
                {
                    throw new JDOFatalUserException("Can't read date/time field: " + fieldName);
                }
            }
            else if (returnType == Timestamp.class
                && !(retValue instanceof Timestamp))
            {
                // For returnType Timestamp, any java.util.Date subclass is rebuilt from its
                // millisecond value; a non-date result throws JDOFatalUserException naming the
                // field.
                if (retValue instanceof java.util.Date)
                {
                    java.util.Date d = (java.util.Date)retValue;
                    retValue = new Timestamp(d.getTime());
                }
                else if (retValue instanceof java.sql.Date)
                {
                    java.sql.Date d = (java.sql.Date)retValue;
                    retValue = new Timestamp(d.getTime());
                }
                else
                {
                    throw new JDOFatalUserException("Can't read date/time field: " + fieldName);
                }
            }
            else if (returnType == Time.class
                && !(retValue instanceof Time))
            {
                // A Time built from a Date or Timestamp keeps the full millisecond value, date
                // part included, because only the wrapper class changes.
                if (retValue instanceof java.util.Date)
                {
                    java.util.Date d = (java.util.Date)retValue;
                    retValue = new Time(d.getTime());
                }
                else if (retValue instanceof java.sql.Date)
                {
                    java.sql.Date d = (java.sql.Date)retValue;
                    retValue = new Time(d.getTime());
                }
                else
                {
                    throw new JDOFatalUserException("Can't read date/time field: " + fieldName);
                }
            }
        }
        // Results for other return types, and null, are returned exactly as the superclass
        // produced them.
        return retValue;
    }

    /**
     *
     * @param stmt PreparedStatement
     * @param index int index for setter
     * @param value Object value for set
     * @param sqlType int java.sql.Type field
     * @param tableName String table name
     * @param fieldName String field name
     * @throws SQLException
     */
    public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName) throws SQLException
    {

        // The inherited sharedSetObject runs first and may bind the value itself; a true result
        // means the parameter is already set and nothing below runs.
        boolean handled = sharedSetObject(stmt, index, value, sqlType, tableName, fieldName);
        if (handled)
            return;

        if (sqlType == Integer.MAX_VALUE)
        {
            String localTableName = tableName;
            if (tableName != null)
                localTableName = tableName.toLowerCase();
            String localFieldName = fieldName;
            if (fieldName != null)
            {
                localFieldName = fieldName.toLowerCase();
            }

            // Lowercased names go to the statement-based lookup with a null first name argument;
            // every branch below still allows for the result being Integer.MAX_VALUE.
            sqlType = getCachedColumnType(stmt, (String)null, localTableName, localFieldName);
            // Only a non-null char[] or Reader value upgrades VARCHAR to CLOB, matching the read
            // side, where the return type decides.
            if (sqlType == Types.VARCHAR
            && value != null && (value instanceof char[] || value instanceof java.io.Reader))
            {
                sqlType = Types.CLOB;
            }
        }

        // Null binding: a type that is still unknown is resolved again by setNullWithType and ends
        // as Types.OTHER if the cache gives nothing; a BLOB null is bound through setObject(index,
        // null) instead of setNull; any other known type uses setNull with that type.
        if (value == null)
        {
            if (sqlType == Integer.MAX_VALUE)
                setNullWithType(stmt, index, sqlType, tableName, fieldName);
            else if (sqlType == java.sql.Types.BLOB)
                stmt.setObject(index, null);
            else
                stmt.setNull(index, sqlType);
        }
        else if (sqlType == java.sql.Types.CLOB)
        {
            setCLOB(stmt, index, value, tableName, fieldName);
        }
        else if (sqlType == java.sql.Types.BLOB || sqlType == java.sql.Types.BINARY)
        {
            // Binary columns accept only byte[] or InputStream in setBLOB, so any other value
            // class bound to a BLOB or BINARY column, such as a String, ends in an SQLException
            // there.
            setBLOB(stmt, index, value, tableName, fieldName);
        }
        else
        {
            // From here the value's class decides. Every java.util.Date subclass, including
            // java.sql.Date, Time and Timestamp, goes through setDateTimeValue, which prefers the
            // cached column type over sqlType.
            if (value instanceof java.util.Date)
            {
                setDateTimeValue(stmt, index, value, sqlType, tableName, fieldName);
            }
            else if (value instanceof BigDecimal)
            {
                stmt.setBigDecimal(index, (BigDecimal)value);
            }
            else if (value instanceof BigInteger)
            {
                // BigInteger binding is left to the inherited setBigInteger.
                setBigInteger(stmt, index, (BigInteger)value);
            }
            else if (value instanceof Float)
            {
                // A Float is widened to double before binding; for example, 0.1f binds as
                // 0.10000000149011612, the exact double value of that float.
                stmt.setDouble(index, ((Number)value).doubleValue());
            }
            else if (value instanceof Character)
            {
                // A Character binds as a one-character String, so 'x' becomes "x".
                stmt.setString(index, value.toString());
            }
            else
            {
                // When the column type is still unknown, Boolean and Byte are sent as int (true as
                // 1, false as 0) and everything else goes to the untyped setObject; with a known
                // type, the driver gets that type as the target.
                if (sqlType == Integer.MAX_VALUE)
                {
                    if (value instanceof Boolean)
                    {
                        stmt.setInt(index, ((Boolean)value).booleanValue() ? 1 : 0);
                    }
                    else if (value instanceof Byte)
                    {
                        stmt.setInt(index, ((Byte)value).intValue());
                    }
                    else
                    {
                        stmt.setObject(index, value);
                    }
                }
                else
                    stmt.setObject(index, value, sqlType);
            }
        }
    }

    /**
     * Invoked when the JDO implementation wants to read a blob value
     * from a ResultSet.
     * @param rs   ResultSet
     * @param returnType  Class data type for set
     * @param column   int column number for value
     * @return  Object value from blob
     * @exception SQLException
     */
    public Object getBLOB(ResultSet rs, Class returnType, int column) throws SQLException
    {
        Object value = null;
        // Both the stream and wasNull are checked, so an SQL NULL column returns null whichever
        // way the driver reports it.
        InputStream blob = rs.getBinaryStream(column);
        if (blob == null || rs.wasNull())
            return null;
        // A byte[] request reads the whole stream into memory; an IOException surfaces as an
        // SQLException carrying its message.
        if (byte[].class.isAssignableFrom(returnType))
        {
            try
            {
                byte[] temp = blob.readAllBytes();
                value = temp;
            }
            catch (IOException ex)
            {
                throw new SQLException("Error while working with BLOB/CLOB: " + ex.getMessage());
            }

        }
        else if (InputStream.class.isAssignableFrom(returnType))
        {
            // The stream is returned unread, straight from the result set, so the caller has to
            // consume it before the result set moves on, as with any JDBC stream getter.
            value = blob;
        }
        else
            throw new SQLException("Java type for blob (read) not supported: " + returnType.getName() + " for column " + column);
        return value;
    }

    /**
     * Invoked when the JDO implementation wants to read a blob value
     * from a ResultSet.
     * @param rs   ResultSet
     * @param returnType    Class for set
     * @param fieldName  String field name
     * @return  Object value from blob
     * @exception SQLException
     */
    public Object getBLOB(ResultSet rs, Class returnType, String fieldName) throws SQLException
    {
        Object value = null;
        // Same rules as the column-index getBLOB, except that the column is found by name and the
        // error message names the field.
        InputStream blob = rs.getBinaryStream(fieldName);
        if (blob == null || rs.wasNull())
            return null;
        if (byte[].class.isAssignableFrom(returnType))
        {
            try
            {
                byte[] temp = blob.readAllBytes();
                value = temp;
            }
            catch (IOException ex)
            {
                throw new SQLException("Error while working with BLOB/CLOB: " + ex.getMessage());
            }

        }
        else if (InputStream.class.isAssignableFrom(returnType))
        {
            value = blob;
        }
        else
            throw new SQLException("Java type for blob (read) not supported: " + returnType.getName() + " for column " + fieldName);
        return value;
    }


    /**
     * Invoked when the JDO implementation wants to write a blob value
     * into a PreparedStatement.
     * @param stmt  PreparedStatement
     * @param index int index for set
     * @param value Object value for set
     * @param tableName String table name
     * @param fieldName String field name
     * @throws SQLException
     */
    public void setBLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName) throws SQLException
    {
        if (value instanceof byte[])
        {
            byte[] b = (byte[])value;
            // The array length is passed as the stream length, so the driver is told exactly
            // b.length bytes; an empty array binds a stream of length 0.
            stmt.setBinaryStream(index, new ByteArrayInputStream(b), b.length);
        }
        else if (value instanceof InputStream)
        {
            // An InputStream of unknown length is buffered in full so that its length can be given
            // to setBinaryStream; memory use grows with the stream size, and the caller's stream
            // is read to its end without being closed here.
            InputStream ba = (InputStream)value;
            try
            {
                // Any exception from reading or binding is rethrown as SQLException.
                byte[] b = ba.readAllBytes();
                stmt.setBinaryStream(index, new ByteArrayInputStream(b), b.length);
            }
            catch (Exception e)
            {
                throw new SQLException("InputStream not set: " + e.getMessage());
            }
        }
        else
        {
            // setObject handles null before routing here, so this null case is reached only when
            // setBLOB is called directly.
            if (value != null)
                throw new SQLException("Java type for clob (write) not supported: " + value.getClass().getName() + " for field " + fieldName  + " in table " + tableName);
            else
                throw new SQLException("Java type for clob (write) not supported: value == null  for field " + fieldName  + " in table " + tableName);
        }

    }


    /**
     * Invoked when the JDO implementation wants to write a clob value
     * into a PreparedStatement.
     * A Reader value is read fully and passed on as a StringReader.
     * @param stmt  PreparedStatement
     * @param index int index for set
     * @param value Object value for set
     * @param tableName String table name
     * @param fieldName String field name
     * @throws SQLException
     */
    public void setCLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName) throws SQLException
    {
        // Only a Reader is handled here; a null value and every other value class, String and
        // char[] included, are left to the superclass setCLOB.
        if ((value != null) && (value instanceof java.io.Reader))
        {
            Reader r = (Reader)value;
            StringBuffer sb = new StringBuffer();
            try
            {
                int c = 0;
                // Reads one char at a time until read() returns -1; otherwise read() yields 0 to
                // 65535, so the cast to char loses nothing.
                for(;;)
                {
                    c = r.read();
                    if (c == -1)
                        break;
                    sb.append((char)c);
                }
            }
            catch (IOException ex)
            {
                throw new SQLException("Error while working with BLOB/CLOB: " + ex.getMessage());
            }
            StringReader sr = new StringReader(sb.toString());
            // The length passed is the number of chars read; a Reader over "abc" binds a
            // StringReader with length 3.
            stmt.setCharacterStream(index, sr, sb.length());
            return;
        }
        super.setCLOB (stmt, index, value, tableName, fieldName);
    }

    /**
     * Binds a java.util.Date or a subclass using, in this order, the cached column type, the
     * caller's sqlType, or the value's own class.
     */
    private final void  setDateTimeValue(PreparedStatement stmt, int index, Object value, int sqlType, String table, String field)
        throws SQLException
    {
        String localTableName = table;
        if (table != null)
            localTableName = table.toLowerCase();
        String localFieldName = field;
        if (field != null)
            localFieldName = field.toLowerCase();

        // The cached type wins over sqlType; sqlType is used only when the lookup returns
        // Integer.MAX_VALUE.
        int convColumnType = getCachedColumnType(stmt, null, localTableName, localFieldName);
        if (convColumnType == Integer.MAX_VALUE)
            convColumnType = sqlType;

        // Example: sqlType VARCHAR with no cached entry makes setDateTimeWithType throw
        // JDOFatalException, which is caught here and rethrown as an SQLException beginning
        // "Date/time value not set"; the class-based fallback below is not tried.
        if (convColumnType != Integer.MAX_VALUE)
        {
            try
            {
                setDateTimeWithType(stmt, index, value, convColumnType);
            }
            catch (Exception ex)
            {
                throw new SQLException("Date/time value not set: " + ex.getMessage());
            }
            return;
        }

        // Reached only when both the cache and sqlType leave the type unknown; the value's class
        // picks the setter, and java.sql.Date is tested before Timestamp and Time.
        try
        {
            if (value instanceof java.sql.Date)
            {
                stmt.setDate(index, (java.sql.Date)value);
            }
            else if (value instanceof java.sql.Timestamp)
            {
                stmt.setTimestamp(index, (java.sql.Timestamp)value);
            }
            else if (value instanceof java.sql.Time)
            {
                stmt.setTime(index, (java.sql.Time)value);
            }
            else
            {
                // this assume that we have java.util.Date
                Timestamp t = new Timestamp(((java.util.Date)value).getTime());
                stmt.setTimestamp(index, t);
            }
        }
        catch (Exception ex)
        {
            // If the first binding throws, each setter is retried with a cast of the value; a cast
            // to the wrong class throws ClassCastException and marks that attempt failed. A plain
            // java.util.Date fails all three casts and is finally bound with Types.OTHER.
            boolean sqlTryAndError = false;
            try
            {
                stmt.setDate(index, (java.sql.Date)value);
            }
            catch (Exception sex)
            {
                sqlTryAndError = true;
            }
            if (sqlTryAndError)
            {
                try
                {
                    stmt.setTimestamp(index, (java.sql.Timestamp)value);
                    sqlTryAndError = false;
                }
                catch (Exception sex)
                {
                    sqlTryAndError = true;
                }
            }
            if (sqlTryAndError)
            {
                try
                {
                    stmt.setTime(index, (java.sql.Time)value);
                    sqlTryAndError = false;
                }
                catch (Exception sex)
                {
                    sqlTryAndError = true;
                }
            }
            if (sqlTryAndError)
                stmt.setObject(index, value, Types.OTHER);
        }

    }
    /**
     * Converts the value, through its millisecond value, to the class that matches type (DATE,
     * TIMESTAMP or TIME) and binds it; any other type throws JDOFatalException, which
     * setDateTimeValue turns into an SQLException.
     */
    private void setDateTimeWithType(PreparedStatement stmt, int index, Object value, int type)
            throws SQLException
    {
        if (type == Types.DATE)
        {
            if (value instanceof java.sql.Date)
            {
                stmt.setDate(index, (java.sql.Date)value);
            }
            else if (value instanceof java.sql.Timestamp)
            {
                // Example: a Timestamp with getTime() 90061000 binds new java.sql.Date(90061000);
                // the millisecond value is carried over unchanged.
                java.sql.Date dtValue = new java.sql.Date(((java.sql.Timestamp)value).getTime());
                value = dtValue;
                stmt.setDate(index, dtValue);
            }
            else if (value instanceof java.sql.Time)
            {
                java.sql.Date dtValue = new java.sql.Date(((java.sql.Time)value).getTime());
                value = dtValue;
                stmt.setDate(index, dtValue);
            }
            else if (value instanceof java.util.Date)
            {
                // This plain java.util.Date branch comes last in each group, since the java.sql
                // classes tested above are its subclasses and would also match it.
                java.sql.Date dtValue = new java.sql.Date(((java.util.Date)value).getTime());
                value = dtValue;
                stmt.setDate(index, dtValue);
            }
        }
        else if (type == Types.TIMESTAMP)
        {
            if (value instanceof java.sql.Date)
            {
                // A java.sql.Date or Time becomes a Timestamp with the same millisecond value; a
                // Timestamp is bound as it is, so its nanoseconds are kept.
                java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.sql.Date)value).getTime());
                value = dtValue;
                stmt.setTimestamp(index, dtValue);
            }
            else if (value instanceof java.sql.Timestamp)
            {
                stmt.setTimestamp(index, (java.sql.Timestamp)value);
            }
            else if (value instanceof java.sql.Time)
            {
                java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.sql.Time)value).getTime());
                value = dtValue;
                stmt.setTimestamp(index, dtValue);
            }
            else if (value instanceof java.util.Date)
            {
                java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.util.Date)value).getTime());
                value = dtValue;
                stmt.setTimestamp(index, dtValue);
            }
        }
        else if (type == Types.TIME)
        {
            if (value instanceof java.sql.Date)
            {
                // A Date or Timestamp becomes a Time that carries its full millisecond value; any
                // part of a Timestamp below one millisecond is lost through getTime().
                java.sql.Time dtValue = new java.sql.Time(((java.sql.Date)value).getTime());
                value = dtValue;
                stmt.setTime(index, dtValue);
            }
            else if (value instanceof java.sql.Timestamp)
            {
                java.sql.Time dtValue = new java.sql.Time(((java.sql.Timestamp)value).getTime());
                value = dtValue;
                stmt.setTime(index, dtValue);
            }
            else if (value instanceof java.sql.Time)
            {
                stmt.setTime(index, (java.sql.Time)value);
            }
            else if (value instanceof java.util.Date)
            {
                java.sql.Time dtValue = new java.sql.Time(((java.util.Date)value).getTime());
                value = dtValue;
                stmt.setTime(index, dtValue);
            }
        }
        else
            throw new JDOFatalException("Can not store date/time value");
    }


    private final void setNullWithType(PreparedStatement stmt, int index, int sqlType, String table, String field)
        throws SQLException
    {
        // A known type is bound directly; otherwise the cache is asked with lowercased names, and
        // a miss (Integer.MAX_VALUE) falls back to Types.OTHER, so setNull is never given the
        // unknown marker from this method.
        if (sqlType != Integer.MAX_VALUE)
        {
            stmt.setNull(index, sqlType);
        }
        else
        {
            String localTableName = table;
            if (table != null)
                localTableName = table.toLowerCase();
            String localFieldName = field;
            if (field != null)
                localFieldName = field.toLowerCase();
            int convColumnType = getCachedColumnType(stmt, null, localTableName, localFieldName);
            if (convColumnType == Integer.MAX_VALUE)
            {
                stmt.setNull(index, Types.OTHER);
            }
            else
            {
                stmt.setNull(index, convColumnType);
            }
        }
    }

    public int getResultSetScrollType() throws SQLException
    {
        // Result sets are requested as forward-only through SCROLL_TYPE.
        return SCROLL_TYPE;
    }

    public boolean insertAcceptLOBFields()
    {
        return ACCEPT_LOB;
    }

    public boolean supportsExtendedColumnName()
    {
        return EXTENDED_COLUMN_NAME;
    }

    public int getRowCount(ResultSet rs) throws SQLException
    {
        // Returns Integer.MAX_VALUE without touching rs or moving its cursor.
        return Integer.MAX_VALUE;
    }

    public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName, String filterString, List filterValues) throws java.sql.SQLException
    {
        // Filter-aware binding is passed unchanged to the superclass.
        super.setObject(stmt, index, value, sqlType, tableName, fieldName, filterString, filterValues);
    }

    public Object getObject(ResultSet rs, Class returnType, int column, int sqlType, boolean isExchangeOp, String tableName, String fieldName, java.sql.Statement stmt) throws SQLException
    {
        // Exchange operations go to the superclass's five-argument getObject, skipping the lookup,
        // the date/time handling and the char[] conversion at the end.
        if (isExchangeOp)
        {
            return super.getObject(rs, returnType, column, sqlType, isExchangeOp);
        }
        // With USE_REAL_METADATA true, only a missing sqlType (Integer.MAX_VALUE) triggers the
        // lookup; a supplied type is used as given.
        if (!USE_REAL_METADATA || sqlType == Integer.MAX_VALUE)
        {
            String localTableName = tableName;
            if (tableName != null)
                localTableName = tableName.toLowerCase();
            String localFieldName = fieldName;
            if (fieldName != null)
                localFieldName = fieldName.toLowerCase();
            
            // stmt is cast to PreparedStatement, so passing another Statement implementation gives
            // a ClassCastException, while null passes the cast; this lookup form takes no null
            // first-name argument, unlike the setter-side calls.
            sqlType = getCachedColumnType((PreparedStatement)stmt, localTableName, localFieldName);
            if (sqlType == Types.VARCHAR)
            {
                if (returnType.equals(char[].class) ||
                    returnType.equals(Reader.class))
                {
                    sqlType = Types.CLOB;
                }
            }
        }

        // Same routing as the name-based getObject, but each read uses the column index; tableName
        // and fieldName serve only the type lookup.
        if (sqlType == Types.CLOB)
        {
            return this.getCLOB(rs, returnType, column);
        }
        else if (sqlType == Types.BLOB || sqlType == Types.BINARY)
        {
            return this.getBLOB(rs, returnType, column);
        }
        else if (
               (returnType == Date.class ||
                returnType == Timestamp.class)
         && returnType != java.sql.Date.class
         && returnType != Time.class
         && (sqlType == Types.DATE
            || sqlType == Types.TIMESTAMP
            || sqlType == Types.TIME))
        {
            java.lang.Object retValue = null;

            switch (sqlType)
            {
                case Types.DATE:
                    retValue = rs.getDate(column);
                    break;

                case Types.TIME:
                    retValue = rs.getTime(column);
                    break;

                case Types.TIMESTAMP:
                    retValue = rs.getTimestamp(column);
                    break;
                default:
                    retValue = rs.getObject(column);
                    break;
            }
            if (retValue != null)
            {
                if (returnType == java.sql.Date.class
                 && !(retValue instanceof java.sql.Date))
                {
                    if (retValue instanceof java.sql.Timestamp)
                    {
                        Timestamp ts = (Timestamp)retValue;
                        retValue = new java.sql.Date(ts.getTime());
                    }
                    else if (retValue instanceof java.sql.Time)
                    {
                        Time t = (Time)retValue;
                        retValue = new java.sql.Date(t.getTime());
                    }
                    else
                    {
                        throw new JDOFatalUserException("Can't read date/time field at column: " + column);
                    }
                }
                else if (returnType == Timestamp.class
                    && !(retValue instanceof Timestamp))
                {
                    if (retValue instanceof java.util.Date)
                    {
                        java.util.Date d = (java.util.Date)retValue;
                        retValue = new Timestamp(d.getTime());
                    }
                    else if (retValue instanceof java.sql.Date)
                    {
                        java.sql.Date d = (java.sql.Date)retValue;
                        retValue = new Timestamp(d.getTime());
                    }
                    else
                    {
                        throw new JDOFatalUserException("Can't read date/time field at column: " + column);
                    }
                }
                else if (returnType == Time.class
                    && !(retValue instanceof Time))
                {
                    if (retValue instanceof java.util.Date)
                    {
                        java.util.Date d = (java.util.Date)retValue;
                        retValue = new Time(d.getTime());
                    }
                    else if (retValue instanceof java.sql.Date)
                    {
                        java.sql.Date d = (java.sql.Date)retValue;
                        retValue = new Time(d.getTime());
                    }
                    else
                    {
                        throw new JDOFatalUserException("Can't read date/time field at column: " + column);
                    }
                }
                else if (returnType == Date.class
                    && !retValue.getClass().equals(Date.class))
                {
                    // Prints the unexpected class to standard error; the cast on the next line
                    // needs a java.util.Date.
                    if (!(retValue instanceof java.util.Date))
                        System.err.println("unexpected: value of class " + retValue.getClass());
                    retValue = new java.util.Date(((java.util.Date)retValue).getTime());
                }
                return retValue;
            }

        }

        // Post-processing matches the name-based variant, except that messages give the column
        // number and one failure also logs the class to standard error.
        Object retValue = super.getObject(rs, returnType, column, sqlType, isExchangeOp);

        if (retValue != null)
        {
            if (returnType == java.sql.Date.class
             && !(retValue instanceof java.sql.Date))
            {
                if (retValue instanceof java.sql.Timestamp)
                {
                    Timestamp ts = (Timestamp)retValue;
                    retValue = new java.sql.Date(ts.getTime());
                }
                else if (retValue instanceof java.sql.Time)
                {
                    Time t = (Time)retValue;
                    retValue = new java.sql.Date(t.getTime());
                }
                else
                {
                    System.err.println("check retValue: " + retValue.getClass());
                    throw new JDOFatalUserException("Can't read date/time field at column: " + column);
                }
            }
            else if (returnType == Timestamp.class
                && !(retValue instanceof Timestamp))
            {
                if (retValue instanceof java.util.Date)
                {
                    java.util.Date d = (java.util.Date)retValue;
                    retValue = new Timestamp(d.getTime());
                }
                else if (retValue instanceof java.sql.Date)
                {
                    java.sql.Date d = (java.sql.Date)retValue;
                    retValue = new Timestamp(d.getTime());
                }
                else
                {
                    throw new JDOFatalUserException("Can't read date/time field at column: " + column);
                }
            }
            else if (returnType == Time.class
                && !(retValue instanceof Time))
            {
                if (retValue instanceof java.util.Date)
                {
                    java.util.Date d = (java.util.Date)retValue;
                    retValue = new Time(d.getTime());
                }
                else if (retValue instanceof java.sql.Date)
                {
                    java.sql.Date d = (java.sql.Date)retValue;
                    retValue = new Time(d.getTime());
                }
                else
                {
                    throw new JDOFatalUserException("Can't read date/time field at column: " + column);
                }
            }
        }
        // This step exists only in this variant: a result that is not an instance of returnType is
        // turned into char[] through toString() when char[] was requested, so a String "abc"
        // becomes {'a','b','c'}; other mismatches are returned unchanged.
        if (retValue != null && !returnType.isInstance(retValue))
        {
            if (returnType.equals(char[].class))
            {
                retValue = retValue.toString().toCharArray();
            }
        }

        return retValue;
    }

    /**
     * Reads a CLOB column by index into the requested Java type; every result except Clob and
     * Reader goes through getStringFromClob, which loads the whole text into memory.
     */
    public Object getCLOB(ResultSet rs, Class returnType, int column) throws SQLException
    {
        Object value = null;
        if (String.class.isAssignableFrom(returnType))
        {
            value = this.getStringFromClob(rs, column);
        }
        else if (byte[].class.isAssignableFrom(returnType))
        {
            // byte[] and InputStream results use String.getBytes() with the platform default
            // charset, so "é" gives two bytes under UTF-8 but one under ISO-8859-1.
            String v = this.getStringFromClob(rs, column);
            if (v == null)
                return null;
            value = v.getBytes();
        }
        else if (InputStream.class.isAssignableFrom(returnType))
        {
            String v = this.getStringFromClob(rs, column);
            if (v == null)
                return null;
            value = new ByteArrayInputStream(v.getBytes());
        }
        else if (Clob.class.isAssignableFrom(returnType))
        {
            // A null Clob returns null; otherwise the driver's Clob object is handed back as it
            // is.
            Clob clob = rs.getClob(column);
            if (clob == null)
                return null;
            value = clob;
        }
        else if (char[].class.isAssignableFrom(returnType))
        {
            String v = this.getStringFromClob(rs, column);
            if (v == null)
                return null;
            value = v.toCharArray();
        }
        else if (Reader.class.isAssignableFrom(returnType))
        {
            // The Reader comes straight from the result set, unread and without a null check.
            value = rs.getCharacterStream(column);
        }
        else
        {
            throw new SQLException("Java type for clob (read) not supported: " + returnType.getName() + " for column " + column);
        }
        return value;
    }

    private String getStringFromClob(ResultSet rs, int column)
            throws SQLException
    {
        // A null Reader, which JDBC returns for SQL NULL, gives null, while an empty CLOB gives an
        // empty string.
        Reader r = rs.getCharacterStream(column);
        if (r == null)
            return null;
        StringBuffer sb = new StringBuffer();
        try
        {
            int c = 0;
            for(;;)
            {
                c = r.read();
                if (c == -1)
                    break;
                sb.append((char)c);
            }
        }
        catch (IOException ex)
        {
            // An IOException from reading is rethrown as an SQLException that carries only its
            // message.
            throw new SQLException("Error while working with BLOB/CLOB: " + ex.getMessage());
        }
        return sb.toString();
    }

    private String getStringFromClob(ResultSet rs, String columnName) throws SQLException
    {
        // Same loop and null handling as the index variant, locating the column by name.
        Reader r = rs.getCharacterStream(columnName);
        if (r == null)
            return null;
        StringBuffer sb = new StringBuffer();
        try
        {
            int c = 0;
            for(;;)
            {
                c = r.read();
                if (c == -1)
                    break;
                sb.append((char)c);
            }
        }
        catch (IOException ex)
        {
            throw new SQLException("Error while working with BLOB/CLOB: " + ex.getMessage());
        }
        return sb.toString();
    }

    /**
     * Name-based counterpart of getCLOB(ResultSet, Class, int) with the same conversions in a
     * different test order; its error message names the field instead of the column number.
     */
    public Object getCLOB(ResultSet rs, Class returnType, String fieldName) throws SQLException
    {
        Object value = null;
        if (String.class.isAssignableFrom(returnType))
        {
            value = this.getStringFromClob(rs, fieldName);
        }
        else if (byte[].class.isAssignableFrom(returnType))
        {
            String s = this.getStringFromClob(rs, fieldName);
            if (s == null)
                return null;
            // Empty text gives an empty array or stream, not null; only SQL NULL yields null.
            value = s.getBytes();
        }
        else if (InputStream.class.isAssignableFrom(returnType))
        {
            String s = this.getStringFromClob(rs, fieldName);
            if (s == null)
                return null;
            value = new ByteArrayInputStream(s.getBytes());
        }
        else if (char[].class.isAssignableFrom(returnType))
        {
            String s = this.getStringFromClob(rs, fieldName);
            if (s == null)
                return null;
            value = s.toCharArray();
        }
        else if (Reader.class.isAssignableFrom(returnType))
        {
            value = rs.getCharacterStream(fieldName);
        }
        else if (Clob.class.isAssignableFrom(returnType))
        {
            Clob clob = rs.getClob(fieldName);
            if (clob == null)
                return null;
            value = clob;
        }
        else
        {
            throw new SQLException("Java type for clob (read) not supported: " + returnType.getName() + " for field " + fieldName);
        }
        return value;
    }
}
