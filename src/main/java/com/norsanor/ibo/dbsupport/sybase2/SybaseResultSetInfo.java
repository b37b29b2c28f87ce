/*
 * Maps Java values to and from Sybase JDBC parameters and result columns under the
 * AbstractResultSetInfo contract. On writes, setObject first offers the value to sharedSetObject,
 * then resolves an unknown column type (the Integer.MAX_VALUE marker) from cached column metadata
 * and dispatches by value class and SQL type to timestamp, numeric, CLOB, BLOB, character or
 * boolean binding. On reads, the getObject overloads send LOB columns to the getCLOB and getBLOB
 * pairs, which drain the driver stream into memory before wrapping it in the requested Java type.
 * They convert char and CHAR-boolean columns themselves and pass everything else through the
 * superclass and analyseReturnedObject for date and number coercion. Booleans in CHAR columns
 * travel as the strings t and f in both directions.
 */
package com.norsanor.ibo.dbsupport.sybase2;

import com.norsanor.ibo.jdbc.database.AbstractResultSetInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

import javax.jdo.JDOFatalUserException;

public class SybaseResultSetInfo extends AbstractResultSetInfo {

  private static final boolean USE_REAL_METADATA = true; 
  private static final boolean DEBUG = false;
  /**
   * Reported by getResultSetScrollType, so this dialect advertises forward-only cursors.
   */
  private final int SCROLL_TYPE = ResultSet.TYPE_FORWARD_ONLY;
  private final String RESULTSET_INFO = "SybaseResultSetInfo";
  /**
   * Reported by insertAcceptLOBFields.
   */
  private final boolean ACCEPT_LOB = true;
  /**
   * Reported by supportsExtendedColumnName.
   */
  private final boolean EXTENDED_COLUMN_NAME = true;

  // Integer.MAX_VALUE is used throughout as the "column type unknown" marker.
  @SuppressWarnings("unchecked")
  public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName)
      throws SQLException {
	

      // A true result from sharedSetObject ends the call here without any further binding.
      boolean handled = sharedSetObject(stmt,index,value,sqlType,tableName,fieldName);
      if(handled) {
	      return;
      } 
		
      // An unknown type is looked up in the column cache with the table name upper-cased first; if
      // the lookup also has no entry, sqlType stays Integer.MAX_VALUE for the branches below.
      if (sqlType == Integer.MAX_VALUE) {
		  if (tableName != null) {
			  tableName = tableName.toUpperCase();
		  }
		  sqlType = getCachedColumnType(stmt, tableName, fieldName);
      }
      // Null binding picks a JDBC type per column kind: CLOB and BLOB bind as a VARBINARY null,
      // VARCHAR as VARCHAR, and every other known type as INTEGER.
      if (value == null) {
		  if (sqlType == Integer.MAX_VALUE) {
			  // sqlType is still the marker here, so setNullByType repeats the cache lookup and
			  // falls back to an INTEGER null if the type stays unknown.
			  setNullByType(stmt, index, sqlType,tableName, fieldName);
		  } else if (sqlType == Types.BLOB || sqlType == Types.CLOB) {
			  stmt.setNull(index, Types.VARBINARY);
		  } else if (sqlType == Types.VARCHAR) {
			  stmt.setNull(index, Types.VARCHAR);
		  } else {
			  stmt.setNull(index, Types.INTEGER);
		  }
		  return;
	  }
	
    // Every java.sql date and time class extends java.util.Date, so the single cast below holds
    // for all four checks and each value is bound as a Timestamp carrying the same epoch
    // milliseconds.
    if(value instanceof Date || value instanceof Timestamp || value instanceof Time ||
       value instanceof java.util.Date) {
	
	
				  Timestamp dtValue = new Timestamp(
				        ((java.util.Date) value).getTime());
				  value = dtValue;
				  stmt.setTimestamp(index, (Timestamp) value);
	
    } else if (value instanceof Number) {
      // This test precedes the LOB checks, so a Number is always bound through setNumericTypes,
      // whatever the column type.
      setNumericTypes(stmt, index, value, sqlType, tableName, fieldName);
	
    } else if (sqlType == Types.CLOB || sqlType == Types.LONGVARCHAR) {
      // LONGVARCHAR is treated like CLOB and streamed as characters.
      setCLOB(stmt, index, value, tableName, fieldName);
	
    } else if (sqlType == Types.BLOB || sqlType == Types.LONGVARBINARY) {
      // LONGVARBINARY is treated like BLOB and streamed as bytes.
      setBLOB(stmt,index,value,tableName,fieldName);
	
    } else if (value != null && (value instanceof Character || value.getClass() == char.class
                                 || sqlType == Types.CHAR)) {
      // Reached for Character values and for any value aimed at a CHAR column; a String or
      // Character goes in as a string and a Boolean as t or f.
      if (value instanceof String) {
        stmt.setString(index, (String) value);
      }
      else if (value instanceof Character) {
        stmt.setString(index, ((Character) value).toString());
      } else if (value instanceof Boolean) {
      	setBoolean(stmt, index, value);
      }

	
    } else if (value != null && value instanceof Boolean && sqlType == Types.CHAR) {
      setBoolean(stmt, index, value);
			
    } else { 
      // Remaining values use the driver's default mapping when the type is still unknown,
      // otherwise the resolved SQL type.
      if (sqlType == Integer.MAX_VALUE){
        stmt.setObject(index,value);
      } else {
        stmt.setObject(index, value, sqlType);
      }
    }
  }

  // Booleans in CHAR columns are stored as "t" / "f".
  private void setBoolean(PreparedStatement stmt, int index, Object value) throws SQLException {
      // Callers reach this only after an instanceof Boolean check, so the cast holds.
      boolean bval = ((Boolean)value).booleanValue();
      String sval = (bval ? "t": "f");
      stmt.setString(index, sval);
      return;
  }

	/**
	 * Binds SQL NULL with the given type when known; otherwise it looks the column up again and
	 * uses INTEGER when the cache has no entry, so setNull never receives the Integer.MAX_VALUE
	 * marker.
	 */
	private final void setNullByType(PreparedStatement stmt, int index, int sqlType,
			String table, String field) throws SQLException {
		if (sqlType != Integer.MAX_VALUE) {
			stmt.setNull(index, sqlType);
		} else {
			int convColumnType = getCachedColumnType(stmt, table, field);
			if (convColumnType == Integer.MAX_VALUE) {
				stmt.setNull(index, java.sql.Types.INTEGER);
			} else {
				stmt.setNull(index, convColumnType);
			}
		}
	}

  
  
  
  /**
   * Reads a character LOB by column position; wasNull is checked after getCharacterStream so a SQL
   * NULL yields null. String, byte[], InputStream and char[] targets get the whole text buffered
   * first, Reader targets get a StringReader over a full copy, and any other target type raises
   * SQLException.
   */
  public Object getCLOB(ResultSet rs, Class returnType, int column)
    throws SQLException {
    Object value = null;
    try {
	    Reader clob = rs.getCharacterStream(column);
		if (clob != null && !rs.wasNull()) {
		  Class c[] = new Class[4];
		  c[0] = String.class;
		  c[1] = byte[].class;
		  c[2] = InputStream.class;
		  c[3] = char[].class;
			if (c[0].isAssignableFrom(returnType)
					|| c[1].isAssignableFrom(returnType)
					|| c[2].isAssignableFrom(returnType)
					|| c[3].isAssignableFrom(returnType)) {
        StringBuffer sb = new StringBuffer();
        char[] temp = new char[1024];
				int size = 0;
				// Only the count returned by each read is appended, e.g. a 2500-character CLOB is
				// appended as 1024, 1024 and 452.
				while ((size = clob.read(temp)) != -1) {
				  sb.append(temp, 0, size);
        }
				if (String.class.isAssignableFrom(returnType)) {
					return sb.toString();
				} else if (char[].class.isAssignableFrom(returnType)) {
					return sb.toString().toCharArray();
				} else if (byte[].class.isAssignableFrom(returnType)) {
					// getBytes uses the platform default charset, so the byte length can differ
					// from the character count for non-ASCII text.
					return sb.toString().getBytes();
				} else if (InputStream.class.isAssignableFrom(returnType)) {
					return new ByteArrayInputStream(sb.toString().getBytes());
	        }

			} else if (Reader.class.isAssignableFrom(returnType)) {
				// The driver's reader is copied fully into memory rather than returned, so the
				// result does not depend on the driver stream.
				String s = getStringFromReader(clob);
				if (s != null) {
					value = new StringReader(s);
				} else {
					value = null;
				}
			} else {
				throw new SQLException("Java type for clob (read) not supported: "
						+ returnType.getName() + " for column " + column);
			}
		} else {
	      value = null;
	    }
	} catch (IOException ex) {
		// Only the IOException message is carried into the SQLException.
		throw new SQLException("Error while working with BLOB/CLOB: " + ex.getMessage());
    }
    return value;
  }

  /**
   * Same conversions as the column-position version, addressing the column by name; the error
   * message names the field instead of a position.
   */
  public Object getCLOB(ResultSet rs, Class returnType, String fieldName) throws SQLException {
      Object value = null;
      try {
	Reader clob = rs.getCharacterStream(fieldName);
	if (clob != null && !rs.wasNull()) {
	  Class c[] = new Class[4];
	  c[0] = String.class;
	  c[1] = byte[].class;
	  c[2] = InputStream.class;
	  c[3] = char[].class;
	  if (c[0].isAssignableFrom(returnType) || 
              c[1].isAssignableFrom(returnType) || 
              c[2].isAssignableFrom(returnType) || 
              c[3].isAssignableFrom(returnType)
              ) {
	    StringBuffer sb = new StringBuffer();
	    char[] temp = new char[1024];
	    int size = 0;
	    while ((size = clob.read(temp)) != -1) {
	      sb.append(temp, 0, size);
	    }
	    if (String.class.isAssignableFrom(returnType)) {
	      return sb.toString();
	    } else if (char[].class.isAssignableFrom(returnType)) {
	      return sb.toString().toCharArray();
	    } else if (byte[].class.isAssignableFrom(returnType)) {
	      return sb.toString().getBytes();
	    } else if (InputStream.class.isAssignableFrom(returnType)) {
	      return new ByteArrayInputStream(sb.toString().getBytes());
	    }
	  } else if (Reader.class.isAssignableFrom(returnType)) {
	    String s = getStringFromReader(clob);
	    if (s != null) {
	      value = new StringReader(s);
	    } else {
	      value = null;
	    }
	  } else {
	    throw new SQLException(
				   "Java type for clob (read) not supported: " 
				   + returnType.getName() 
				   + " for column " 
				   + fieldName);
          }
	} else {
	  value = null;
        }
      } catch (IOException ex) {
	throw new SQLException("Error while working with BLOB/CLOB: " + ex.getMessage());
      }
      return value;
  }
  
  /**
   * Reads a binary LOB by position: byte[] targets use readFully, InputStream targets use
   * copyFromStream and receive a ByteArrayInputStream over the copy, so the result does not depend
   * on the driver stream. A SQL NULL yields null and other target types raise SQLException.
   */
  public Object getBLOB(ResultSet rs, Class returnType, int column)
    throws SQLException {
    Object value = null;
    InputStream blob = rs.getBinaryStream(column);
    if (blob != null && !rs.wasNull()) {
      if (byte[].class.isAssignableFrom(returnType)) {
        try {
          // The whole driver stream is read until end of stream.
          byte[] temp = readFully(blob);
          value = temp;
        } catch (IOException ex) {
          throw new SQLException("Error while working with BLOB/CLOB: " + ex.getMessage());
        }
      } else if (InputStream.class.isAssignableFrom(returnType)) {
        // copyFromStream also closes the driver stream once it has been read.
        byte[] data = copyFromStream(blob);
        value = new ByteArrayInputStream(data);
       } else {
        throw new SQLException("Java type for blob (read) not supported: "       + returnType.getName()         + " for column " + column);
      }
    } else {
      value = null;
    }
    return value;
  }

  /**
   * Drains the stream to its end in 1024-byte chunks, writing only the n bytes each read returned;
   * an empty stream yields a zero-length array and the stream is left open.
   */
  private byte[] readFully(InputStream in) throws IOException {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int n;
    while ((n = in.read(buf)) != -1) {
      os.write(buf, 0, n);
    }
    return os.toByteArray();
  }

  /**
   * Reads one byte at a time until -1, then closes both streams and ignores close failures; a read
   * failure becomes SQLException before either close runs.
   */
  private byte[] copyFromStream(InputStream blob) throws SQLException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            int data = 0;
            while ((data = blob.read()) != -1) {
                os.write(data);
            }
        } catch (IOException ex) {
            throw new SQLException("Error while working with BLOB/CLOB: " + ex.getMessage());
        }
        try {
            blob.close();
        } catch (IOException ex) {
        }
        try {
         	os.close();
        } catch (IOException ex) {
        }
     	// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns everything
     	// written.
     	return os.toByteArray();
  }

  /**
   * Name-based twin of the column-position getBLOB, with the field name in the error message.
   */
  public Object getBLOB(ResultSet rs, Class returnType, String fieldName)
    throws SQLException {
    Object value = null;
    InputStream blob = rs.getBinaryStream(fieldName);
    if (blob != null && !rs.wasNull()) {
      if (byte[].class.isAssignableFrom(returnType)) {
        try {
          byte[] temp = readFully(blob);
          value = temp;
        } catch (IOException ex) {
          throw new SQLException("Error while working with BLOB/CLOB: " + ex.getMessage());
        }
      } else if (InputStream.class.isAssignableFrom(returnType)) {
        byte[] data = copyFromStream(blob);
        value = new ByteArrayInputStream(data);
      } else {
        throw new SQLException("Java type for blob (read) not supported: "       + returnType.getName()         + " for column " + fieldName);
      }
    } else {
      value = null;
    }
    return value;
  }
  
  /**
   * Accepts only byte[] or InputStream; every bound stream is a ByteArrayInputStream with its
   * exact length, and null or any other class raises SQLException.
   */
  public void setBLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName)
    throws SQLException {
    if (value instanceof byte[]) {
      byte[] b = (byte[]) value;
      stmt.setBinaryStream(index, 
			   new ByteArrayInputStream(b),
                           b.length);
    } else if (value instanceof InputStream) {
      InputStream ba = (InputStream) value;
      try {
        // The stream is read fully so the length sent is the real data length.
        byte[] b = readFully(ba);
        stmt.setBinaryStream(index,
			     new ByteArrayInputStream(b), 
			     b.length);
      } catch (Exception e) {
        throw new SQLException(
			       "InputStream not set: " + e.getMessage());
      }
    } else {
      if (value != null) {
        throw new SQLException("Java type for clob (write) not supported: "
			       + value.getClass().getName()
                               + " for field "
                               + fieldName
                               + " in table "
                               + tableName);
      } else {
	    throw new SQLException(
                                       "Java type for clob (write) not supported: value == null "
                                       + " for field "
                                       + fieldName
                                       + " in table "
                                       + tableName);
      }
    }
  }
  
  /**
   * String and char[] are streamed as characters with their char count, byte[] and InputStream as
   * ASCII with their byte count, and a Reader is passed through as given; null and other classes
   * raise SQLException.
   */
  public void setCLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName) 
    throws SQLException {
    
    if (value instanceof String) {
        String s = (String) value;
        stmt.setCharacterStream(index,
                                new StringReader(s),
                                s.length());
    } else if (value instanceof char[]) {
        String s = new String((char[]) value);
        stmt.setCharacterStream(index,
                                new StringReader(s),
                                s.length());
    } else if (value instanceof byte[]) {
        byte[] b = (byte[]) value;
        stmt.setAsciiStream(index,
                                new ByteArrayInputStream(b),
                                b.length);
    } else if (value instanceof InputStream) {
        InputStream ba = (InputStream) value;
        try {
            byte[] b = readFully(ba);
            stmt.setAsciiStream(index,
                                new ByteArrayInputStream(b), 
                                b.length);
        } catch (Exception e) {
            throw new SQLException(
                                   "InputStream not set: " + e.getMessage());
        }
    } else if (value instanceof Reader) {
        // The reader is not measured here, so the length argument is -1.
        stmt.setCharacterStream(index,(Reader)value,-1);
    } else {
            if (value != null) {
            throw new SQLException("Java type for clob (write) not supported: "
				       + value.getClass().getName()
                                       + " for field "
                                       + fieldName
				       + " in table "
                                       + tableName);
            } else {
                throw new SQLException(
				        "Java type for clob (write) not supported: value == null "
                                        + " for field "
				        + fieldName
                                        + " in table "
				        + tableName);
        }
    }
  }


  /**
   * Resolves an unknown type from the column cache only when both names are present, ignoring
   * lookup failures so the value is still bound with the marker type. Any exception during binding
   * is rethrown as SQLException carrying only its message.
   */
  private void setNumericTypes(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName) throws SQLException {
    try {
		try{
          if ((sqlType == Integer.MAX_VALUE) && (tableName!= null && fieldName != null)) {
            sqlType = getCachedColumnType(stmt,tableName,fieldName);
          }
        }catch(Exception ex){
        }

      // VARCHAR wins over the value's class, e.g. Integer 42 for a VARCHAR column is bound as the
      // string 42.
      if (sqlType == Types.VARCHAR) {
		  stmt.setString(index, value.toString());
      } else if (value instanceof Float) {
			stmt.setFloat(index, ((Float) value).floatValue());
      } else if (value instanceof Double) {
			stmt.setDouble(index, ((Double) value).doubleValue());
      } else if (value instanceof Long) {
			stmt.setLong(index, ((Long) value).longValue());
		} else if (value instanceof BigDecimal) {
			stmt.setBigDecimal(index, (BigDecimal) value);
        } else if (value instanceof BigInteger) {
          setBigInteger(stmt, index, (BigInteger)value);
	} else if (value instanceof Number) {

		// JDBC FLOAT is double precision, so it is bound with setDouble like the other decimal
		// types.
		if (sqlType == Types.FLOAT) {
			stmt.setDouble(index, ((Number) value).doubleValue());

		} else if (sqlType == Types.DOUBLE || sqlType == Types.DECIMAL
				|| sqlType == Types.REAL || sqlType == Types.NUMERIC) {

			stmt.setDouble(index, ((Number) value).doubleValue());

		} else if (sqlType == Types.SMALLINT) {

			// Narrowing keeps the low-order bits, e.g. Integer 70000 for a SMALLINT binds as 4464.
			stmt.setShort(index, ((Number) value).shortValue());

		} else if (sqlType == Types.INTEGER) {

			stmt.setInt(index, ((Number) value).intValue());

		} else if (sqlType == Types.BIGINT) {

			// BIGINT values are sent as a BigDecimal built from the long's decimal string, e.g.
			// Integer 7 becomes BigDecimal 7 with scale 0.
			BigDecimal bd = new BigDecimal(String
					.valueOf(((Number) value).longValue()));
			stmt.setBigDecimal(index, bd);

		} else if (sqlType == Types.TINYINT) {

			// Example: Integer 300 for a TINYINT binds as 44 after byte narrowing.
			stmt.setByte(index, ((Number) value).byteValue());

		} else {
			// Other column types use the driver's mapping, without a target type when the type is
			// still unknown.
			if (sqlType == Integer.MAX_VALUE)
				stmt.setObject(index, value);
			else
				stmt.setObject(index, value, sqlType);
		}

		} else {  
			if (sqlType == Integer.MAX_VALUE) {
				stmt.setObject(index, value);
			} else {
				stmt.setObject(index, value, sqlType);
			}
        }
    } catch(Exception ex) {
      throw new SQLException("Acme Persistence numeric type mapping failed:" +
                             ex.getMessage());
    }
  }


  public int getResultSetScrollType() throws SQLException {
    return SCROLL_TYPE;
  }

  public boolean insertAcceptLOBFields() {
    return ACCEPT_LOB;
  }
  
  public boolean supportsExtendedColumnName() {
    return EXTENDED_COLUMN_NAME;
  }

  /**
   * No count is computed; every call returns Integer.MAX_VALUE and leaves the result set
   * untouched.
   */
  public int getRowCount(final ResultSet rs) throws SQLException {
	  return Integer.MAX_VALUE;
  }

  public void setObject(PreparedStatement stmt,
      int index,
      Object value,
      int sqlType,
      String tableName,
      String fieldName,
      String filterString,
      List filterValues)
                          throws SQLException{
  
	  // The filter string and values are handed to the superclass unchanged.
	  super.setObject(stmt, index, value, sqlType, tableName, fieldName, filterString, filterValues);
	  return;
	  
	  
  }
  
    public Object getObject(ResultSet rs, Class type, int i, int sqlType, boolean isExchange, String clsName, String fieldName, Statement stmt)
      throws SQLException {
	Object retValue = null;
	if (isExchange) {
	    // Exchange reads skip all Sybase-specific handling.
	    return super.getObject(rs, type, i, sqlType, isExchange);
	}
		  
	if (sqlType == Integer.MAX_VALUE) {
	    // clsName serves as the table name for the lookup, and stmt must be a PreparedStatement
	    // for this cast to succeed.
	    sqlType = getCachedColumnType((PreparedStatement) stmt, clsName, fieldName);
	}
		
	// The column-position reader routes LONGVARCHAR and LONGVARBINARY to the LOB readers as well
	// as CLOB and BLOB.
	if (sqlType == Types.CLOB || sqlType == Types.LONGVARCHAR) {
	    retValue = getCLOB(rs, type, i);
	} else if (sqlType == Types.BLOB || sqlType == Types.LONGVARBINARY) {
	    retValue = getBLOB(rs, type, i);
	} else if (type == char.class || type == Character.class) {
	    String s = rs.getString(i);
	    // Only the first character is kept, e.g. abc reads as a; a null or empty string reads as
	    // null.
	    if (s != null && s.length() != 0) {
	
		retValue = new Character(s.charAt(0));
                
	    } else {
		retValue = null;
	    }
	} else if (type == Boolean.class && sqlType == Types.CHAR) {
	    String val = rs.getString(i);
	    retValue = stobool(val);
	} else {
	    retValue = super.getObject(rs, type, i, sqlType, isExchange);
	    // Values from the superclass are coerced for date and number targets, with the column
	    // position used in any error text.
	    retValue = analyseReturnedObject(type, retValue, null, i, true);
	}
		
	return retValue;
    }
	
    /**
     * After trimming, only exactly t is true, so a padded CHAR value of t followed by spaces reads
     * as true, while T, f or empty text read as false and null stays null.
     */
    private Boolean stobool(String val) {
	if (val == null) return null;
	
	if ("t".equals(val.trim())) {
	    return Boolean.TRUE;
	}
	
	return Boolean.FALSE;
    }


  /**
   * Name-based read; only CLOB and BLOB types go to the LOB readers here, so LONGVARCHAR and
   * LONGVARBINARY columns pass through the superclass.
   */
  public Object getObject(ResultSet rs, Class type, String tableName, String fieldName, int sqlType, boolean isExchange)
    throws SQLException {
    Object retValue = null;
    if(isExchange) {
      return super.getObject(rs, type, tableName, fieldName, sqlType, isExchange);    
    }
    if(sqlType==Integer.MAX_VALUE) {
      // This lookup passes the ResultSet rather than a statement and does not upper-case the table
      // name.
      sqlType = getCachedColumnType(rs, tableName, fieldName);
    }
    if(sqlType == Types.CLOB) {
      retValue = getCLOB(rs,type,fieldName);
    } else if(sqlType == Types.BLOB) {
      retValue = getBLOB(rs,type,fieldName);
    }else if(type == char.class || type == Character.class) {
      String s = rs.getString(fieldName);
      if( (s == null) || (s.length() == 0) ) {
        retValue = null;
      } else {
        retValue = new Character(s.charAt(0));
      }
    } else if( (type == Boolean.class) && (sqlType == Types.CHAR) ) {
      String val = rs.getString(fieldName);
      retValue = stobool(val);
    } else {
      retValue = super.getObject(rs, type, tableName, fieldName, sqlType, isExchange);
      retValue = analyseReturnedObject(type, retValue, fieldName, 0, false);
    }
    return retValue;
  }

    /**
     * A null table or field name returns the Integer.MAX_VALUE marker without calling the
     * superclass, so callers must still cope with an unknown type.
     */
    public int getCachedColumnType(PreparedStatement stmt, String tableName, String fieldName) throws SQLException {
      int returnType = Integer.MAX_VALUE; 
      if(tableName != null && fieldName != null) {
	  returnType = super.getCachedColumnType(stmt, tableName, fieldName);
      } 
	
      return returnType;
  }
  

  /**
   * Coerces a non-null value to the requested type: Timestamp or Time to java.sql.Date, any
   * java.util.Date to Timestamp or Time, Double or Float to BigDecimal, and Double, Float,
   * BigDecimal or BigInteger to Long. A date target with an incompatible value raises
   * JDOFatalUserException naming the column; null and unmatched cases pass through unchanged.
   */
  private Object analyseReturnedObject(Class type, Object retValue, String columnOrFieldName, int column, boolean usesColumnNumber) throws SQLException {
    String date_time_ex_description = null;
    if(usesColumnNumber) {
      date_time_ex_description = "Can't read date/time field at column: "+column;
    } else {
      date_time_ex_description = "Can't read date/time field: "+columnOrFieldName;
    }
    if(retValue != null) {
      
      if(type == java.sql.Date.class && !(retValue instanceof java.sql.Date)) {
	if(retValue instanceof Timestamp) {
	  Timestamp ts = (Timestamp) retValue;
	  retValue = new java.sql.Date(ts.getTime());
	} else if(retValue instanceof java.sql.Time) {
	  Time t = (Time) retValue;
	  retValue = new java.sql.Date(t.getTime());
	} else {
	  throw new JDOFatalUserException(date_time_ex_description);
	}
      } else if(type == Timestamp.class && !(retValue instanceof Timestamp)) {
	if(retValue instanceof java.util.Date) {
	  java.util.Date d = (java.util.Date) retValue;
	  retValue = new Timestamp(d.getTime());
	} else {
	  throw new JDOFatalUserException(date_time_ex_description);
	}
      } else if(type == java.sql.Time.class && !(retValue instanceof Time)) {
	if(retValue instanceof java.util.Date) {
	  java.util.Date d = (java.util.Date) retValue;
	  retValue = new Time(d.getTime());
	} else {
	  throw new JDOFatalUserException(date_time_ex_description);
	}
      } else if(type == BigDecimal.class && !(retValue instanceof BigDecimal)) {
	if(retValue instanceof Double) {
	  // new BigDecimal(double) keeps the exact binary value, e.g. 0.1 becomes
	  // 0.1000000000000000055511151231257827021181583404541015625.
	  retValue = new BigDecimal(((Double)retValue).doubleValue());
	} else if(retValue instanceof Float) {
	  retValue = new BigDecimal(((Float)retValue).floatValue());
	}
      } else if(type == Long.class) {
	if(retValue instanceof Double) {
	  // longValue truncates toward zero, e.g. 2.9 becomes 2 and -2.9 becomes -2.
	  retValue = new Long(((Double)retValue).longValue());
	} else if(retValue instanceof Float) {
	  retValue = new Long(((Float)retValue).longValue());
	} else if(retValue instanceof BigDecimal) {
	  retValue = new Long(((BigDecimal)retValue).longValue());
	} else if(retValue instanceof BigInteger) {
	  retValue = new Long(((BigInteger)retValue).longValue());
	}
      }
    }
    return retValue;
  }

  /**
   * Reads character by character to the end; a null reader gives null, an IOException becomes
   * SQLException, and the reader is left open.
   */
  private String getStringFromReader(Reader r) throws SQLException {
    if (r == null) {
      return null;
	}
	StringBuffer sb = new StringBuffer();
			try {
				int c;
				while ((c = r.read()) != -1) {
					sb.append((char) c);
				}
			} catch (IOException ex) {
				throw new SQLException("Error while working with BLOB/CLOB: " + ex.getMessage());
			}
			return sb.toString();

	}

}
