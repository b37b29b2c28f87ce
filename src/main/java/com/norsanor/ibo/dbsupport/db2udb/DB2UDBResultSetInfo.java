/*
 * Binds Java values to PreparedStatement parameters and reads column values for DB2 UDB, on top of
 * the AbstractResultSetInfo helpers. Integer.MAX_VALUE serves throughout as the "type unknown"
 * marker: setObject, getObject and the date and numeric helpers first try getCachedColumnType to
 * replace it, and pick a setter from the value's Java class when it stays unknown. setObject
 * dispatches by SQL type first (CLOB, BLOB), then by Java class to the date, numeric and null
 * helpers. getRowCount relies on the scroll-insensitive result sets that getResultSetScrollType
 * reports, because it moves the cursor to the end and back.
 */
package com.norsanor.ibo.dbsupport.db2udb;

import com.norsanor.ibo.jdbc.database.AbstractResultSetInfo;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import javax.jdo.JDOFatalException;

/**
 * This class sets parameters and reads values from the resultset for DB2 data types
 */
public class DB2UDBResultSetInfo extends AbstractResultSetInfo
{
    private static final boolean USE_REAL_METADATA = true;
    private static final boolean DEBUG = false;
    private final String RESULTSET_INFO = "DB2UDBResultSetInfo";

    /**
     * DB2UDB need to known the scroll type to get row count.
     *
     * @return Specifies the scroll type of the result set.
     * They are defined in java.sql.ResultSet.
     * @exception SQLException An error occured on a database operation.
     */
    public int getResultSetScrollType() throws SQLException
    {
        // getRowCount calls last() and beforeFirst(), which JDBC does not allow on a forward-only
        // result set; with this type the cursor can jump to the end and back.
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    /**
     * return the total number of rows in the RecordSet.<br>
     * <b>The method can change the position of the cursor within the ResultSet!</b>
     *
     * @param inRS The ResultSet.
     * @return The total number of rows in the RecordSet.
     * @exception SQLException An error occured on a database operation.
     */
    public int getRowCount(ResultSet inRS) throws SQLException
    {
        // Counts rows by moving to the last row and reading its number, then rewinds to before the
        // first row so a caller can still iterate from the start. With 5 rows getRow gives 5; with
        // an empty set last() finds no row and getRow gives 0.
        try {
            inRS.last();
            int maxRows = inRS.getRow();
            inRS.beforeFirst();
            return maxRows;
        }
        catch (Exception scrollEx) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Sets an Object for a JDBC PreparedStatement
     * @param ps The PreparedStatement.
     * @param parameterIndex The index to the attribute description.
     * @param inVal The Object to set.
     * @param dataType The data type.
     * @exception SQLException An error occured on a database operation.
     */
    public void setObject( PreparedStatement ps,int parameterIndex,Object inVal, int dataType,String tablename, String fieldname, String filter,List filterValues) throws SQLException
    {
        // The filter and filterValues arguments play no part here; this overload binds exactly
        // like the six-argument one.
        setObject(ps,parameterIndex,inVal,dataType,tablename,fieldname);
    }

    public void setObject( PreparedStatement ps,int parameterIndex,Object inVal, int dataType,String tablename, String fieldname) throws SQLException
    {
        boolean handled = false;
        // The superclass helper gets the first chance; when it reports the value as handled,
        // nothing below runs.
        if( ( handled = sharedSetObject( ps,parameterIndex,inVal,dataType,tablename,fieldname ) ) == true )
            return;

        // The cached column type for this table and field replaces the unknown marker, and may
        // itself be Integer.MAX_VALUE when no type is known.
        if (dataType == Integer.MAX_VALUE) {
            dataType = getCachedColumnType(ps,tablename,fieldname);
        }

        if(inVal==null)
            setNullValue(ps,parameterIndex,dataType,tablename,fieldname);
        else {
            // LOB types are tested by SQL type before any Java-class check, so a CLOB or BLOB
            // column goes to the LOB setters whatever the value's class. Further down, Byte is
            // bound through setInt and Character as a one-character string, both before the
            // general Number branch, so a Byte never reaches setNumericTypes.
            if (dataType == Types.CLOB) {
                setCLOB(ps,parameterIndex,inVal,tablename,fieldname);
            }
            else if (dataType == Types.BLOB) {
                setBLOB(ps,parameterIndex,inVal,tablename,fieldname);
            }
            else if (inVal instanceof java.util.Date)
                setDateTypes(ps,parameterIndex,inVal,dataType,tablename,fieldname);
            else if (inVal instanceof Byte)
                ps.setInt(parameterIndex, ((Byte)inVal).intValue());
            else if (inVal instanceof Character)
                ps.setString(parameterIndex, inVal.toString());
            else if (inVal instanceof Number)
                setNumericTypes(ps, parameterIndex, inVal, dataType,tablename,fieldname);
            else if (dataType == Integer.MAX_VALUE) {
                // Reached only for values that are neither dates nor numbers. With no known type
                // the driver picks the mapping from the Java class; otherwise the value is sent
                // with the explicit type.
                ps.setObject(parameterIndex,inVal);
            }
            else
                ps.setObject(parameterIndex, inVal, dataType);
        }
    }

    private final void setNullValue(PreparedStatement ps,int parameterIndex, int dataType,String tablename, String fieldname) throws SQLException
    {
        // setNull needs a concrete type. When neither the caller nor the cached metadata supplies
        // one, Types.OTHER is used.
        if (dataType != Integer.MAX_VALUE)
            ps.setNull(parameterIndex, dataType);
        else {
            int convColumnType = getCachedColumnType(ps,tablename,fieldname);
            if (convColumnType == Integer.MAX_VALUE) {
                ps.setNull(parameterIndex, Types.OTHER);
            }
            else {
                ps.setNull(parameterIndex, convColumnType);
            }
        }
    }

    private final void setDateTypes(PreparedStatement ps,int parameterIndex,Object inVal,int dataType,String tablename, String fieldname) throws SQLException
    {
        // With a known type the conversion rules of setDateByType apply. If that throws, the
        // cached column type is tried when it is known and differs. Otherwise the method calls
        // itself with the unknown marker, which takes the class-based path below, so the recursion
        // stops after one step.
        if (dataType != Integer.MAX_VALUE) {
            try {
                setDateByType(ps,parameterIndex,inVal,dataType);
            }
            catch (Exception ex) {
                int convColumnType = getCachedColumnType(ps,tablename,fieldname);
                if (convColumnType != Integer.MAX_VALUE && convColumnType != dataType) {
                    setDateByType(ps, parameterIndex, inVal, convColumnType);
                }
                else {
                    setDateTypes(ps,parameterIndex,inVal,Integer.MAX_VALUE,tablename,fieldname);
                }
            }
        }
        else {
            int convColumnType = getCachedColumnType(ps,tablename,fieldname);
            if (convColumnType == Integer.MAX_VALUE) {
                // The value's class picks the setter. The java.sql classes are checked before the
                // plain java.util.Date fallback, which is sent as a Timestamp of the same
                // milliseconds.
                try
                {
                    if (inVal instanceof java.sql.Date) {
                        ps.setDate(parameterIndex, (java.sql.Date)inVal);
                    }
                    else if (inVal instanceof java.sql.Timestamp) {
                        ps.setTimestamp(parameterIndex, (java.sql.Timestamp)inVal);
                    }
                    else if (inVal instanceof java.sql.Time) {
                        ps.setTime(parameterIndex, (java.sql.Time)inVal);
                    }
                    else {
                        ps.setTimestamp(parameterIndex, new java.sql.Timestamp(((java.util.Date)inVal).getTime()));
                    }
                }
                catch (Exception ex) {
                    // If the class-based setter throws, setDate, setTimestamp and setTime are
                    // tried in turn, each with a cast to its own class. A failed cast counts as a
                    // failure too, and JDOFatalException is thrown only when all three fail.
                    boolean sqlTryAndError = false;
                    try {
                        ps.setDate(parameterIndex, (java.sql.Date)inVal);
                    }
                    catch (Exception sex) {
                        sqlTryAndError = true;
                    }
                    if (sqlTryAndError) {
                        try {
                            ps.setTimestamp(parameterIndex, (java.sql.Timestamp)inVal);
                            sqlTryAndError = false;
                        } catch (Exception sex) {
                            sqlTryAndError = true;
                        }
                    }
                    if (sqlTryAndError) {
                        try {
                            ps.setTime(parameterIndex, (java.sql.Time) inVal);
                            sqlTryAndError = false;
                        } catch (Exception sex) {
                            sqlTryAndError = true;
                        }
                    }
                    if (sqlTryAndError)
                        throw new JDOFatalException("Can not store date/time value");
                }
            }
            else {
                setDateByType(ps, parameterIndex, inVal, convColumnType);
            }
        }
    }

    /**
     * Converts between the JDBC date classes through their millisecond values. Timestamp is tested
     * before java.util.Date because it is a subclass. For DATE a Timestamp or plain java.util.Date
     * becomes a java.sql.Date, while a Time is sent as a Timestamp. For TIMESTAMP and TIME every
     * value is sent as a Timestamp, so a Time of 3600000 ms bound to a TIME column arrives as the
     * Timestamp for that instant.
     */
    private void setDateByType(PreparedStatement ps,int parameterIndex,Object inVal,int dataType) throws SQLException
    {
        if (dataType == java.sql.Types.DATE) {
            if (inVal instanceof java.sql.Date) {
                ps.setDate(parameterIndex, (java.sql.Date)inVal);
            }
            else if (inVal instanceof java.sql.Timestamp) {
                inVal = new java.sql.Date(((java.sql.Timestamp)inVal).getTime());
                ps.setDate(parameterIndex, (java.sql.Date)inVal);
            }
            else if (inVal instanceof java.sql.Time) {
                inVal = new java.sql.Timestamp(((java.sql.Time)inVal).getTime());
                ps.setTimestamp(parameterIndex, (java.sql.Timestamp)inVal);
            }
            else if (inVal instanceof java.util.Date) {
                inVal = new java.sql.Date(((java.util.Date)inVal).getTime());
                ps.setDate(parameterIndex, (java.sql.Date)inVal);
            }
        }
        else if (dataType == java.sql.Types.TIMESTAMP) {
            if (inVal instanceof java.sql.Date) {
                inVal = new java.sql.Timestamp(((java.sql.Date)inVal).getTime());
                ps.setTimestamp(parameterIndex, (java.sql.Timestamp)inVal);
            }
            else if (inVal instanceof java.sql.Timestamp) {
                ps.setTimestamp(parameterIndex, (java.sql.Timestamp)inVal);
            }
            else if (inVal instanceof java.sql.Time) {
                inVal = new java.sql.Timestamp(((java.sql.Time)inVal).getTime());
                ps.setTimestamp(parameterIndex, (java.sql.Timestamp)inVal);
            }
            else if (inVal instanceof java.util.Date) {
                inVal = new java.sql.Timestamp(((java.util.Date)inVal).getTime());
                ps.setTimestamp(parameterIndex, (java.sql.Timestamp)inVal);
            }
        }
        else if (dataType == java.sql.Types.TIME) {
            if (inVal instanceof java.sql.Date) {
                inVal = new java.sql.Timestamp(((java.sql.Date)inVal).getTime());
                ps.setTimestamp(parameterIndex, (java.sql.Timestamp)inVal);
            }
            else if (inVal instanceof java.sql.Timestamp) {
                ps.setTimestamp(parameterIndex, (java.sql.Timestamp)inVal);
            }
            else if (inVal instanceof java.sql.Time) {
                inVal = new java.sql.Timestamp(((java.sql.Time)inVal).getTime());
                ps.setTimestamp(parameterIndex, (java.sql.Timestamp)inVal);
            }
            else if (inVal instanceof java.util.Date) {
                inVal = new java.sql.Timestamp(((java.util.Date)inVal).getTime());
                ps.setTimestamp(parameterIndex, (java.sql.Timestamp)inVal);
            }
        }
        else {
            // Any other SQL type is rejected here; setDateTypes catches this and retries with the
            // cached column type or the class-based path.
            throw new JDOFatalException("Can not store date/time value");
        }
    }

    /**
     * Sets a <code>CLOB</code> for a <code>PreparedStatement</code>.
     *
     * @param ps the <code>PreparedStatement</code> to add the <code>CLOB</code> to.
     * @param parameterIndex the index to the description of the attribute.
     * @param inVal the value to set.
     * @param tablename The table name.
     * @param fieldname The field name.
     * @exception SQLException An error occured on a database operation.
     */
    public void setCLOB(PreparedStatement ps, int parameterIndex, Object inVal, String tablename, String fieldname) throws SQLException
    {
        // The whole Reader is read into memory so that the exact length can be passed. For
        // example, a Reader over "abc" is sent with length 3. If an IOException occurs partway
        // through, it is rethrown as an SQLException and nothing is stored.
        if (inVal != null && inVal instanceof java.io.Reader) {
            Reader r = (Reader) inVal;
            StringBuffer sb = new StringBuffer();
            try {
                while (true) {
                    int c = r.read();
                    if (c == -1) {
                        break;
                    }
                    sb.append((char)c);
                }
            }
            catch (IOException ex) { throw new SQLException(ex.getMessage(), ex); }
            StringReader sr = new StringReader(sb.toString());
            ps.setCharacterStream(parameterIndex,sr,sb.length());
        }
        else {
            // Values that are not Readers, null included, go to the superclass setter unchanged.
            super.setCLOB(ps,parameterIndex,inVal,tablename,fieldname);
        }
    }

    public Object getObject(ResultSet rs, Class objectType, int col, int dataType, boolean useSQLDataTypes,String tablename, String fieldname,Statement stmt) throws SQLException
    {
        // With useSQLDataTypes set, the superclass result is returned as is, with no metadata
        // lookup and no date conversion.
        if (useSQLDataTypes) {
            return super.getObject(rs,objectType,col,dataType,useSQLDataTypes);
        }

        // Resolving the unknown marker needs column metadata from the statement, so stmt must then
        // be a PreparedStatement; any other Statement makes this cast throw ClassCastException.
        if (dataType == Integer.MAX_VALUE) {
            dataType = getCachedColumnType((PreparedStatement)stmt,tablename,fieldname);
        }

        Object retValue = super.getObject(rs,objectType,col,dataType,useSQLDataTypes);
        // begin patch for custom persistent java.sql.Date classes
        if (retValue != null && !objectType.isAssignableFrom(retValue.getClass()) && objectType.equals(java.sql.Date.class)) {
            // When a java.sql.Date is requested but the superclass returned another
            // java.util.Date, such as a Timestamp, a java.sql.Date with the same milliseconds is
            // built. Values of any other class pass through unchanged.
            if (retValue instanceof java.util.Date) return new java.sql.Date(((java.util.Date)retValue).getTime());
        }
        // end patch
        return retValue;
    }

    /**
     * Sets an Object which is a Number for a JDBC PreparedStatement.
     * @param ps The PreparedStatement.
     * @param parameterIndex The description of the attribute.
     * @param inVal The attribute value to store in the database.
     * @param sqlType The data type.
     * @exception SQLException An error occured on a database operation.
     * @tablename the tablename of this field.
     * @fieldname the name of this field.
     */
    private void setNumericTypes(PreparedStatement ps, int parameterIndex, Object inVal, int sqlType,String tablename,String fieldname) throws SQLException {
        try {
            // The lookup runs only when both names are given. A lookup failure is ignored, and the
            // type then stays Integer.MAX_VALUE.
            if (sqlType == Integer.MAX_VALUE && (tablename != null && fieldname != null)) {
                sqlType = getCachedColumnType(ps,tablename,fieldname);
            }
        }
        catch (Exception ex) {}

        boolean handled = false;
        // Boxed primitives are bound without consulting the SQL type. If that binding throws, the
        // type-dependent setter is tried once instead, and an exception from that retry escapes
        // unwrapped.
        try {
            if( ( handled = setSQLTypeInDependentNumericTypes( ps, parameterIndex,inVal ) ) == true )
                return;
        }
        catch (Exception ex) {
            setSQLTypeDependentNumericTypes( ps, parameterIndex,inVal,sqlType );
            handled = true;
        }

        try
        {
            // BigDecimal, BigInteger and other Number classes are not handled by the first step
            // and arrive here. A failure is rethrown as an SQLException whose message starts with
            // "Numeric Type Mapping failed".
            if (!handled) {
                setSQLTypeDependentNumericTypes( ps, parameterIndex,inVal,sqlType );
            }
            return;
        }
        catch( Exception ex )
        {
            StringBuffer buf = new StringBuffer();
            buf.append( "Numeric Type Mapping failed " );
            buf.append( ex.getMessage() );
            throw new SQLException( buf.toString() );
        }
    }

    private void setSQLTypeDependentNumericTypes(PreparedStatement ps, int parameterIndex,Object inVal,int sqlType) throws SQLException
    {
        // BigDecimal is bound with setBigDecimal whatever the SQL type.
        if (inVal instanceof BigDecimal)
            ps.setBigDecimal(parameterIndex, (BigDecimal)inVal);
        else if (inVal instanceof BigInteger)
        {
            // BigInteger is narrowed to the Java type matching the column. The integral
            // conversions keep only the low-order bits, so 300 bound to a TINYINT column is sent
            // as 44. DECIMAL, NUMERIC and an unknown type go through setBigInteger instead.
            if (sqlType == Types.FLOAT)
                ps.setFloat(parameterIndex, ((BigInteger)inVal).floatValue());
            else if (sqlType == Types.DOUBLE || sqlType == Types.REAL)
                ps.setDouble(parameterIndex, ((BigInteger)inVal).doubleValue());
            else if (sqlType == Types.TINYINT)
                ps.setByte(parameterIndex, ((BigInteger)inVal).byteValue());
            else if (sqlType == Types.SMALLINT)
                ps.setShort(parameterIndex, ((BigInteger)inVal).shortValue());
            else if (sqlType == Types.INTEGER)
                ps.setInt(parameterIndex, ((BigInteger)inVal).intValue());
            else if (sqlType == Types.BIGINT)
                ps.setLong(parameterIndex, ((BigInteger)inVal).longValue());
            else if (sqlType == Types.VARCHAR)
                ps.setString(parameterIndex, ((BigInteger)inVal).toString());
            else if (sqlType == Types.DECIMAL || sqlType == Types.NUMERIC)
                setBigInteger(ps, parameterIndex, (BigInteger)inVal);
            else if (sqlType != Integer.MAX_VALUE)
                ps.setObject(parameterIndex, inVal, sqlType);
            else
                setBigInteger(ps, parameterIndex, (BigInteger)inVal);
        }
        else if (inVal instanceof Number) {
            // Other numbers follow the same mapping, except that DECIMAL and NUMERIC columns are
            // bound with setDouble and an unknown type leaves the mapping to the driver.
            if (sqlType == Types.FLOAT)
                ps.setFloat(parameterIndex, ((Number)inVal).floatValue());
            else if (sqlType == Types.DOUBLE ||sqlType == Types.DECIMAL || sqlType == Types.REAL || sqlType == Types.NUMERIC)
                ps.setDouble(parameterIndex, ((Number)inVal).doubleValue());
            else if (sqlType == Types.TINYINT)
                ps.setByte(parameterIndex, ((Number)inVal).byteValue());
            else if (sqlType == Types.SMALLINT)
                ps.setShort(parameterIndex, ((Number)inVal).shortValue());
            else if (sqlType == Types.INTEGER)
                ps.setInt(parameterIndex, ((Number)inVal).intValue());
            else if (sqlType == Types.BIGINT)
                ps.setLong(parameterIndex, ((Number)inVal).longValue());
            else if (sqlType != Integer.MAX_VALUE)
                ps.setObject(parameterIndex, inVal, sqlType);
            else
                ps.setObject(parameterIndex, inVal);
        }
    }

    /**
     * Binds the six boxed primitive classes with matching setters and returns true; for any other
     * value it binds nothing and returns false.
     */
    private boolean setSQLTypeInDependentNumericTypes(PreparedStatement ps, int parameterIndex, Object inVal) throws SQLException
    {
        boolean handled = false;
        if (inVal instanceof Byte)
        {
            ps.setByte(parameterIndex, (Byte)inVal);
            handled = true;
        }
        else if (inVal instanceof Short)
        {
            ps.setShort(parameterIndex, (Short)inVal);
            handled = true;
        }
        else if (inVal instanceof Integer)
        {
            ps.setInt(parameterIndex, (Integer)inVal);
            handled = true;
        }
        else if (inVal instanceof Long)
        {
            ps.setLong(parameterIndex, (Long)inVal);
            handled = true;
        }
        else if (inVal instanceof Float)
        {
            // Float is widened to double, so 0.1f arrives as 0.10000000149011612.
            ps.setDouble(parameterIndex, new Double(((Float)inVal).floatValue()));
            handled = true;
        }
        else if (inVal instanceof Double)
        {
            ps.setDouble(parameterIndex, (Double)inVal);
            handled = true;
        }
        return handled;
    }
}
