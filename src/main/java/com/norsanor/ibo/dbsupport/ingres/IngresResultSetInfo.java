/*
 * Maps JDBC column values to requested Java types and binds Java values to prepared-statement
 * parameters, adding column-type rules on top of AbstractResultSetInfo. Both directions treat
 * Integer.MAX_VALUE as an unknown SQL type and resolve it through the superclass's column-type
 * cache, looking up lowercased table and field names. Reads send CLOB/LONGVARCHAR and
 * BLOB/LONGVARBINARY columns to the LOB helpers and decode CHAR-backed Booleans from y/n. All
 * other reads go to the superclass, and the result is then converted between java.sql Date, Time
 * and Timestamp by its millisecond value. Writes first offer the value to the superclass's
 * sharedSetObject, then bind nulls, LOBs, dates (through setDateTypes and setDateWithType, which
 * retry with the cached type), numbers, characters and y/n Booleans. Most LOB paths buffer the
 * whole value in memory, and the class holds only constant flags, no mutable state.
 */
package com.norsanor.ibo.dbsupport.ingres;

import com.norsanor.ibo.jdbc.database.AbstractResultSetInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Clob;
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

public class IngresResultSetInfo extends AbstractResultSetInfo {
    
    private static final boolean USE_REAL_METADATA = true;
    
    private static final boolean DEBUG = false;
    
    /**
     * Returned unchanged by getResultSetScrollType, so this class always reports
     * scroll-insensitive result sets.
     */
    private final int SCROLL_TYPE=ResultSet.TYPE_SCROLL_INSENSITIVE;
    
    private final String RESULTSET_INFO = "MySQLResultSetInfo";
    
    /**
     * Reported as-is by insertAcceptLOBFields, and EXTENDED_COLUMN_NAME below by
     * supportsExtendedColumnName; both are fixed at true.
     */
    private final boolean ACCEPT_LOB = true;
    
    private final boolean EXTENDED_COLUMN_NAME = true;
    
    /**
     * Reads one column by name. Exchange operations skip every rule here and go straight to the
     * superclass. Otherwise an sqlType of Integer.MAX_VALUE is replaced by the cached column type,
     * found under lowercased table and field names, so a cache entry must be keyed in lower case
     * to match.
     */
    public Object getObject(java.sql.ResultSet rs, Class returnType, String tableName, String fieldName, int sqlType,boolean isExchangeOp) throws SQLException {
        
        if (isExchangeOp) {
            return super.getObject(rs,returnType,tableName,fieldName,sqlType,isExchangeOp);
        }
        
        if (sqlType == Integer.MAX_VALUE) {
            if (tableName != null) {
                tableName = tableName.toLowerCase();
            }
            if (fieldName != null) {
                fieldName = fieldName.toLowerCase();
            }
            sqlType = getCachedColumnType(rs, tableName, fieldName);
        }
        
        // The LOB branches here call the name-based getCLOB and getBLOB overloads, not the
        // column-index versions defined further down in this class.
        if (sqlType == Types.CLOB || sqlType == Types.LONGVARCHAR) {
            return getCLOB(rs, returnType, fieldName);
        } else if (sqlType == Types.BLOB || sqlType == Types.LONGVARBINARY) {
            return getBLOB(rs, returnType, fieldName);
        } else if (sqlType == Types.CHAR && returnType == Boolean.class) {
            String val = rs.getString(fieldName);
            if (val == null) {
                return null;
            }
            return "y".equals(val.trim())? Boolean.TRUE:Boolean.FALSE;
        } else {
            // A null from the superclass is returned unchanged, so the date conversions below only
            // ever see real values.
            Object retValue= super.getObject(rs,returnType,tableName,fieldName,sqlType,isExchangeOp);
            if (retValue == null) {
                return retValue;
            }
            // Date.class here is java.sql.Date because of the imports. The driver may hand back
            // another date/time class, so the value is rebuilt from getTime(); for example, a
            // Timestamp at 1000 ms becomes a java.sql.Date at 1000 ms. A value that is not a
            // date/time at all raises JDOFatalUserException naming the field.
            if (returnType == Date.class && !(retValue instanceof java.sql.Date)) {
                if (retValue instanceof java.sql.Timestamp) {
                    java.sql.Timestamp ts = (java.sql.Timestamp)retValue;
                    retValue = new java.sql.Date(ts.getTime());
                } else if (retValue instanceof java.sql.Time) {
                    java.sql.Time t = (java.sql.Time)retValue;
                    retValue = new java.sql.Date(t.getTime());
                } else {
                    throw new JDOFatalUserException("Can't read date/time field: "+fieldName);
                }
            } else if (returnType == Timestamp.class && !(retValue instanceof java.sql.Timestamp)) {
                // Any java.util.Date, including the java.sql subclasses, is rebuilt from its
                // millisecond value; for example, a java.util.Date at 1500 ms becomes a Timestamp
                // at 1500 ms.
                if (retValue instanceof java.util.Date) {
                    java.util.Date d = (java.util.Date)retValue;
                    retValue = new java.sql.Timestamp(d.getTime());
                } else if (retValue instanceof java.sql.Date) {
                    java.sql.Date d = (java.sql.Date)retValue;
                    retValue = new java.sql.Timestamp(d.getTime());
                } else {
                    throw new JDOFatalUserException("Can't read date/time field: "+fieldName);
                }
            } else if (returnType == Time.class && !(retValue instanceof java.sql.Time)) {
                if (retValue instanceof java.util.Date) {
                    java.util.Date d = (java.util.Date)retValue;
                    retValue = new java.sql.Time(d.getTime());
                } else if (retValue instanceof java.sql.Date) {
                    java.sql.Date d = (java.sql.Date)retValue;
                    retValue = new java.sql.Time(d.getTime());
                } else {
                    throw new JDOFatalUserException("Can't read date/time field: "+fieldName);
                }
            }
            return retValue;
        }
        
    }
    
    /**
     * Binds one parameter. The superclass's sharedSetObject gets the first chance, and only when
     * it returns false do the type lookup and class-based binding below run. An unknown type is
     * resolved as in getObject, but through this class's null-guarded getCachedColumnType.
     */
    public void setObject(java.sql.PreparedStatement stmt, int index, Object value, int sqlType, String tableName,String fieldName) throws SQLException {
        
        boolean handled = sharedSetObject(stmt,index,value,sqlType,tableName,fieldName);
        
        if (handled) {
            return;
        }
        
        if (sqlType == Integer.MAX_VALUE) {
            if (tableName != null) {
                tableName = tableName.toLowerCase();
            }
            if (fieldName != null) {
                fieldName = fieldName.toLowerCase();
            }
            sqlType = getCachedColumnType(stmt, tableName, fieldName);
        }
        
        // Nulls are bound by column type. LOB columns use setObject(index, null), a type that is
        // still unknown or is OTHER goes through setNullValue, and any other known type uses
        // setNull with that type.
        if (value == null) {
            if (sqlType == Types.CLOB || sqlType == Types.LONGVARCHAR) {
                stmt.setObject(index,null);
            } else if (sqlType == Types.BLOB || sqlType == Types.LONGVARBINARY) {
                stmt.setObject(index,null);
            } else if (sqlType == Integer.MAX_VALUE || sqlType == Types.OTHER) {
                setNullValue(stmt, index, sqlType, tableName, fieldName);
            } else {
                stmt.setNull(index, sqlType);
            }
        } else {
            // LOB column types are checked before the value's class, so a String bound to a CLOB
            // column goes through setCLOB and never reaches the branches below.
            if (sqlType == Types.CLOB || sqlType == Types.LONGVARCHAR) {
                setCLOB(stmt, index, value, tableName, fieldName);
            } else if (sqlType == Types.BLOB || sqlType == Types.LONGVARBINARY) {
                setBLOB(stmt, index, value, tableName, fieldName);
            } else 
            
            if (value instanceof java.util.Date) {//java.sql.Date, java.sql.Time, java.sql.Timestamp
                setDateTypes(stmt,index,value,sqlType,tableName,fieldName);
            } else if (value instanceof Character) {
                stmt.setString(index, value.toString()); 
            } else if (value instanceof BigDecimal) {
                if (sqlType == Types.DOUBLE || sqlType == Types.DECIMAL || sqlType == Types.FLOAT || sqlType == Types.REAL || sqlType == Types.NUMERIC) {
                    stmt.setBigDecimal(index, ((BigDecimal) value));
                } else {
                    stmt.setString(index, String.valueOf(value));
                }
            } else if (value instanceof BigInteger) {
                // Integer and exact numeric types go through setBigInteger. Other types get the
                // decimal text; for example, 2^70 is sent as "1180591620717411303424".
                if (sqlType == Types.INTEGER || sqlType == Types.BIGINT || sqlType == Types.NUMERIC || sqlType == Types.DECIMAL) {
                    setBigInteger(stmt, index, (BigInteger)value);
                } else {
                    stmt.setString(index, String.valueOf(value));
                }
            } else if (value instanceof Float) {
                if (sqlType == Types.DOUBLE || sqlType == Types.DECIMAL || sqlType == Types.FLOAT || sqlType == Types.REAL || sqlType == Types.NUMERIC) {
                    stmt.setDouble(index, ((Float)value).doubleValue());
                } else {
                    BigDecimal bd = new BigDecimal(((Float)value).doubleValue());
                    stmt.setString(index,bd.toString());
                }
            } else if (value instanceof Double) {
                if (sqlType == Types.DOUBLE || sqlType == Types.DECIMAL || sqlType == Types.FLOAT || sqlType == Types.REAL || sqlType == Types.NUMERIC) {
                    stmt.setDouble(index, ((Double)value).doubleValue());
                } else {
                    BigDecimal bd = new BigDecimal(((Double)value).doubleValue());
                    stmt.setString(index,bd.toString());
                }
            } else if (value instanceof Boolean && sqlType == Types.CHAR) {
                boolean val = ((Boolean)value).booleanValue();
                stmt.setString(index, val?"y":"n");
            } else {
                // With no known type the driver chooses the mapping from the value's class;
                // otherwise the resolved type is passed along explicitly.
                if (sqlType == Integer.MAX_VALUE) {
                    stmt.setObject(index, value);
                } else {
                    stmt.setObject(index, value,sqlType);
                }
            }
            
        }
    }    
    
    /**
     * Binds a java.util.Date, trying the declared type first. If setDateWithType throws, the
     * cached column type is consulted. A different known type is tried once, and its exceptions
     * propagate. An unknown type, or one equal to the failed type, leads to a single recursive
     * call with Integer.MAX_VALUE; that branch does not recurse again.
     */
    private final void setDateTypes(java.sql.PreparedStatement stmt, int index, Object value,int sqlType, String table, String field) throws java.sql.SQLException {
        if (sqlType != Integer.MAX_VALUE) {
            try {
                setDateWithType(stmt,index,value,sqlType);
            } catch (Exception ex) {
                int convColumnType = getCachedColumnType(stmt, table, field);
                if (convColumnType == Integer.MAX_VALUE || convColumnType == sqlType) {
                    setDateTypes(stmt, index, value, Integer.MAX_VALUE, table, field);
                } else {
                    setDateWithType(stmt, index, value, convColumnType);
                }
            }
        } else {
            // With no declared type, a cached column type is used when one is known. Otherwise the
            // value's own class picks setDate, setTimestamp or setTime, and a plain java.util.Date
            // is sent as a Timestamp with the same milliseconds.
            int convColumnType = getCachedColumnType(stmt, table, field);
            if (convColumnType == Integer.MAX_VALUE) {
                try {
                    if (value instanceof java.sql.Date) {
                        stmt.setDate(index,(java.sql.Date)value);
                    } else if (value instanceof java.sql.Timestamp) {
                        stmt.setTimestamp(index,(java.sql.Timestamp)value);
                    } else if (value instanceof java.sql.Time) {
                        stmt.setTime(index,(java.sql.Time)value);
                    } else {
                        stmt.setTimestamp(index,new java.sql.Timestamp(((java.util.Date)value).getTime()));
                    }
                } catch (Exception ex) {
                    
                    // If that binding throws, setDate, setTimestamp and setTime are tried in that
                    // order, each with a direct cast. A ClassCastException or driver error moves
                    // on to the next setter, and the first one that succeeds ends the chain. If
                    // all three fail, a JDOFatalException is thrown.
                    boolean sqlTryAndError = false;
                    try {
                        stmt.setDate(index,(java.sql.Date)value);
                    } catch (Exception sex) {
                        sqlTryAndError = true;
                    }
                    
                    if (sqlTryAndError) {
                        try {
                            stmt.setTimestamp(index,(java.sql.Timestamp)value);
                            sqlTryAndError = false;
                        } catch (Exception sex) {
                            sqlTryAndError = true;
                        }
                    }
                    
                    if (sqlTryAndError) {
                        try {
                            stmt.setTime(index,(java.sql.Time)value);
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
                setDateWithType(stmt,index,value,convColumnType);
            }
        }
    }
    
    /**
     * Converts the value to the java.sql class that matches the target type (DATE, TIMESTAMP or
     * TIME), keeping its millisecond value, and binds it with the matching setter; for example, a
     * Timestamp bound as TIME becomes a java.sql.Time with the same getTime(). Any other target
     * type throws JDOFatalException, which setDateTypes catches as a failed first attempt.
     */
    private void setDateWithType(java.sql.PreparedStatement stmt, int index, Object value, int type) throws java.sql.SQLException {
        if (type == Types.DATE) {
            if (value instanceof java.sql.Date) {
                stmt.setDate(index,(java.sql.Date)value);
            } else if (value instanceof java.sql.Timestamp) {
                java.sql.Date dtValue = new java.sql.Date(((java.sql.Timestamp)value).getTime());
                value = dtValue;
                stmt.setDate(index,dtValue);
            } else if (value instanceof java.sql.Time) {
                java.sql.Date dtValue = new java.sql.Date(((java.sql.Time)value).getTime());
                value = dtValue;
                stmt.setDate(index,dtValue);
            } else if (value instanceof java.util.Date) {
                java.sql.Date dtValue = new java.sql.Date(((java.util.Date)value).getTime());
                value = dtValue;
                stmt.setDate(index,dtValue);
            }
        } else if (type == Types.TIMESTAMP) {
            if (value instanceof java.sql.Date) {
                java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.sql.Date)value).getTime());
                value = dtValue;
                stmt.setTimestamp(index,dtValue);
            } else if (value instanceof java.sql.Timestamp) {
                stmt.setTimestamp(index,(java.sql.Timestamp)value);
            } else if (value instanceof java.sql.Time) {
                java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.sql.Time)value).getTime());
                value = dtValue;
                stmt.setTimestamp(index,dtValue);
            } else if (value instanceof java.util.Date) {
                java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.util.Date)value).getTime());
                value = dtValue;
                stmt.setTimestamp(index,dtValue);
            }
        } else if (type == Types.TIME) {
            if (value instanceof java.sql.Date) {
                java.sql.Time dtValue = new java.sql.Time(((java.sql.Date)value).getTime());
                value = dtValue;
                stmt.setTime(index,dtValue);
            } else if (value instanceof java.sql.Timestamp) {
                java.sql.Time dtValue = new java.sql.Time(((java.sql.Timestamp)value).getTime());
                value = dtValue;
                stmt.setTime(index,dtValue);
            } else if (value instanceof java.sql.Time) {
                stmt.setTime(index,(java.sql.Time)value);
            } else if (value instanceof java.util.Date) {
                java.sql.Time dtValue = new java.sql.Time(((java.util.Date)value).getTime());
                value = dtValue;
                stmt.setTime(index,dtValue);
            }
        } else {
            throw new JDOFatalException("Can not store date/time value");
        }
    }
       
    /**
     * Nulls a parameter whose type may be unknown. A known sqlType, including OTHER, is used
     * directly. For Integer.MAX_VALUE the cache is asked again, and if it still has no answer
     * Types.OTHER is used.
     */
    private final void setNullValue(java.sql.PreparedStatement stmt,int index,int sqlType,String table,String field) throws java.sql.SQLException {
        if (sqlType != Integer.MAX_VALUE) {
            stmt.setNull(index, sqlType);
        } else {
            int convColumnType = getCachedColumnType(stmt,table,field);
            if (convColumnType == Integer.MAX_VALUE) {
                stmt.setNull(index,Types.OTHER);
            } else {
                stmt.setNull(index, convColumnType);
            }
        }
    }
    
    public int getResultSetScrollType() throws SQLException {
        return SCROLL_TYPE;
    }
    
    public boolean insertAcceptLOBFields(){
        return ACCEPT_LOB;
    }
    
    public boolean supportsExtendedColumnName(){
        return EXTENDED_COLUMN_NAME;
    }
    
    public int getRowCount(java.sql.ResultSet rs) throws SQLException {
        
        return super.getRowCount(rs);
    }
    
    public void setObject(java.sql.PreparedStatement stmt, int index, Object value,int sqlType,String tableName,String fieldName,String filterString,List filterValues) throws SQLException {
        super.setObject(stmt,index,value,sqlType,tableName,fieldName,filterString,filterValues);
    }
    
    /**
     * Column-index form of the read path. It applies the same type lookup, LOB routing and y/n
     * Boolean decoding as the name-based getObject; the table and field names serve only the cache
     * lookup. It adds one recovery step for columns whose type stays unknown.
     */
    public Object getObject(java.sql.ResultSet rs, Class returnType, int column, int sqlType,boolean isExchangeOp,String tableName,String fieldName,java.sql.Statement stmt) throws SQLException {
        
        if (isExchangeOp) {
            return super.getObject(rs,returnType,column,sqlType,isExchangeOp);
        }
        
        if (sqlType == Integer.MAX_VALUE) {
            if (tableName != null) {
                tableName = tableName.toLowerCase();
            }
            if (fieldName != null) {
                fieldName = fieldName.toLowerCase();
            }
            sqlType = getCachedColumnType(rs, tableName, fieldName);
        }
        
        if (sqlType == Types.CLOB || sqlType == Types.LONGVARCHAR) {
            return getCLOB(rs, returnType, column);
        } else if (sqlType == Types.BLOB || sqlType == Types.LONGVARBINARY) {
            return getBLOB(rs, returnType, column);
        } else if (sqlType == Types.CHAR && returnType == Boolean.class) {
            String val = rs.getString(column);
            if (val == null) {
                return null;
            }
            return "y".equals(val.trim())? Boolean.TRUE:Boolean.FALSE;
        } else {
            Object retValue= super.getObject(rs,returnType,column,sqlType,isExchangeOp);
            if (retValue == null) {
                return retValue;
            }
            
            // This applies when the type is still unknown and the superclass returned a
            // non-numeric value that does not fit returnType. Strings and byte arrays are then
            // converted in memory by getCLOB2 and getBLOB2; for example, "abc" requested as char[]
            // becomes {'a','b','c'}. Numbers and other classes skip this step and go on to the
            // date handling.
            if (sqlType == Integer.MAX_VALUE && !returnType.isAssignableFrom(retValue.getClass()) && !(retValue instanceof Number)) {
                
                if (retValue instanceof String) {
                    return getCLOB2(retValue, returnType, column);
                } else if (retValue instanceof byte[]) {
                    return getBLOB2(retValue, returnType, column);
                } 
            }
            
            // Uses the same millisecond-based date/time conversion as the name-based getObject,
            // but the error messages name the column index.
            if (returnType == Date.class && !(retValue instanceof java.sql.Date)) {
                if (retValue instanceof java.sql.Timestamp) {
                    java.sql.Timestamp ts = (java.sql.Timestamp)retValue;
                    retValue = new java.sql.Date(ts.getTime());
                } else if (retValue instanceof java.sql.Time) {
                    java.sql.Time t = (java.sql.Time)retValue;
                    retValue = new java.sql.Date(t.getTime());
                } else {
                    throw new JDOFatalUserException("Can't read date/time field at column: "+column);
                }
            } else if (returnType == Timestamp.class && !(retValue instanceof java.sql.Timestamp)) {
                if (retValue instanceof java.util.Date) {
                    java.util.Date d = (java.util.Date)retValue;
                    retValue = new java.sql.Timestamp(d.getTime());
                } else if (retValue instanceof java.sql.Date) {
                    java.sql.Date d = (java.sql.Date)retValue;
                    retValue = new java.sql.Timestamp(d.getTime());
                } else {
                    throw new JDOFatalUserException("Can't read date/time field at column: "+column);
                }
            } else if (returnType == Time.class && !(retValue instanceof java.sql.Time)) {
                if (retValue instanceof java.util.Date) {
                    java.util.Date d = (java.util.Date)retValue;
                    retValue = new java.sql.Time(d.getTime());
                } else if (retValue instanceof java.sql.Date) {
                    java.sql.Date d = (java.sql.Date)retValue;
                    retValue = new java.sql.Time(d.getTime());
                } else {
                    throw new JDOFatalUserException("Can't read date/time field at column: "+column);
                }                
            }
            return retValue;
        }
    }
    
    /**
     * A cache lookup needs both names, so if either is null the type is reported as unknown
     * (Integer.MAX_VALUE) without asking the superclass. setObject, setDateTypes and setNullValue
     * all look up types through this guard.
     */
    public int getCachedColumnType(java.sql.PreparedStatement stmt, String tableName,String fieldName) throws java.sql.SQLException
    {
        if (tableName == null || fieldName == null) {
            return Integer.MAX_VALUE;
        }
        return super.getCachedColumnType(stmt, tableName, fieldName);
    }
    
    /**
     * This setCharacterStream form takes a length, so a Reader is first drained into memory and
     * then replayed from a StringReader; for example, a reader yielding 12 chars is bound with
     * length 12. An IOException while reading becomes an SQLException. A String is bound as a
     * StringReader through setObject, and null or any other value class is handed to the
     * superclass.
     */
    public void setCLOB(PreparedStatement stmt, int index, Object value,String tableName, String fieldName) throws SQLException {
        if (value != null) {
            if (value instanceof Reader) {
                Reader r = (Reader) value;
                StringBuffer sb = new StringBuffer();
                try {
                    for(;;) {
                        int c = r.read();
                        if (c == -1) {
                            break;
                        }
                        sb.append((char)c);
                    }
                } catch (java.io.IOException ex) {
                    throw new java.sql.SQLException("Error while working with BLOB/CLOB: "+ex.getMessage());
                }
                StringReader sr = new StringReader(sb.toString());
                stmt.setCharacterStream(index,sr,sb.length());
                return;
            } else if (value instanceof String) {
                String s = (String)value;    
                stmt.setObject(index,new StringReader(s));
                return;
            }            
        }
        super.setCLOB(stmt,index,value,tableName,fieldName);
    }
    
    /**
     * Reads a character column into the requested Java type. For String, byte[], char[] and
     * Reader, the driver's character stream is read to the end and closed, so the whole value is
     * held in memory, and a null stream (SQL NULL) returns null. InputStream and Clob come
     * straight from getAsciiStream and getClob with no buffering. Any other type throws
     * SQLException.
     */
    public Object getCLOB(java.sql.ResultSet rs, Class returnType, int column) throws SQLException {
        Object result;
        
        if (String.class.isAssignableFrom(returnType)) {
            
            Reader r = rs.getCharacterStream(column);
            if (r == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            
            try {
                while(true) {
                    int v = r.read();
                    if (v == -1) {
                        break;
                    }
                    sb.append((char)v);
                }
                r.close();
            } catch (java.io.IOException ex) {
                throw new java.sql.SQLException("Error while working with BLOB/CLOB: "+ex.getMessage());
            }

            result = sb.toString();
        } else if (byte[].class.isAssignableFrom(returnType)) {
            
            Reader r = rs.getCharacterStream(column);
            if (r == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            
            try {
                while(true) {
                    int v = r.read();
                    if (v == -1) {
                        break;
                    }
                    sb.append((char)v);
                }
                r.close();
            } catch (java.io.IOException ex) {
                throw new java.sql.SQLException("Error while working with BLOB/CLOB: "+ex.getMessage());
            }

            String s = sb.toString();
            // getBytes() uses the platform default charset, so for non-ASCII text the resulting
            // bytes depend on the JVM's setting.
            result = s.getBytes();
        } else if (InputStream.class.isAssignableFrom(returnType)) {

            result = rs.getAsciiStream(column);
                        
        } else if (Clob.class.isAssignableFrom(returnType)) {

            result = rs.getClob(column);
                        
        } else if (char[].class.isAssignableFrom(returnType)) {
            
            Reader r = rs.getCharacterStream(column);
            if (r == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            
            try {
                while(true) {
                    int v = r.read();
                    if (v == -1) {
                        break;
                    }
                    sb.append((char)v);
                }
                r.close();
            } catch (java.io.IOException ex) {
                throw new java.sql.SQLException("Error while working with BLOB/CLOB: "+ex.getMessage());
            }
            
            String s = sb.toString();
            result = s.toCharArray();
            
        } else  if (Reader.class.isAssignableFrom(returnType)) {

            Reader r = rs.getCharacterStream(column);
            if (r == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            
            try {
                while(true) {
                    int v = r.read();
                    if (v == -1) {
                        break;
                    }
                    sb.append((char)v);
                }
                r.close();
            } catch (java.io.IOException ex) {
                throw new java.sql.SQLException("Error while working with BLOB/CLOB: "+ex.getMessage());
            }
            
            
            String s = sb.toString();
            // A StringReader over the buffered text stands in for the driver's reader, which has
            // already been closed.
            result = new StringReader(s);
            
        } else {
            throw new java.sql.SQLException("Java type for clob (read) not supported: "+returnType.getName()+" for column "+column);
        }
        
        return result;
    }
    
    /**
     * Applies the getCLOB type mapping to a String that has already been fetched, without touching
     * the database. Any input that is not a String yields null. Clob is not offered here, so a
     * Clob returnType throws SQLException, and byte[] and InputStream results use the platform
     * default charset.
     */
    private Object getCLOB2(Object input, Class returnType, int column) throws SQLException {
        
        if (input == null) {
            return null;
        }
        
        if (!(input instanceof String)) {
            return null;
        }
        
        Object result;
        if (String.class.isAssignableFrom(returnType)) {
            result = input;
        } else if (byte[].class.isAssignableFrom(returnType)) {
            result = ((String)input).getBytes();
        } else if (InputStream.class.isAssignableFrom(returnType)) {
            
            result = new java.io.ByteArrayInputStream(((String)input).getBytes());
            
        } else if (char[].class.isAssignableFrom(returnType)) {
            
            result = ((String)input).toCharArray();
            
        } else if (Reader.class.isAssignableFrom(returnType)) {
            
            result = new StringReader((String)input);
            
        } else {
            throw new java.sql.SQLException("Java type for clob (read) not supported: "+returnType.getName()+" for column "+column);
        }
        
        return result;
    }
    
    /**
     * Reads a binary column. A null stream or wasNull() means SQL NULL and returns null. For both
     * byte[] and InputStream the stream is copied byte by byte into memory and closed; an
     * InputStream result is a ByteArrayInputStream over that copy, not the driver's stream. Other
     * return types throw SQLException.
     */
    public Object getBLOB(java.sql.ResultSet rs, Class returnType, int column) throws SQLException {
        Object value = null;
        
        InputStream blob = rs.getBinaryStream(column);
        
        if (blob == null || rs.wasNull()) {
            return null;
        }
        
        if (byte[].class.isAssignableFrom(returnType)) {
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                while(true) {
                    int res = blob.read();
                    if (res == -1) {
                        break;
                    }
                    bos.write(res);
                }
                blob.close();
            } catch (IOException ex) {
                throw new java.sql.SQLException("Error while working with BLOB/CLOB: "+ex.getMessage());
            }
            value = bos.toByteArray();
            
        } else if (InputStream.class.isAssignableFrom(returnType)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                while(true) {
                    int res = blob.read();
                    if (res == -1) {
                        break;
                    }
                    bos.write(res);
                }
                blob.close();
            } catch (IOException ex) {
                throw new java.sql.SQLException("Error while working with BLOB/CLOB: "+ex.getMessage());
            }
            
            byte[] data = bos.toByteArray();
            value = new java.io.ByteArrayInputStream(data);
        } else {
            throw new java.sql.SQLException("Java type for blob (read) not supported: "+returnType.getName()+" for column "+column);
        }
        return value;
    }
    
    /**
     * In-memory counterpart of getBLOB for a byte[] that has already been fetched. A byte[]
     * request returns the same array and an InputStream request wraps it. Input that is not a
     * byte[] yields null, and any other return type throws SQLException.
     */
    private Object getBLOB2(Object input, Class returnType, int column) throws SQLException {
        if (input == null) {
            return null;
        }
        
        if (!(input instanceof byte[])) {
            return null;
        }
        
        Object value;
        
        if (byte[].class.isAssignableFrom(returnType)) {
            
            value = input;
            
        } else if (InputStream.class.isAssignableFrom(returnType)) {
            
            value = new java.io.ByteArrayInputStream((byte[])input);
        } else {
            throw new java.sql.SQLException("Java type for blob (read) not supported: "+returnType.getName()+" for column "+column);
        }
        
        return value;
    }
    
    
}
