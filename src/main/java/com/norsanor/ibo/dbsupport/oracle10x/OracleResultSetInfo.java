/*
 * Reads and binds Oracle column values for the framework, adding Oracle collection arrays, LOBs,
 * timestamps and columns whose SQL type is not yet known on top of the BaseOracleResultSetInfo
 * behaviour. Array reads fetch an Oracle ARRAY and turn its elements into the requested Java array
 * type. Array writes look up the column's collection type name in database metadata to build an
 * ARRAY for binding. LOB reads and writes, date binding and date conversion delegate to variants
 * inherited from the base class. The getObject and setObject overrides handle a few special cases
 * first and pass everything else to the superclass, resolving the unknown-type marker through the
 * cached column type.
 */
package com.norsanor.ibo.dbsupport.oracle10x;

import com.norsanor.ibo.dbsupport.oracle.BaseOracleResultSetInfo;
import com.norsanor.ibo.dbsupport.oracle.D;

import java.io.Reader;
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

public class OracleResultSetInfo extends BaseOracleResultSetInfo {
  
  public OracleResultSetInfo() {
    super();
    if (D.debugIBO_DBSUPPORT_ORACLE) {
      D.debug("IBO.DBSUPPORT.ORACLE", "OracleResultSetInfo created");
      D.debug("IBO.DBSUPPORT.ORACLE", "   com.norsanor.ibo.dbsupport.oracle.USE_ORACLE_LOB=" 
             +System.getProperty("com.norsanor.ibo.dbsupport.oracle.USE_ORACLE_LOB", null));
    }
  }

  /**
   * Reads the column by name as an Oracle ARRAY and picks the conversion from the requested array
   * class. short[], int[], long[], float[] and double[] come from the ARRAY's typed getters, and
   * BigDecimal[] is returned as array.getArray() gives it. The other supported classes are built
   * element by element by the private getArray, which treats that same result as a BigDecimal[]. A
   * null column and any unlisted class both raise SQLException, so this method never returns null.
   */
  private Object __getOracleArray(ResultSet rs, Class returnType, String fieldName) throws SQLException {
    final ARRAY array = ((OracleResultSet) rs).getARRAY(fieldName);
    if (array != null) {
      // byte[] has no typed getter here, so the BigDecimal elements are narrowed one by one into a
      // primitive byte array.
      if (returnType == byte[].class) {
        return getArray(array.getArray(), byte.class);
      }
      else if (returnType == short[].class) {
        return array.getShortArray();
      } 
      else 
      if (returnType == int[].class) {
        return array.getIntArray();
      } 
      else 
      if (returnType == long[].class) {
        return array.getLongArray();
      } 
      else 
      if (returnType == float[].class) {
        return array.getFloatArray();
      } 
      else
      if (returnType == double[].class) {
        return array.getDoubleArray();
      } 
      else
        if (returnType == Byte[].class) {
          return getArray(array.getArray(), Byte.class);
        } 
        else
          if (returnType == Short[].class) {
            return getArray(array.getArray(), Short.class);
          } 
          else
            if (returnType == Integer[].class) {
              return getArray(array.getArray(), Integer.class);
            } 
            else
              if (returnType == Long[].class) {
                return getArray(array.getArray(), Long.class);
              }
              else
                if (returnType == BigInteger[].class) {
                  return getArray(array.getArray(), BigInteger.class);
                } 
                else 
                  if (returnType == Float[].class) {
                    return getArray(array.getArray(), Float.class);          
                  }
                  else
                    if (returnType == Double[].class) {
                      return getArray(array.getArray(), Double.class);                    
                    }
                    else
                      if (returnType == Number[].class) {
                        return getArray(array.getArray(), Number.class);                             
                      }
                      else
                        if (returnType == BigDecimal[].class) {
                          // Returned without conversion: this is the same BigDecimal[] that the
                          // wrapper branches above convert.
                          return array.getArray();                                              
                        } else {
                          throw new SQLException("reading array with elements of java type " 
                                                +returnType +" is not supported for column " +fieldName);
                        }
    } else {
      throw new SQLException("no array found with elements of java type " + returnType + " for column " + fieldName);
    }
  }
  
  /**
   * Converts a BigDecimal[] into a new array of elementType of the same length by narrowing each
   * element with the matching BigDecimal accessor. The cast throws ClassCastException if the
   * source is not a BigDecimal[]. An element type not named in the branches leaves every slot at
   * its default value.
   */
  private Object getArray(Object array, Class elementType) {
    BigDecimal[] bg = (BigDecimal[]) array;
    
    Object testResult;
    // Any RuntimeException from Array.newInstance, such as for a null element type, is printed and
    // then rethrown unchanged.
    try {
      testResult = Array.newInstance(elementType, bg.length);
    }
    catch(RuntimeException ex) {
      ex.printStackTrace();
      throw ex;
    }
    for(int i=0; i<bg.length; ++i) {
      if (elementType == byte.class) {
        // Narrowing keeps only the low eight bits, so a BigDecimal of 300 becomes byte 44, and 3.7
        // is first truncated to 3.
        byte b = bg[i].byteValue();
        
        Array.setByte(testResult, i, b);
      }
      else 
        if (elementType == Byte.class) {
          Byte value = new Byte(bg[i].byteValue());
          Array.set(testResult, i, value);
        }
        else 
          if (elementType == Short.class) {
            Short value = new Short(bg[i].shortValue());
            Array.set(testResult, i, value);
          }
          else 
            if (elementType == Integer.class) {
              Integer value = new Integer(bg[i].intValue());
              Array.set(testResult, i, value);
            }
            else 
              if (elementType == Long.class) {
                Long value = new Long(bg[i].longValue()); 
                Array.set(testResult, i, value);
              }
              else 
                if (elementType == BigInteger.class) {
                  // toBigInteger drops any fraction, so 12.9 becomes 12.
                  BigInteger value = bg[i].toBigInteger();
                  Array.set(testResult, i, value);
                }
                else 
                  if (elementType == Float.class) {
                    Float value = new Float(bg[i].floatValue());
                    Array.set(testResult, i, value);
                  }
                  else 
                    if (elementType == Double.class) {
                      Double value = new Double(bg[i].doubleValue());                       
                      Array.set(testResult, i, value);
                    }
                    else 
                      if (elementType == Number.class) {
                        // Number[] slots are filled with Double values, so digits beyond double
                        // precision are lost for large or long-fraction decimals.
                        Number value = new Double(bg[i].doubleValue());                       
                        Array.set(testResult, i, value);
                      }
    }      
    return testResult;
  }
  
  /**
   * Binds value as an Oracle ARRAY only when the statement is an OraclePreparedStatement and
   * sqlType is Types.ARRAY; in every other case nothing is bound here. The SQL collection type
   * that ArrayDescriptor needs comes from the column's TYPE_NAME in database metadata, so
   * tableName and fieldName must match the names the metadata reports.
   */
  private void __setOracleArray(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName) 
      throws SQLException 
  {
    if (stmt instanceof OraclePreparedStatement && sqlType == Types.ARRAY) {
      if (D.debugIBO_DBSUPPORT_ORACLE) D.debug("IBO.DBSUPPORT.ORACLE", "OracleResultSetInfo.setOracleArray(): " 
          +"index=" +index 
         +"; value=" +value 
         +"; sqlType=" +sqlType 
         +"; tableName=" +tableName
         +"; fieldName=" +fieldName);
      Connection con = super.getConnection(stmt);
      DatabaseMetaData dbmd = con.getMetaData();
      // Splitting on the catalog separator resolves a qualified name: with a separator of '.',
      // "HR.EMP" gives two tokens, so the switch sets schema HR and table EMP and leaves catalog
      // null.
      StringTokenizer st = new StringTokenizer(tableName, dbmd.getCatalogSeparator());
      String catalog = null, schema = null, table = null;
      int idx = st.countTokens();    
      // table name may be qualified as [catalog.][schema.]table
      switch (idx) {
        // Each case falls through to the next, so three tokens fill catalog, schema and table in
        // that order, and fewer tokens start further down.
        case 3: {
         catalog = st.nextToken();
        }
        case 2: {
         schema = st.nextToken();
        }
        case 1: {
         table = st.nextToken();
        }
       // A name with zero tokens or more than three tokens leaves all three parts null.
       default:
      }
      if (D.debugIBO_DBSUPPORT_ORACLE) D.debug("IBO.DBSUPPORT.ORACLE", "OracleResultSetInfo.setOracleArray(): " 
      +"catalog=" +catalog 
     +"; schema=" +schema 
     +"; table=" +table);
      // Only the first matching row's TYPE_NAME is used; if no row matches, type_name is still
      // null when the descriptor is built.
      ResultSet crs = dbmd.getColumns(catalog, schema, table, fieldName);
      String type_name = null;
      try {
        if (crs.next()) {        
          type_name = crs.getString("TYPE_NAME"); 
          if (D.debugIBO_DBSUPPORT_ORACLE) D.debug("IBO.DBSUPPORT.ORACLE", "type_name:" +type_name);
        }
      } finally {
        // Closing in finally releases the metadata result set even when reading TYPE_NAME throws.
        crs.close();
      }
      ArrayDescriptor desc = ArrayDescriptor.createDescriptor(type_name, con);
      // The descriptor and connection let the driver convert value's elements to the named
      // collection type before setARRAY binds the result at index.
      ARRAY newARRAY = new ARRAY(desc, con, value);
      ((OraclePreparedStatement) stmt).setARRAY(index, newARRAY);
    }
  }
  
  /**
   * CLOB and BLOB binding go through private helpers that pass neither filter nor filterValues on,
   * ending in oracleSetCLOB_Temporary and oracleSetBLOB_Temporary from the base class.
   */
  protected void setCLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName, String filter, List filterValues) throws SQLException {
    oracleSetCLOB(stmt, index, value, tableName, fieldName, filter, filterValues);
  }
  
  protected void setBLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName, String filter, List filterValues) throws SQLException {
    oracleSetBLOB(stmt, index, value, tableName, fieldName, filter, filterValues);
  }
  
  protected boolean supportsSpecialArrayHandling() {
    return true;
  }
  
  /**
   * Delegates to __setOracleArray, so array binding happens only under that method's statement and
   * type conditions.
   */
  protected void setArray(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName)
      throws SQLException {
    __setOracleArray(stmt, index, value, sqlType, tableName, fieldName);
  }
  
  /**
   * Date binding uses the inherited setDate_Oracle9, while date reading below converts through
   * getDateValue_Oracle10.
   */
  protected Object setDate(PreparedStatement stmt, int index, int sqlType, String table, String field, Object value) throws SQLException {
    return setDate_Oracle9(stmt, index, sqlType, table, field, value);
  }
  
  /**
   * Array reads always go by column name through __getOracleArray.
   */
  protected Object getArray(ResultSet rs, Class returnType, String fieldName) throws SQLException {
    return __getOracleArray(rs, returnType, fieldName);
  }
  
  protected Object getDateValue(Class returnType, Object retValue, String message) {
    try {
      // A conversion failure propagates as an unchecked exception carrying the SQLException.
      return getDateValue_Oracle10(returnType, retValue, message);
    } catch (SQLException e) {
      throw new RuntimeException(e.getMessage(), e);
    }    
  }
  
  /**
   * A null BLOB column gives null. An empty BLOB requested as byte[] gives a new zero-length array
   * without reaching the superclass. All other cases use the inherited reader.
   */
  public Object getBLOB(ResultSet rs, Class returnType, int column) throws SQLException {
    Blob blob = rs.getBlob(column);
    if (blob == null) return null;
    if (blob.length() == 0 && byte[].class.isAssignableFrom(returnType)) return new byte[0];
    return super.getBLOB(rs, returnType, column);
  }
  
  /**
   * Same rules as the column-index overload, reading the BLOB by name.
   */
  public Object getBLOB(ResultSet rs, Class returnType, String fieldName) throws SQLException {
    Blob blob = rs.getBlob(fieldName);
    if (blob == null) return null;
    if (blob.length() == 0 && byte[].class.isAssignableFrom(returnType)) return new byte[0];
    return super.getBLOB(rs, returnType, fieldName);
  }
  
  /**
   * CLOB reads by index and by name both go to the inherited getCLOB_Oracle9.
   */
  public Object getCLOB(ResultSet rs, Class returnType, int column) throws SQLException {
    return getCLOB_Oracle9(rs, returnType, column);
  }
  
  public Object getCLOB(ResultSet rs, Class returnType, String fieldName) throws SQLException {
    return getCLOB_Oracle9(rs, returnType, fieldName);
  }
  
  /**
   * Handles three cases before the superclass: a TIMESTAMP requested as java.util.Date without an
   * exchange op, any TIMESTAMP with an exchange op whatever returnType is, and a column type still
   * marked unknown. Both TIMESTAMP cases return a Date built from the timestamp's milliseconds, so
   * precision below a millisecond is dropped, and a SQL NULL gives null.
   */
  public Object getObject(ResultSet rs, Class returnType, int column, int sqlType, boolean hasExchangeOp, String tableName, String fieldName, Statement stmt) throws SQLException {
    if(returnType != null && returnType.equals(Date.class) 
           && sqlType == Types.TIMESTAMP && !hasExchangeOp) {
      Timestamp ts = rs.getTimestamp(column);
      if(ts == null)
        return null;
      else
        return new Date(ts.getTime());
    }
    else 
      if(hasExchangeOp && sqlType == Types.TIMESTAMP) {
        Timestamp ts = rs.getTimestamp(column);
        if(ts == null)
          return null;
        else
          return new Date(ts.getTime());
      }
      else
      // Integer.MAX_VALUE marks a column type that is not yet known
      if (sqlType == Integer.MAX_VALUE) {
        // With an exchange op the unknown type is not resolved here; the read goes to the
        // superclass's name-based overload, which receives no statement.
        if (hasExchangeOp) {
          return super.getObject(rs, returnType, tableName, fieldName, sqlType, hasExchangeOp);
        }
        if (sqlType == Integer.MAX_VALUE)
          sqlType = getCachedColumnType((PreparedStatement) stmt, tableName, fieldName);
        // An OTHER column requested as char[] or Reader is read as a CLOB. Any other return type,
        // and any other resolved type, reaches the superclass with the resolved sqlType.
        if (sqlType == Types.OTHER) {
          if (char[].class.equals(returnType)) {
            return getCLOB(rs, returnType, column);
          } else
          if (Reader.class.equals(returnType)) {
            return getCLOB(rs, returnType, column);
          }
        }
      }
    return super.getObject(rs, returnType, column, sqlType, hasExchangeOp, tableName, fieldName, stmt);
  }
  
  /**
   * Name-based counterpart of the overload above, with the same Date case and unknown-type
   * resolution. Here a TIMESTAMP with an exchange op has no separate branch and goes to the
   * superclass.
   */
  public Object getObject(ResultSet rs, Class returnType, String tableName, String fieldName, int sqlType, boolean hasExchangeOp, Statement stmt) throws SQLException {
    if(returnType != null && returnType.equals(Date.class) && sqlType == Types.TIMESTAMP && !hasExchangeOp) {
      Timestamp ts = rs.getTimestamp(fieldName);
      if(ts == null)
        return null;
      else
        return new Date(ts.getTime());
    }
    else
      if (sqlType == Integer.MAX_VALUE) {
        if (hasExchangeOp) {
          return super.getObject(rs, returnType, tableName, fieldName, sqlType, hasExchangeOp);
        }
        if (sqlType == Integer.MAX_VALUE)
          sqlType = getCachedColumnType((PreparedStatement) stmt, tableName, fieldName);
        if (sqlType == Types.OTHER) {
          if (char[].class.equals(returnType)) {
            return getCLOB(rs, returnType, fieldName);
          } else
          if (Reader.class.equals(returnType)) {
            return getCLOB(rs, returnType, fieldName);
          }
        }
      }
    return super.getObject(rs, returnType, tableName, fieldName, sqlType, hasExchangeOp, stmt);
  }
  
  private void oracleSetBLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName, String filter, List filterValues) 
      throws SQLException 
  {
    oracleSetBLOB_Temporary(stmt, index, value, tableName, fieldName);
  }
  
  private void oracleSetCLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName, String filter, List filterValues) 
      throws SQLException 
  {
    oracleSetCLOB_Temporary(stmt, index, value, tableName, fieldName);
  }
  
  /**
   * A null value for a column of unknown type is resolved through the cached column type, looked
   * up with the table name in upper case. When the resolved or given type is Types.OTHER, null is
   * bound with setString. Every other case, including all non-null values, is handled by the
   * superclass.
   */
  public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName, 
                        String filter, List filterValues) 
    throws SQLException 
  {
    if (value == null) { 
      if (sqlType == Integer.MAX_VALUE) {
        if (tableName != null) tableName = tableName.toUpperCase();
        sqlType = getCachedColumnType(stmt, tableName, fieldName);
      }
      if (sqlType == Types.OTHER) {
        stmt.setString(index, null);
        return;
      }
    }
    super.setObject(stmt, index, value, sqlType, tableName, fieldName, filter, filterValues);
  }
}
