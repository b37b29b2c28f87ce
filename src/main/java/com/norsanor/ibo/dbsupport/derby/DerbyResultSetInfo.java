/*
 * Moves column values between Java objects and Derby JDBC statements, on top of the inherited
 * result-set logic. Integer.MAX_VALUE marks an unknown SQL type throughout; when it appears, the
 * column type is looked up through getCachedColumnType, with the table name uppercased first.
 * Reads send CLOB and BLOB columns to their own readers, then convert the value among java.sql
 * Date, Time and Timestamp to match the requested class. Writes choose a setter by SQL type and
 * value class, and date/time values go through a chain of fallbacks that retries with the
 * looked-up column type.
 */
package com.norsanor.ibo.dbsupport.derby;

import com.norsanor.ibo.jdbc.database.AbstractResultSetInfo;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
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

public class DerbyResultSetInfo extends AbstractResultSetInfo {
    /**
     * Turns on the metadata lookup of a column's type whenever a caller passes Integer.MAX_VALUE.
     */
    private static final boolean USE_REAL_METADATA = true;
    private static final boolean DEBUG = false;
    private final int SCROLL_TYPE = ResultSet.TYPE_SCROLL_INSENSITIVE;
    private final String RESULTSET_INFO = "MySQLResultSetInfo";
    private final boolean ACCEPT_LOB = true;
    private final boolean EXTENDED_COLUMN_NAME = true;

    /**
     * Reads one column by field name. Exchange operations go straight to the inherited reader,
     * with no type lookup and no date/time conversion.
     */
    public Object getObject(ResultSet rs, Class returnType, String tableName, String fieldName, int sqlType, boolean isExchangeOp) throws SQLException{
        if(isExchangeOp)
        {
            Object retValue;
            retValue = super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);
            return retValue;
        }
        if(sqlType==Integer.MAX_VALUE) {
            if(USE_REAL_METADATA)
            {
                // Derby stores unquoted identifiers in uppercase, so the table name is uppercased
                // before the type lookup; a null table name is left as is.
                if(tableName!=null)
                    tableName = tableName.toUpperCase();
                sqlType = getCachedColumnType(rs,tableName,fieldName);
            }
        }

        // LOB columns skip the inherited reader and also skip the date/time conversion below.
        if(sqlType==Types.CLOB) return getCLOB(rs,returnType,fieldName); 
        if(sqlType==Types.BLOB) return getBLOB(rs,returnType,fieldName);
        Object retValue = super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);
        // Without this return, a SQL NULL read for a date/time return type would fail every
        // instanceof test and reach the throw.
        if(retValue == null) return null;

        // The conversion keeps the millisecond count: a Timestamp whose getTime() is 5000 becomes
        // java.sql.Date(5000), so the time of day survives inside the Date. Any other value for a
        // Date return type raises JDOFatalUserException naming the field.
        if (returnType == Date.class && !(retValue instanceof Date))
        {
            if (retValue instanceof Timestamp)
            {
                Timestamp ts = (Timestamp)retValue;
                retValue = new Date(ts.getTime());
            }
            /*
             * support for default time
             */
            else if(retValue instanceof Time)
            {
                Time t = (Time)retValue;
                retValue = new Date(t.getTime());
            }
            else
            {
                throw new JDOFatalUserException("Can't read date/time field: " +
                        fieldName);
            }
        }
        else if (returnType == Timestamp.class && !(retValue instanceof Timestamp))
        {
            // A java.util.Date of any kind is rebuilt as a Timestamp from its milliseconds; a
            // value of any other class, such as a String, is rejected.
            if (retValue instanceof java.util.Date)
            {
                java.util.Date d = (java.util.Date)retValue;
                retValue = new Timestamp(d.getTime());
            }
            /*
             * support for default time
             */  
            else if(retValue instanceof Date)
            {
                Date d = (Date)retValue;
                retValue = new Timestamp(d.getTime());
            }
            else
            {
                throw new JDOFatalUserException("Can't read date/time field: " +
                        fieldName);
            }            
        }
        else if (returnType == Time.class && !(retValue instanceof Time))
        {
            // As with Timestamp, the value is rebuilt from its milliseconds, so a Timestamp read
            // as a Time still carries its date part in that count.
            if (retValue instanceof java.util.Date)
            {
                java.util.Date d = (java.util.Date)retValue;
                retValue = new Time(d.getTime());
            }
            /*
             * support for default time
             */
            else if(retValue instanceof Date)
            {
                Date d = (Date)retValue;
                retValue = new Time(d.getTime());
            }
            else
            {
                throw new JDOFatalUserException("Can't read date/time field: " +
                        fieldName);
            }              
        }
        return retValue;
    }

    /**
     * Writes one parameter. If sharedSetObject returns true, the work is done there and nothing
     * more happens here; otherwise an unknown type is resolved from metadata before a setter is
     * chosen.
     */
    public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName) throws SQLException{
        boolean flag = sharedSetObject(stmt,index,value,sqlType,tableName,fieldName);
        if(flag) return;
        if(sqlType==Integer.MAX_VALUE) {
            if(USE_REAL_METADATA)
            {
                if(tableName!=null)
                    tableName = tableName.toUpperCase();
                sqlType = getCachedColumnType(stmt,tableName,fieldName);
            }
        }
        // A null still needs a type. An unknown type or OTHER goes through setNullValue, which
        // falls back to Types.OTHER if the lookup also fails; a known type goes to setNull
        // unchanged.
        if(value==null) 
        {
            if(sqlType==Integer.MAX_VALUE || sqlType==Types.OTHER)
            {
                setNullValue(stmt,index,sqlType,tableName,fieldName);
            }
            else
            {
                stmt.setNull(index,sqlType);
            }
            return;
        }
        // The order matters: LOB types are decided by SQL type before the value's class is
        // checked, so a Reader bound to a CLOB column reaches setCLOB. Float is widened to double,
        // and a Character is sent as a one-character string. setObject is called without a type
        // only when the type is still unknown after the lookup.
        if(sqlType==Types.CLOB)           setCLOB(stmt,index,value,tableName,fieldName); 
        else if(sqlType==Types.BLOB)      setBLOB(stmt,index,value,tableName,fieldName);
        else if(value instanceof java.util.Date) setDateTypes(stmt,index,value,sqlType,tableName,fieldName);
        else if(value instanceof Character)      stmt.setString(index,value.toString());
        /* Extra checking for BigDecimal rather than BigInteger */
        else if(value instanceof BigDecimal)     stmt.setBigDecimal(index,(BigDecimal)value);
        else if(value instanceof BigInteger)     setBigInteger(stmt,index,(BigInteger)value);
        /* Extra checking for Float rather than Double */
        else if(value instanceof Float)          stmt.setDouble(index,((Float)value).doubleValue());
        else if(value instanceof Double)         stmt.setDouble(index,((Double)value).doubleValue());
        else if(sqlType==Integer.MAX_VALUE)      stmt.setObject(index,value);
        else                                     stmt.setObject(index,value,sqlType);
    } 

    /**
     * Binds a java.util.Date for a given SQL type. With a known type it converts to that type; if
     * that throws, it retries once with the metadata type when that type is known and different,
     * or else recurses with Integer.MAX_VALUE into the unknown-type path. That path never
     * recurses, so the depth stays at one.
     */
    private final void setDateTypes(PreparedStatement stmt,int index,Object value,int sqlType,String table,String field) throws SQLException
    {
        if(sqlType!=Integer.MAX_VALUE)
        {
            try{ 
                setDateTypeWithStatementType(stmt,index,value,sqlType);
            }catch(Exception ex)
            {
                int convColumnType = getCachedColumnType(stmt,table,field);
                if(convColumnType != Integer.MAX_VALUE && convColumnType != sqlType)
                {
                    setDateTypeWithStatementType(stmt,index,value,convColumnType);
                }
                else
                {
                    setDateTypes(stmt,index,value,Integer.MAX_VALUE,table,field);
                }
            }
        }
        else
        {
            // With no type from the caller, the metadata type decides. Only when that is unknown
            // too does the value's own class pick the setter, and a plain java.util.Date is sent
            // as a Timestamp so its time of day is kept.
            int convColumnType = getCachedColumnType(stmt,table,field);
            if(convColumnType == Integer.MAX_VALUE)
            {
                try{ 
                    if(value instanceof java.sql.Date)
                        stmt.setDate(index,(java.sql.Date)value);
                    else if(value instanceof java.sql.Timestamp)
                        stmt.setTimestamp(index,(java.sql.Timestamp)value);
                    else if(value instanceof java.sql.Time)
                        stmt.setTime(index,(java.sql.Time)value);
                    else
                        stmt.setTimestamp(index,new java.sql.Timestamp(((java.util.Date)value).getTime()));
                }catch(Exception ex)
                {
                    // If the setter chosen by class throws, each setter is tried in turn. A cast
                    // to the wrong class throws and moves on to the next, and JDOFatalException is
                    // raised only when all three fail.
                    boolean sqlTryAndError = false;
                    try{ stmt.setDate(index,(java.sql.Date)value); }catch(Exception sex){ sqlTryAndError = true; }
                    if(sqlTryAndError)
                    {
                        try{ stmt.setTimestamp(index,(java.sql.Timestamp)value); sqlTryAndError = false; }catch(Exception sex){ sqlTryAndError = true; }
                    }
                    if(sqlTryAndError)
                    {
                        try{ stmt.setTime(index,(java.sql.Time)value); sqlTryAndError = false; }catch(Exception sex){ sqlTryAndError = true; }
                    }
                    if(sqlTryAndError)
                        throw new JDOFatalException("Can not store date/time value");                    
                }
            }
            else
                setDateTypeWithStatementType(stmt,index,value,convColumnType);
        }
    }

    /**
     * Converts the value to the JDBC class for the type through getTime(), so a Time with
     * getTime() 3600000 bound as TIMESTAMP becomes Timestamp(3600000). Only DATE, TIMESTAMP and
     * TIME are accepted; any other type throws JDOFatalException, which setDateTypes catches to
     * start its fallback.
     */
    private void setDateTypeWithStatementType(PreparedStatement stmt,int index,Object value,int type) throws SQLException
    {
        if(type==Types.DATE)
        {
            if(value instanceof java.sql.Date)
                stmt.setDate(index,(java.sql.Date)value);
            else if(value instanceof java.sql.Timestamp)
            {
                java.sql.Date dtValue = new java.sql.Date(((java.sql.Timestamp)value).getTime());
                value = dtValue;
                stmt.setDate(index,dtValue);
            }
            else if(value instanceof java.sql.Time)
            {
                java.sql.Date dtValue = new java.sql.Date(((java.sql.Time)value).getTime());
                value = dtValue;
                stmt.setDate(index,dtValue);
            }  
            else if(value instanceof java.util.Date)
            {
                java.sql.Date dtValue = new java.sql.Date(((java.util.Date)value).getTime());
                value = dtValue;
                stmt.setDate(index,dtValue);
            } 
        }
        else if(type==Types.TIMESTAMP)
        {
            if(value instanceof java.sql.Date)
            {
                java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.sql.Date)value).getTime());
                value = dtValue;
                stmt.setTimestamp(index,dtValue);
            }
            else if(value instanceof java.sql.Timestamp)
                stmt.setTimestamp(index,(java.sql.Timestamp)value);
            else if(value instanceof java.sql.Time)
            {
                java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.sql.Time)value).getTime());
                value = dtValue;
                stmt.setTimestamp(index,dtValue);
            }  
            else if(value instanceof java.util.Date)
            {
                java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.util.Date)value).getTime());
                value = dtValue;
                stmt.setTimestamp(index,dtValue);
            }              
        }
        else if(type==Types.TIME)
        {
            if(value instanceof java.sql.Date)
            {
                java.sql.Time dtValue = new java.sql.Time(((java.sql.Date)value).getTime());
                value = dtValue;
                stmt.setTime(index,dtValue);
            }
            else if(value instanceof java.sql.Timestamp)
            {
                java.sql.Time dtValue = new java.sql.Time(((java.sql.Timestamp)value).getTime());
                value = dtValue;
                stmt.setTime(index,dtValue);
            }
            else if(value instanceof java.sql.Time)
                stmt.setTime(index,(java.sql.Time)value);
            else if(value instanceof java.util.Date)
            {
                java.sql.Time dtValue = new java.sql.Time(((java.util.Date)value).getTime());
                value = dtValue;
                stmt.setTime(index,dtValue);
            }              
        }
        else
        {
            throw new JDOFatalException("Can not store date/time value");
        }
    }

    /**
     * Picks a type for setNull. A known type is used directly; an unknown one is looked up, and
     * Types.OTHER is used if the lookup also returns Integer.MAX_VALUE.
     */
    private final void setNullValue(PreparedStatement stmt,int index,int sqlType,String table,String field) throws SQLException
    {
        if(sqlType!=Integer.MAX_VALUE)
        {
            stmt.setNull(index,sqlType);
        }
        else
        {
            int convColumnType = getCachedColumnType(stmt,table,field);
            if(convColumnType == Integer.MAX_VALUE)
                stmt.setNull(index,Types.OTHER);
            else
                stmt.setNull(index,convColumnType);
        }
    }

    public int getResultSetScrollType()  throws SQLException{
        return SCROLL_TYPE;
    }

    /**
     * Always true, so LOB fields are accepted in inserts.
     */
    public boolean insertAcceptLOBFields(){
        return ACCEPT_LOB;
    }

    public boolean supportsExtendedColumnName() { return EXTENDED_COLUMN_NAME; }

    public int getRowCount(ResultSet rs) throws SQLException {
        return super.getRowCount(rs);
    }

    /**
     * The variant with a filter string and values passes through unchanged to the inherited
     * implementation.
     */
    public void setObject(PreparedStatement stmt,int index,Object value,int sqlType,String tableName,String fieldName,String filterString,List filterValues) throws SQLException{
        super.setObject(stmt,index,value,sqlType,tableName,fieldName,filterString,filterValues);
    }

    /**
     * Reads by column index, with the same flow as the name-based getObject. Whenever sqlType is
     * Integer.MAX_VALUE, stmt is cast to PreparedStatement before the lookup, so it must be one
     * (or null) or the cast throws ClassCastException.
     */
    public Object getObject(ResultSet rs,Class returnType,int column,int sqlType,boolean isExchangeOp,String tableName,String fieldName,Statement stmt) throws SQLException{
        if(isExchangeOp)
        {
            Object retValue;
            retValue = super.getObject(rs, returnType, column, sqlType, isExchangeOp);
            return retValue;
        } 
        if(sqlType==Integer.MAX_VALUE) {
            if(USE_REAL_METADATA)
            {
                if(tableName!=null)
                    tableName = tableName.toUpperCase();
                sqlType = getCachedColumnType((PreparedStatement)stmt,tableName,fieldName);
            }
        }
        if(sqlType==Types.CLOB) return getCLOB(rs,returnType,column); 
        else if(sqlType==Types.BLOB) return getBLOB(rs,returnType,column);
        Object retValue = super.getObject(rs, returnType, column, sqlType, isExchangeOp);

        // The conversion below matches the name-based reader, but its errors report the column
        // index instead of a field name.
        if(retValue == null) return null;

        if  (returnType == Date.class && !(retValue instanceof Date))
        {
            if (retValue instanceof Timestamp)
            {
                Timestamp ts = (Timestamp)retValue;
                retValue = new Date(ts.getTime());
            }
            else if(retValue instanceof Time)
            {
                Time t = (Time)retValue;
                retValue = new Date(t.getTime());
            }
            else
            {
                throw new JDOFatalUserException("Can't read date/time field at column: " +
                        column);
            }
        }
        else if  (returnType == Timestamp.class && !(retValue instanceof Timestamp))
        {
            if (retValue instanceof java.util.Date)
            {
                java.util.Date d = (java.util.Date)retValue;
                retValue = new Timestamp(d.getTime());
            }
            /*
             * support for default time
             */             
            else if(retValue instanceof Date)
            {
                Date d = (Date)retValue;
                retValue = new Timestamp(d.getTime());
            }
            else
            {
                throw new JDOFatalUserException("Can't read date/time field at column: " +
                        column);
            }              
        }
        else if  (returnType == Time.class && !(retValue instanceof Time))
        {
            if (retValue instanceof java.util.Date)
            {
                java.util.Date d = (java.util.Date)retValue;
                retValue = new Time(d.getTime());
            }
            /*
             * support for default time
             */
            else if(retValue instanceof Date)
            {
                Date d = (Date)retValue;
                retValue = new Time(d.getTime());
            }
            else
            {
                throw new JDOFatalUserException("Can't read date/time field at column: " +
                        column);
            }              
        }
        return retValue;
    }

    /**
     * Returns the unknown marker at once when either name is null, without consulting the
     * inherited cache.
     */
    public int getCachedColumnType(PreparedStatement stmt,String tableName,String fieldName) throws SQLException{
        if(tableName==null || fieldName==null)
        {
            return Integer.MAX_VALUE;
        }
        return super.getCachedColumnType(stmt,tableName,fieldName);
    }

    /**
     * A Reader value is read fully into memory and bound again as a StringReader, so the length
     * passed to setCharacterStream is the exact character count. Null and non-Reader values go to
     * the inherited setCLOB.
     */
    public void setCLOB(PreparedStatement stmt,int index,Object value,String tableName,String fieldName) throws SQLException{
        if(value == null || (!(value instanceof Reader))){
            super.setCLOB(stmt,index,value,tableName,fieldName);
            return;
        }
        try{
            Reader r = (Reader)value;
            StringBuffer sb = new StringBuffer();
            char[] temp = new char[1024];
            int charsRead;
            // read returns -1 at the end of the stream, which ends the loop. Chunks can be shorter
            // than 1024, so 2500 characters may arrive as 1024, 1024 and 452.
            while((charsRead=r.read(temp))>0)
            {
                sb.append(temp,0,charsRead);
            }
            StringReader sr = new StringReader(sb.toString());
            stmt.setCharacterStream(index,sr,sb.length());
        }catch(IOException e)
        {
            // An IOException while reading becomes an SQLException that keeps only its message.
            throw new java.sql.SQLException("Reader not set: " + e.getMessage());
        }
    }
}
