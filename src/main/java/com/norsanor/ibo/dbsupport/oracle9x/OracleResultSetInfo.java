/*
 * Adapts column reads and writes to the Oracle JDBC driver. On writes, CLOB and BLOB values go to
 * the inherited temporary-LOB helpers, dates go to the Oracle 9 helper, and arrays are bound
 * through a descriptor whose SQL type name is looked up in database metadata. On reads, an Oracle
 * ARRAY of numbers is converted into the requested Java array type, and an empty BLOB becomes an
 * empty byte array. A TIMESTAMP read under an exchange operation becomes a java.util.Date. Every
 * other case falls through to the base class.
 */
package com.norsanor.ibo.dbsupport.oracle9x;

import com.norsanor.ibo.dbsupport.oracle.BaseOracleResultSetInfo;
import com.norsanor.ibo.dbsupport.oracle.D;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public class OracleResultSetInfo
  extends BaseOracleResultSetInfo
{
  /**
   * Apart from debug logging of creation and of the USE_ORACLE_LOB system property, the
   * constructor does nothing.
   */
  public OracleResultSetInfo()
  {
    if (D.debugIBO_DBSUPPORT_ORACLE) {
      D.debug("IBO.DBSUPPORT.ORACLE", "OracleResultSetInfo created");
    }
    if (D.debugIBO_DBSUPPORT_ORACLE) {
      D.debug("IBO.DBSUPPORT.ORACLE", "   com.norsanor.ibo.dbsupport.oracle.USE_ORACLE_LOB=" + System.getProperty("com.norsanor.ibo.dbsupport.oracle.USE_ORACLE_LOB", null));
    }
  }
  
  /**
   * Always binds the value through the inherited temporary-BLOB helper, keyed by table and field
   * name.
   */
  private void oracleSetBLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName, String filter, List filterValues)
    throws SQLException
  {
    oracleSetBLOB_Temporary(stmt, index, value, tableName, fieldName);
  }
  
  /**
   * Always binds the value through the inherited temporary-CLOB helper, keyed by table and field
   * name.
   */
  private void oracleSetCLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName, String filter, List filterValues)
    throws SQLException
  {
    oracleSetCLOB_Temporary(stmt, index, value, tableName, fieldName);
  }
  
  /**
   * Reads the named column as an Oracle ARRAY. Primitive short, int, long, float and double arrays
   * come from the driver's typed getters, and BigDecimal[] is returned as the raw element array.
   * byte[] and the boxed types are converted by getArray. A null column or an unlisted return type
   * raises SQLException rather than returning null.
   */
  private Object __getOracleArray(ResultSet rs, Class returnType, String fieldName)
    throws SQLException
  {
    ARRAY array = ((OracleResultSet)rs).getARRAY(fieldName);
    if (array != null) {
      // Each check compares the exact array class, so Object[] or any array type not listed here
      // reaches the exception below.
      if (returnType == new byte[0].getClass()) {
        return getArray(array.getArray(), Byte.TYPE);
      }
      if (returnType == new short[0].getClass()) {
        return array.getShortArray();
      }
      if (returnType == new int[0].getClass()) {
        return array.getIntArray();
      }
      if (returnType == new long[0].getClass()) {
        return array.getLongArray();
      }
      if (returnType == new float[0].getClass()) {
        return array.getFloatArray();
      }
      if (returnType == new double[0].getClass()) {
        return array.getDoubleArray();
      }
      if (returnType == new Byte[0].getClass()) {
        return getArray(array.getArray(), Byte.class);
      }
      if (returnType == new Short[0].getClass()) {
        return getArray(array.getArray(), Short.class);
      }
      if (returnType == new Integer[0].getClass()) {
        return getArray(array.getArray(), Integer.class);
      }
      if (returnType == new Long[0].getClass()) {
        return getArray(array.getArray(), Long.class);
      }
      if (returnType == new BigInteger[0].getClass()) {
        return getArray(array.getArray(), BigInteger.class);
      }
      if (returnType == new Float[0].getClass()) {
        return getArray(array.getArray(), Float.class);
      }
      if (returnType == new Double[0].getClass()) {
        return getArray(array.getArray(), Double.class);
      }
      if (returnType == new Number[0].getClass()) {
        return getArray(array.getArray(), Number.class);
      }
      if (returnType == new BigDecimal[0].getClass()) {
        return array.getArray();
      }
      throw new SQLException("reading array with elements of java type " + returnType + " is not supported for column " + fieldName);
    }
    throw new SQLException("no array found with elements of java type " + returnType + " for column " + fieldName);
  }
  
  // Converts the BigDecimal elements of an Oracle NUMBER array into an array of the requested element type
  private Object getArray(Object array, Class elementType)
  {
    // The driver's element array must be BigDecimal[], or this cast throws ClassCastException.
    BigDecimal[] bg = (BigDecimal[])array;
    Object testResult = null;
    try
    {
      // Array.newInstance accepts both a primitive class and a boxed class, so Byte.TYPE yields
      // byte[] and Byte.class yields Byte[]. A failure is printed and then rethrown unchanged.
      testResult = Array.newInstance(elementType, bg.length);
    }
    catch (RuntimeException ex)
    {
      ex.printStackTrace();
      throw ex;
    }
    for (int i = 0; i < bg.length; i++) {
      // The integral conversions drop the fraction and keep only the low-order bits. For example,
      // 300.7 as a byte becomes 300, and 300 is 0x12C, whose low byte 0x2C is 44.
      if (elementType == Byte.TYPE)
      {
        byte b = bg[i].byteValue();
        Array.setByte(testResult, i, b);
      }
      else
      {
        if (elementType == Byte.class)
        {
          Byte b = new Byte(bg[i].byteValue());
          Array.set(testResult, i, b);
        }
        else
        {
          if (elementType == Short.class)
          {
            Short s = new Short(bg[i].shortValue());
            Array.set(testResult, i, s);
          }
          else
          {
            if (elementType == Integer.class)
            {
              Integer l = new Integer(bg[i].intValue());
              Array.set(testResult, i, l);
            }
            else
            {
              if (elementType == Long.class)
              {
                Long l = new Long(bg[i].longValue());
                Array.set(testResult, i, l);
              }
              else
              {
                if (elementType == BigInteger.class)
                {
                  BigInteger bi = bg[i].toBigInteger();
                  Array.set(testResult, i, bi);
                }
                else
                {
                  if (elementType == Float.class)
                  {
                    Float f = new Float(bg[i].floatValue());
                    Array.set(testResult, i, f);
                  }
                  else
                  {
                    if (elementType == Double.class)
                    {
                      Double d = new Double(bg[i].doubleValue());
                      Array.set(testResult, i, d);
                    }
                    else
                    {
                      if (elementType == Number.class)
                      {
                        // A Number request is filled with Double values, so an element 5 comes
                        // back as 5.0, not as an Integer.
                        Number n = new Double(bg[i].doubleValue());
                        Array.set(testResult, i, n);
                      } } } } } } } }
      }
    }
    return testResult;
  }
  
  /**
   * Binds only when the statement is an OraclePreparedStatement and sqlType is Types.ARRAY. In any
   * other case the parameter is left unbound.
   */
  private void __setOracleArray(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName)
    throws SQLException
  {
    if ((stmt instanceof OraclePreparedStatement) && 
      (sqlType == Types.ARRAY))
    {
      if (D.debugIBO_DBSUPPORT_ORACLE) {
        D.debug("IBO.DBSUPPORT.ORACLE", "OracleResultSetInfo.setOracleArray(): index=" + index + "; value=" + value + "; sqlType=" + sqlType + "; tableName=" + tableName + "; fieldName=" + fieldName);
      }
      Connection con = super.getConnection(stmt);
      DatabaseMetaData dbmd = con.getMetaData();
      
      // Splits tableName on the driver's catalog separator, and the switch falls through to fill
      // the parts from the left. With separator "." the name "c.s.t" sets catalog, schema and
      // table, "s.t" sets schema and table, and "t" sets only the table. Zero tokens or more than
      // three leave all three parts null.
      StringTokenizer st = new StringTokenizer(tableName, dbmd.getCatalogSeparator());
      String catalog = null;
      String schema = null;
      String table = null;
      int idx = st.countTokens();
      switch (idx)
      {
      case 3: 
        catalog = st.nextToken();
      case 2: 
        schema = st.nextToken();
      case 1: 
        table = st.nextToken();
        break;
      case 0: 
      default: 
        break;
      }
      if (D.debugIBO_DBSUPPORT_ORACLE) {
        D.debug("IBO.DBSUPPORT.ORACLE", "OracleResultSetInfo.setOracleArray(): catalog=" + catalog + "; schema=" + schema + "; table=" + table);
      }
      // Only the first matching column row is read. Its TYPE_NAME is the collection type name that
      // the descriptor needs.
      ResultSet crs = dbmd.getColumns(catalog, schema, table, fieldName);
      
      String type_name = null;
      try
      {
        if (crs.next())
        {
          type_name = crs.getString("TYPE_NAME");
          if (D.debugIBO_DBSUPPORT_ORACLE) {
            D.debug("IBO.DBSUPPORT.ORACLE", "type_name:" + type_name);
          }
        }
      }
      finally
      {
        // Closes the metadata result set even when reading the row fails.
        crs.close();
      }
      
      // type_name is still null here if getColumns returned no row.
      ArrayDescriptor desc = ArrayDescriptor.createDescriptor(type_name, con);
      
      // The value is passed to the ARRAY constructor exactly as supplied, so its shape must match
      // the collection type that the descriptor names.
      ARRAY newArray = new ARRAY(desc, con, value);
      
      ((OraclePreparedStatement)stmt).setARRAY(index, newArray);
    }
  }
  
  protected void setCLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName, String filter, List filterValues)
    throws SQLException
  {
    oracleSetCLOB(stmt, index, value, tableName, fieldName, filter, filterValues);
  }
  
  protected void setBLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName, String filter, List filterValues)
    throws SQLException
  {
    oracleSetBLOB(stmt, index, value, tableName, fieldName, filter, filterValues);
  }
  
  protected boolean supportsSpecialArrayHandling()
  {
    return true;
  }
  
  protected void setArray(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName)
    throws SQLException
  {
    __setOracleArray(stmt, index, value, sqlType, tableName, fieldName);
  }
  
  /**
   * Passes binding to the inherited Oracle 9 date helper and returns whatever that helper returns.
   */
  protected Object setDate(PreparedStatement stmt, int index, int sqlType, String table, String field, Object value)
    throws SQLException
  {
    return setDate_Oracle9(stmt, index, sqlType, table, field, value);
  }
  
  protected Object getArray(ResultSet rs, Class returnType, String fieldName)
    throws SQLException
  {
    return __getOracleArray(rs, returnType, fieldName);
  }
  
  protected Object getDateValue(Class returnType, Object retValue, String message)
  {
    return getDateValue_Oracle9(returnType, retValue, message);
  }
  
  /**
   * A null BLOB yields null. A zero-length BLOB with a return type assignable to byte[] yields a
   * new byte[0] without calling the base class. Any other case, such as a non-empty BLOB or a
   * zero-length BLOB with another return type, goes to the base implementation.
   */
  public Object getBLOB(ResultSet rs, Class returnType, int column)
    throws SQLException
  {
    Blob blob = rs.getBlob(column);
    if (blob == null) {
      return null;
    }
    if ((blob.length() == 0L) && (byte[].class.isAssignableFrom(returnType))) {
      return new byte[0];
    }
    return super.getBLOB(rs, returnType, column);
  }
  
  /**
   * Applies the same null and empty-BLOB rules as the column-index overload, but looks the column
   * up by name.
   */
  public Object getBLOB(ResultSet rs, Class returnType, String fieldName)
    throws SQLException
  {
    Blob blob = rs.getBlob(fieldName);
    if (blob == null) {
      return null;
    }
    if ((blob.length() == 0L) && (byte[].class.isAssignableFrom(returnType))) {
      return new byte[0];
    }
    return super.getBLOB(rs, returnType, fieldName);
  }
  
  /**
   * Both CLOB overloads pass straight to the inherited Oracle 9 CLOB reader.
   */
  public Object getCLOB(ResultSet rs, Class returnType, int column)
    throws SQLException
  {
    return getCLOB_Oracle9(rs, returnType, column);
  }
  
  public Object getCLOB(ResultSet rs, Class returnType, String fieldName)
    throws SQLException
  {
    return getCLOB_Oracle9(rs, returnType, fieldName);
  }
  
  /**
   * Applies only when an exchange operation is present and the column is a TIMESTAMP. The value is
   * then read by column index, and a java.util.Date with the same millisecond time is returned
   * whatever returnType asks for. Nanoseconds finer than a millisecond are lost, and a null
   * timestamp gives null.
   */
  public Object getObject(ResultSet rs, Class returnType, int column, int sqlType, boolean hasExchangeOp, String tableName, String fieldName, Statement stmt)
    throws SQLException
  {
    if ((hasExchangeOp) && (sqlType == Types.TIMESTAMP))
    {
      Timestamp timestamp = rs.getTimestamp(column);
      if (timestamp == null) {
        return null;
      }
      return new Date(timestamp.getTime());
    }
    // All other types, and TIMESTAMP columns without an exchange operation, use the base class
    // conversion.
    return super.getObject(rs, returnType, column, sqlType, hasExchangeOp, tableName, fieldName, stmt);
  }
}
