/*
 * Converts values between JDBC and Java objects for Mckoi columns, layered over the shared
 * result-set base class. Both getObject variants and setObject treat Integer.MAX_VALUE as an
 * unknown SQL type and resolve it from cached column metadata through getCachedColumnType. They
 * send CLOB and BLOB to the LOB helpers, store Boolean in CHAR columns as "y"/"n", and otherwise
 * defer to the base class. Reads then coerce the result to the requested java.sql date or time
 * class. Date writes go through setDateValue, which retries with the metadata type and finally
 * tries each JDBC setter in turn.
 */
package com.norsanor.ibo.dbsupport.mckoi;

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

public class MckoiResultSetInfo extends AbstractResultSetInfo{

  /**
   * Turns metadata lookups on in getCachedColumnType; when false, every unknown type stays
   * Integer.MAX_VALUE.
   */
  private static final boolean USE_REAL_METADATA = true;

  private static final boolean DEBUG = false;

  /**
   * Scroll-insensitive, so getResultSetScrollType asks for result sets that can be moved freely
   * without seeing concurrent changes.
   */
  private final int SCROLL_TYPE = ResultSet.TYPE_SCROLL_INSENSITIVE;

  private final String RESULTSET_INFO = "MySQLResultSetInfo";

  private final boolean ACCEPT_LOB = true;

  private final boolean EXTENDED_COLUMN_NAME = true;

  public MckoiResultSetInfo(){
  }

  /**
   * Reads the named column by this order of checks: exchange operations go straight to the base
   * class, an unknown type is resolved, LOB and CHAR-boolean columns are handled here, and
   * everything else is read by the base class and then date-coerced.
   */
  public Object getObject(ResultSet rs, Class returnType, String tableName, String fieldName, int sqlType, boolean isExchangeOp) throws SQLException{
    if(isExchangeOp){
      return super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);
    }
    // Integer.MAX_VALUE marks an unknown type; the table name is upper-cased before the metadata
    // lookup, which can still return MAX_VALUE.
    if(sqlType == Integer.MAX_VALUE){
      if(tableName != null){
        tableName = tableName.toUpperCase();
      }
      sqlType = getCachedColumnType(rs, tableName, fieldName);
    }
    if(sqlType == Types.CLOB){
      return getCLOB(rs, returnType, fieldName);
    }
    if(sqlType == Types.BLOB){
      return getBLOB(rs, returnType, fieldName);
    }
    // booleans are stored as "y"/"n" in CHAR columns
    if(sqlType == Types.CHAR && returnType == Boolean.class){
      String val = rs.getString(fieldName);
      if(val == null){
        return null;
      }
      // Trimmed and compared case-sensitively, so " y " gives TRUE while "Y", "n" or any other
      // text gives FALSE; SQL NULL stays null.
      return "y".equals(val.trim())? Boolean.TRUE: Boolean.FALSE;
    }
    Object retValue = super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);
    // The base value can be a different date/time class than the caller asked for; it is rebuilt
    // from its epoch milliseconds, and any other type fails with a JDOFatalUserException naming
    // the field.
    if(retValue != null){
      if(returnType == Date.class && !(retValue instanceof Date)){
        if(retValue instanceof Timestamp){
          Timestamp ts = (Timestamp)retValue;
          retValue = new Date(ts.getTime());
        }else if(retValue instanceof Time){
          Time t = (Time)retValue;
          retValue = new Date(t.getTime());
        }else{
          throw new JDOFatalUserException(new StringBuffer().append("Can't read date/time field: ").append(fieldName).toString());
        }
      }else if(returnType == Timestamp.class && !(retValue instanceof Timestamp)){
        if(retValue instanceof java.util.Date){
          java.util.Date d = (java.util.Date)retValue;
          retValue = new Timestamp(d.getTime());
        }else if(retValue instanceof Date){
          Date d = (Date)retValue;
          retValue = new Timestamp(d.getTime());
        }else{
          throw new JDOFatalUserException(new StringBuffer().append("Can't read date/time field: ").append(fieldName).toString());
        }
      }else if(returnType == Time.class && !(retValue instanceof Time)){
        if(retValue instanceof java.util.Date){
          java.util.Date d = (java.util.Date)retValue;
          retValue = new Time(d.getTime());
        }else if(retValue instanceof Date){
          Date d = (Date)retValue;
          retValue = new Time(d.getTime());
        }else{
          throw new JDOFatalUserException(new StringBuffer().append("Can't read date/time field: ").append(fieldName).toString());
        }
      }
    }
    return retValue;
  }

  /**
   * Writes one parameter: the shared base handler goes first, and only if it declines does the
   * type resolution and per-type dispatch below run.
   */
  public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName) throws SQLException{
    boolean handled = sharedSetObject(stmt, index, value, sqlType, tableName, fieldName);
    if(handled){
      return;
    }
    if(sqlType == Integer.MAX_VALUE){
      if(tableName != null){
        tableName = tableName.toUpperCase();
      }
      sqlType = getCachedColumnType(stmt, tableName, fieldName);
    }
    // Nulls of unknown or OTHER type go to setNullObject, which can look up the real column type;
    // known types are set to null directly.
    if(value == null){
      if(sqlType == Integer.MAX_VALUE || sqlType == Types.OTHER){
        setNullObject(stmt, index, sqlType, tableName, fieldName);
      }else{
        stmt.setNull(index, sqlType);
      }
    }else if(sqlType == Types.CLOB){
      setCLOB(stmt, index, value, tableName, fieldName);
    }else if(sqlType == Types.BLOB){
      setBLOB(stmt, index, value, tableName, fieldName);
    }else if(value instanceof java.util.Date){
      setDateValue(stmt, index, value, sqlType, tableName, fieldName);
    }else if(value instanceof Character){
      stmt.setString(index, value.toString());
    }else if(value instanceof BigDecimal){
      stmt.setBigDecimal(index, (BigDecimal)value);
    }else if(value instanceof BigInteger){
      setBigInteger(stmt, index, (BigInteger)value);
    }else if(value instanceof Float){
      stmt.setDouble(index, ((Float)value).doubleValue());
    }else if(value instanceof Double){
      stmt.setDouble(index, ((Double)value).doubleValue());
    }else if(value instanceof Boolean && sqlType == Types.CHAR){
      boolean val = ((Boolean)value).booleanValue();
      stmt.setString(index, val? "y": "n");
    }else if(sqlType == Integer.MAX_VALUE){
      stmt.setObject(index, value);
    }else{
      stmt.setObject(index, value, sqlType);
    }
  }

  /**
   * Writes a java.util.Date subclass, with Integer.MAX_VALUE meaning the column type is unknown.
   */
  private final void setDateValue(PreparedStatement stmt, int index, Object value, int sqlType, String table, String field) throws SQLException{
    if(sqlType != Integer.MAX_VALUE){
      try{
        setDateTimeByType(stmt, index, value, sqlType);
      }catch(Exception ex){
        int convColumnType = getCachedColumnType(stmt, table, field);
        if(convColumnType != Integer.MAX_VALUE && convColumnType != sqlType){
          setDateTimeByType(stmt, index, value, convColumnType);
        }else{
          setDateValue(stmt, index, value, Integer.MAX_VALUE, table, field);
        }
      }
    }else{
      // Unknown type: use the metadata type if there is one, or else pick the setter from the
      // value's own class, with a plain java.util.Date sent as TIMESTAMP.
      int convColumnType = getCachedColumnType(stmt, table, field);
      if(convColumnType == Integer.MAX_VALUE){
        try{
          if(value instanceof Date){
            stmt.setDate(index, (Date)value);
          }else if(value instanceof Timestamp){
            stmt.setTimestamp(index, (Timestamp)value);
          }else if(value instanceof Time){
            stmt.setTime(index, (Time)value);
          }else{
            setDateTimeByType(stmt, index, value, Types.TIMESTAMP);
          }
        }catch(Exception ex){
          boolean sqlTryAndError = false;
          try{
            stmt.setDate(index, (Date)value);
          }catch(Exception sex){
            sqlTryAndError = true;
          }
          if(sqlTryAndError){
            try{
              stmt.setTimestamp(index, (Timestamp)value);
              sqlTryAndError = false;
            }catch(Exception sex){
              sqlTryAndError = true;
            }
          }
          if(sqlTryAndError){
            try{
              stmt.setTime(index, (Time)value);
              sqlTryAndError = false;
            }catch(Exception sex){
              sqlTryAndError = true;
            }
          }
          // All three setters failed, so the value cannot be stored.
          if(sqlTryAndError){
            throw new JDOFatalException("Can not store date/time value");
          }
        }
      }else{
        setDateTimeByType(stmt, index, value, convColumnType);
      }
    }
  }

  /**
   * Converts any java.util.Date value to the class that matches the target type through its epoch
   * milliseconds and binds it, e.g. a Timestamp written to a DATE column is bound as a
   * java.sql.Date with the same milliseconds.
   */
  private void setDateTimeByType(PreparedStatement stmt, int index, Object value, int type) throws SQLException{
    if(type == Types.DATE){
      if(value instanceof Date){
        stmt.setDate(index, (Date)value);
      }else if(value instanceof Timestamp){
        Date dtValue = new Date(((Timestamp)value).getTime());
        value = dtValue;
        stmt.setDate(index, dtValue);
      }else if(value instanceof Time){
        Date dtValue = new Date(((Time)value).getTime());
        value = dtValue;
        stmt.setDate(index, dtValue);
      }else if(value instanceof java.util.Date){
        Date dtValue = new Date(((java.util.Date)value).getTime());
        value = dtValue;
        stmt.setDate(index, dtValue);
      }
    }else if(type == Types.TIMESTAMP){
      if(value instanceof Date){
        Timestamp dtValue = new Timestamp(((Date)value).getTime());
        value = dtValue;
        stmt.setTimestamp(index, dtValue);
      }else if(value instanceof Timestamp){
        stmt.setTimestamp(index, (Timestamp)value);
      }else if(value instanceof Time){
        Timestamp dtValue = new Timestamp(((Time)value).getTime());
        value = dtValue;
        stmt.setTimestamp(index, dtValue);
      }else if(value instanceof java.util.Date){
        Timestamp dtValue = new Timestamp(((java.util.Date)value).getTime());
        value = dtValue;
        stmt.setTimestamp(index, dtValue);
      }
    }else if(type == Types.TIME){
      if(value instanceof Date){
        Time dtValue = new Time(((Date)value).getTime());
        value = dtValue;
        stmt.setTime(index, dtValue);
      }else if(value instanceof Timestamp){
        Time dtValue = new Time(((Timestamp)value).getTime());
        value = dtValue;
        stmt.setTime(index, dtValue);
      }else if(value instanceof Time){
        stmt.setTime(index, (Time)value);
      }else if(value instanceof java.util.Date){
        Time dtValue = new Time(((java.util.Date)value).getTime());
        value = dtValue;
        stmt.setTime(index, dtValue);
      }
    }else{
      throw new JDOFatalException("Can not store date/time value");
    }
  }

  /**
   * Binds SQL NULL, taking the type from metadata when the caller's type is unknown and falling
   * back to Types.OTHER when metadata has none.
   */
  private final void setNullObject(PreparedStatement stmt, int index, int sqlType, String table, String field) throws SQLException{
    if(sqlType != Integer.MAX_VALUE){
      stmt.setNull(index, sqlType);
    }else{
      int convColumnType = getCachedColumnType(stmt, table, field);
      if(convColumnType == Integer.MAX_VALUE){
        stmt.setNull(index, Types.OTHER);
      }else{
        stmt.setNull(index, convColumnType);
      }
    }
  }

  public int getResultSetScrollType() throws SQLException{
    return SCROLL_TYPE;
  }

  public boolean insertAcceptLOBFields(){
    return ACCEPT_LOB;
  }

  public boolean supportsExtendedColumnName(){
    return EXTENDED_COLUMN_NAME;
  }

  public int getRowCount(ResultSet rs) throws SQLException{
    return super.getRowCount(rs);
  }

  public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName, String filterString, List filterValues) throws SQLException{
    super.setObject(stmt, index, value, sqlType, tableName, fieldName, filterString, filterValues);
  }

  /**
   * Same steps as the name-based getObject, but reads by column index and reports the column
   * number in errors.
   */
  public Object getObject(ResultSet rs, Class returnType, int column, int sqlType, boolean isExchangeOp, String tableName, String fieldName, Statement stmt) throws SQLException{
    if(isExchangeOp){
      // Exchange reads use the base class's index-based getObject, which has no table or field
      // arguments.
      return super.getObject(rs, returnType, column, sqlType, isExchangeOp);
    }
    if(sqlType == Integer.MAX_VALUE){
      if(tableName != null){
        tableName = tableName.toUpperCase();
      }
      // The statement must be a PreparedStatement here because the metadata lookup takes one.
      sqlType = getCachedColumnType((PreparedStatement)stmt, tableName, fieldName);
    }
    if(sqlType == Types.CLOB){
      return getCLOB(rs, returnType, column);
    }
    if(sqlType == Types.BLOB){
      return getBLOB(rs, returnType, column);
    }
    if(sqlType == Types.CHAR && returnType == Boolean.class){
      String val = rs.getString(column);
      if(val == null){
        return null;
      }
      return "y".equals(val.trim())? Boolean.TRUE: Boolean.FALSE;
    }
    Object retValue = super.getObject(rs, returnType, column, sqlType, isExchangeOp);
    if(retValue != null){
      if(returnType == Date.class && !(retValue instanceof Date)){
        if(retValue instanceof Timestamp){
          Timestamp ts = (Timestamp)retValue;
          retValue = new Date(ts.getTime());
        }else if(retValue instanceof Time){
          Time t = (Time)retValue;
          retValue = new Date(t.getTime());
        }else{
          throw new JDOFatalUserException(new StringBuffer().append("Can't read date/time field at column: ").append(column).toString());
        }
      }else if(returnType == Timestamp.class && !(retValue instanceof Timestamp)){
        if(retValue instanceof java.util.Date){
          java.util.Date d = (java.util.Date)retValue;
          retValue = new Timestamp(d.getTime());
        }else if(retValue instanceof Date){
          Date d = (Date)retValue;
          retValue = new Timestamp(d.getTime());
        }else{
          throw new JDOFatalUserException(new StringBuffer().append("Can't read date/time field at column: ").append(column).toString());
        }
      }else if(returnType == Time.class && !(retValue instanceof Time)){
        if(retValue instanceof java.util.Date){
          java.util.Date d = (java.util.Date)retValue;
          retValue = new Time(d.getTime());
        }else if(retValue instanceof Date){
          Date d = (Date)retValue;
          retValue = new Time(d.getTime());
        }else{
          throw new JDOFatalUserException(new StringBuffer().append("Can't read date/time field at column: ").append(column).toString());
        }
      }
    }
    return retValue;
  }

  /**
   * Returns Integer.MAX_VALUE without a lookup when metadata use is off or the table or field is
   * unknown, so callers keep treating the type as unknown.
   */
  public int getCachedColumnType(PreparedStatement stmt, String tableName, String fieldName) throws SQLException{
    if(!USE_REAL_METADATA || tableName == null || fieldName == null){
      return Integer.MAX_VALUE;
    }
    return super.getCachedColumnType(stmt, tableName, fieldName);
  }

  /**
   * Reader values are read whole into memory and bound from a StringReader with an exact length;
   * all other values go to the base class.
   */
  public void setCLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName) throws SQLException{
    if(value != null && value instanceof Reader){
      try{
        Reader r = (Reader)value;
        StringBuffer sb = new StringBuffer();
        int charsRead;
        char[] temp = new char[1024];
        // Reads 1024 characters at a time until read signals the end of the stream with a
        // non-positive count.
        while((charsRead = r.read(temp)) > 0){
          sb.append(temp, 0, charsRead);
        }
        // setCharacterStream needs the character count, which is only known once the whole Reader
        // has been read.
        StringReader sr = new StringReader(sb.toString());
        stmt.setCharacterStream(index, sr, sb.length());
        return;
      }catch(IOException e){
        // IOException from the Reader is rethrown as SQLException so callers see only the JDBC
        // exception type.
        throw new SQLException(new StringBuffer().append("Reader not set: ").append(e.getMessage()).toString());
      }
    }
    super.setCLOB(stmt, index, value, tableName, fieldName);
  }
}
