/*
 * Maps values between JDBC and Java objects for Informix, on top of the shared base-class mapping.
 * Reads go through the two getObject variants. Each resolves an unknown SQL type, marked by
 * Integer.MAX_VALUE, from cached column metadata, then sends CLOB and BLOB to LOB readers and
 * everything else to the base class. The result is then coerced to the requested date/time or
 * BigDecimal class. Writes go through setObject, which first lets sharedSetObject claim the value
 * and then dispatches on the value's class to the date, numeric, LOB, boolean or generic setters.
 * The date setters fall back to other setters when the declared type fails. Exchange operations
 * skip all Informix-specific handling.
 */
package com.norsanor.ibo.dbsupport.informix10x;

import com.norsanor.ibo.jdbc.database.AbstractResultSetInfo;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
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

/**
 * ResultSetInfo wrapper for resultset's Informix specific SQL types
 */
public class InformixResultSetInfo extends AbstractResultSetInfo {
	
	private static final boolean USE_REAL_METADATA = true;
	private static final boolean DEBUG = false;
	/**
	 * Returned by getResultSetScrollType; a scroll-insensitive result set can be moved both ways
	 * and does not reflect changes made by others after it was opened.
	 */
	private final int SCROLL_TYPE = ResultSet.TYPE_SCROLL_INSENSITIVE;
	
	private final String RESULTSET_INFO = "InformixResultSetInfo";
	
	/**
	 * Returned unchanged by insertAcceptLOBFields.
	 */
	private final boolean ACCEPT_LOB = true;
	
	/**
	 * Returned unchanged by supportsExtendedColumnName.
	 */
	private final boolean EXTENDED_COLUMN_NAME = true;
	
	
	/**
	 * Gets value from ResultSet into proper Java object field
	 * 
	 * @param rs
	 *            opened ResultSet
	 * @param returnType
	 *            type of returned object
	 * @param tableName
	 *            needed only when sqlType = Integer.MAX_VALUE
	 * @param fieldName
	 *            needed only when sqlType = Integer.MAX_VALUE
	 * @param sqlType
	 *            defined in java.sql.Types constants if Integer.MAX_VALUE then
	 *            will be asked for field type
	 */
	public Object getObject(ResultSet rs, Class returnType, String tableName,
			String fieldName, int sqlType, boolean isExchangeOp) throws SQLException {
		// Exchange operations return the base-class value as is, with no LOB routing and no date
		// or decimal coercion.
		if(isExchangeOp){
			return super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);
		}
		// Integer.MAX_VALUE marks an unknown SQL type. The field name is lowercased before the
		// metadata lookup, and a null name is passed on unchanged.
		if (sqlType == Integer.MAX_VALUE) {
			if (fieldName != null) {
				fieldName = fieldName.toLowerCase();
			}
			sqlType = getCachedColumnType(rs, tableName, fieldName);
		}
		// LOB columns return straight from the LOB readers and skip the conversions below.
		if (sqlType == Types.CLOB) {
			return getCLOB(rs, returnType, fieldName);
		}
		
		if(sqlType == Types.BLOB){
			return getBLOB(rs,returnType,fieldName);
		}

		// The base class may hand back a different date/time class from the one requested, so the
		// value is adjusted afterwards.
		Object retValue = super.getObject(rs,returnType,tableName,fieldName, sqlType, isExchangeOp);
		
		// retValue here may contain java.sql.Date, java.sql.Timestamp or java.sql.Time
		// because of this all must convert to expected type and return
		if (retValue != null) {
			// The millisecond value is kept. For example, a Timestamp at 1000 ms becomes a
			// java.sql.Date at 1000 ms. Any other non-Date value throws, naming the field.
			if (returnType == Date.class && !(retValue instanceof Date)) {
					if (retValue instanceof java.sql.Timestamp) {
						Timestamp ts = (Timestamp) retValue;
						retValue = new java.sql.Date(ts.getTime());
					} else if (retValue instanceof java.sql.Time) {
						java.sql.Time t = (java.sql.Time) retValue;
						retValue = new java.sql.Date(t.getTime());
					} else {
						throw new JDOFatalUserException(
								"Can't read date/time field: " + fieldName);
					}
			} else if (returnType == java.sql.Timestamp.class
					&& !(retValue instanceof java.sql.Timestamp)) {
					// The java.util.Date test also matches java.sql.Date and java.sql.Time, since
					// both subclass it, so any date-like value becomes a Timestamp with the same
					// milliseconds.
					if (retValue instanceof java.util.Date) {
						java.util.Date d = (java.util.Date) retValue;
						retValue = new Timestamp(d.getTime());
					} else if (retValue instanceof java.sql.Date) {
						java.sql.Date d = (java.sql.Date) retValue;
						retValue = new Timestamp(d.getTime());
					} else {
						throw new JDOFatalUserException(
								"Can't read date/time field: " + fieldName);
					}
			} else if (returnType == java.sql.Time.class
					&& !(retValue instanceof java.sql.Time)) {
					if (retValue instanceof java.util.Date) {
						java.util.Date d = (java.util.Date) retValue;
						retValue = new java.sql.Time(d.getTime());
					} else if (retValue instanceof java.sql.Date) {
						java.sql.Date d = (java.sql.Date) retValue;
						retValue = new java.sql.Time(d.getTime());
					} else {
						throw new JDOFatalUserException(
								"Can't read date/time field: " + fieldName);
					}
			} else if(returnType==java.math.BigDecimal.class && !(retValue instanceof java.math.BigDecimal)){
				if(retValue instanceof Double){
					retValue = new BigDecimal(((Double)retValue).doubleValue());
				} else if(retValue instanceof Float){
					retValue = new BigDecimal(((Float)retValue).floatValue());
				}
			}
		}

		return retValue;
	}
	
	
	
	/**
	 * Sets field value into statement with correct SQL types.
	 * 
	 * @param stmt
	 *            source statement
	 * @param index
	 *            parameter index in the SQL statement
	 * @param value
	 *            java.object to store
	 * @param sqlType
	 *            defined in java.sql.Types constants if
	 *            Integer.MAX_VALUE will be asked for type if required
	 */
	public void setObject(PreparedStatement stmt, int index, Object value,
			int sqlType, String tableName, String fieldName) throws SQLException {
		// The base class gets the first chance to bind the value; when it reports true, none of
		// the Informix handling runs.
		boolean handled = sharedSetObject(stmt,index,value,sqlType,tableName,fieldName);
		if(handled) return;

		// An unknown type is looked up through the statement's metadata; it can still be
		// Integer.MAX_VALUE afterwards if the lookup finds nothing.
		if (sqlType == Integer.MAX_VALUE) {
			if (fieldName != null) {
				fieldName = fieldName.toLowerCase();
			}
			sqlType = getCachedColumnType(stmt, tableName, fieldName);
		}

		// A null with a still-unknown type goes to setNullWithType, which retries the lookup and
		// falls back to Types.OTHER.
		if (value == null) {
			if(sqlType == Integer.MAX_VALUE){
				setNullWithType(stmt,index,sqlType, tableName,fieldName);
			} else {
				stmt.setNull(index, sqlType);
			}
		} else if (sqlType == Types.CLOB) {
			setCLOB(stmt, index, value, tableName, fieldName);
		} else if(sqlType == Types.BLOB) {
			setBLOB(stmt, index, value, tableName, fieldName);
		} else if (value instanceof java.util.Date) {
			setDateTypes(stmt, index, value, sqlType,
					tableName, fieldName);
		} else if (value instanceof Number) {
			setNumericTypes(stmt, index, value, sqlType, tableName, fieldName);
		} else if (value instanceof Character) {
			stmt.setString(index, value.toString());
		} else if (value instanceof String) {
			stmt.setString(index, (String) value);
		} else if (value instanceof Boolean){
			// With a BIT or unknown column type, a Boolean is bound as the integer 1 or 0; any
			// other declared type is passed to the driver with the Boolean itself.
			if(sqlType==Types.BIT || sqlType==Integer.MAX_VALUE){
				boolean bval = ((Boolean)value).booleanValue();
				int ival = bval?1:0;
				stmt.setInt(index,ival);
			} else {
				stmt.setObject(index, value,sqlType);
			}
		} else {
			// Any remaining class is left to the driver, with the SQL type given only when it is
			// known.
			if (sqlType == Integer.MAX_VALUE) {
				stmt.setObject(index, value);
			} else {
				stmt.setObject(index, value, sqlType);
			}
		}
	}
	
	/**
	 * First tries the declared type. On any failure it looks up the real column type and retries
	 * with it when it differs, or else recurses with the type unknown. That recursive call takes
	 * the else branch, so recursion stops after one level.
	 */
	private final void setDateTypes(PreparedStatement stmt,
			int index,
			Object value,
			int sqlType,
			String table, String field) throws SQLException {
		if (sqlType != Integer.MAX_VALUE) {
			try{
				setDateTypeWithSqlType(stmt, index, value, sqlType);
			} catch(Exception ex){
				// this is done in case incorrect SQL type is defined
				int convColumnType = getCachedColumnType(stmt,table,field);
				// The retry with the looked-up type is not wrapped in a catch, so its failure
				// propagates to the caller.
				if(convColumnType != Integer.MAX_VALUE && convColumnType!=sqlType){
					setDateTypeWithSqlType(stmt, index, value, convColumnType);
				} else {
					setDateTypes(stmt, index, value, Integer.MAX_VALUE,table,field);
				}
			}
		} else {
			// With no declared type, the cached column type decides the binding when it is known.
			int convColumnType = getCachedColumnType(stmt,table,field);
			if(convColumnType == Integer.MAX_VALUE){
				// column type is unknown, try each date/time setter in turn
				try{
					// Binds by the value's runtime class; a plain java.util.Date is sent as a
					// Timestamp with the same milliseconds.
					if (value instanceof java.sql.Date) {
						stmt.setDate(index, (java.sql.Date) value);
					} else if (value instanceof java.sql.Timestamp) {
						stmt.setTimestamp(index, (java.sql.Timestamp) value);
					} else if (value instanceof java.sql.Time) {
						stmt.setTime(index, (java.sql.Time) value);
					} else {
						stmt.setTimestamp(index, new java.sql.Timestamp(((java.util.Date) value).getTime()));
					}
				} catch(Exception ex){
					// This fallback tries setDate, setTimestamp and setTime in turn with a direct
					// cast. A cast that does not match the value's class throws and is swallowed,
					// so the next setter is tried. Only when all three fail is JDOFatalException
					// raised.
					boolean sqlTryAndError = false;
					try{
						stmt.setDate(index, (java.sql.Date) value);
					} catch(Exception sex){
						sqlTryAndError = true;
					}
					if(sqlTryAndError==true){
						try{
							stmt.setTimestamp(index, (java.sql.Timestamp) value);
							sqlTryAndError = false;
						} catch(Exception sex){
							sqlTryAndError = true;
						}
					}
					if(sqlTryAndError==true){
						try{
							stmt.setTime(index, (java.sql.Time) value);
							sqlTryAndError = false;
						} catch(Exception sex){
							sqlTryAndError = true;
						}
					}
					if(sqlTryAndError==true){
						throw new JDOFatalException("Can not store date/time value");
					}
				}
			} else {
				setDateTypeWithSqlType(stmt, index, value, convColumnType);
			}
		}
	}
	
	/**
	 * Converts the value to the java.sql class that matches the type, keeping getTime
	 * milliseconds; for example, a Timestamp bound as DATE becomes a java.sql.Date with the same
	 * millis. Any type other than DATE, TIMESTAMP or TIME throws, and setDateTypes catches that to
	 * retry with the metadata type.
	 */
	private void setDateTypeWithSqlType(PreparedStatement stmt,
			int index,
			Object value,
			int type) throws SQLException {
		// Every branch below assumes a java.util.Date or a subclass; setObject only calls in here
		// with such values.
		if (type == java.sql.Types.DATE) {
			if (value instanceof java.sql.Date) {
				stmt.setDate(index, (java.sql.Date) value);
			} else if (value instanceof java.sql.Timestamp) {
				java.sql.Date dtValue = new java.sql.Date(
						((java.sql.Timestamp) value).getTime());
				value = dtValue;
				stmt.setDate(index, dtValue);
			} else if (value instanceof java.sql.Time) {
				java.sql.Date dtValue = new java.sql.Date(
						((java.sql.Time) value).getTime());
				value = dtValue;
				stmt.setDate(index, dtValue);
			} else if (value instanceof java.util.Date) {
				java.sql.Date dtValue = new java.sql.Date(
						((java.util.Date) value).getTime());
				value = dtValue;
				stmt.setDate(index, dtValue);
			}
		} else if (type == java.sql.Types.TIMESTAMP) {
			if (value instanceof java.sql.Date) {
				java.sql.Timestamp dtValue = new java.sql.Timestamp(
						((java.sql.Date) value).getTime());
				value = dtValue;
				stmt.setTimestamp(index, dtValue);
			} else if (value instanceof java.sql.Timestamp) {
				stmt.setTimestamp(index, (java.sql.Timestamp) value);
			} else if (value instanceof java.sql.Time) {
				java.sql.Timestamp dtValue = new java.sql.Timestamp(
						((java.sql.Time) value).getTime());
				value = dtValue;
				stmt.setTimestamp(index, dtValue);
			} else if (value instanceof java.util.Date) {
				java.sql.Timestamp dtValue = new java.sql.Timestamp(
						((java.util.Date) value).getTime());
				value = dtValue;
				stmt.setTimestamp(index, dtValue);
			}
		} else if (type == java.sql.Types.TIME) {
			if (value instanceof java.sql.Date) {
				java.sql.Time dtValue = new java.sql.Time(
						((java.sql.Date) value).getTime());
				value = dtValue;
				stmt.setTime(index, dtValue);
			} else if (value instanceof java.sql.Timestamp) {
				java.sql.Time dtValue = new java.sql.Time(
						((java.sql.Timestamp) value).getTime());
				value = dtValue;
				stmt.setTime(index, dtValue);
			} else if (value instanceof java.sql.Time) {
				stmt.setTime(index, (java.sql.Time) value);
			} else if (value instanceof java.util.Date) {
				java.sql.Time dtValue = new java.sql.Time(
						((java.util.Date) value).getTime());
				value = dtValue;
				stmt.setTime(index, dtValue);
			}
		} else {
			throw new JDOFatalException("Can not store date/time value");
		}
	}
	
	/**
	 * A known type is used directly. Otherwise the cached column type is used, with Types.OTHER
	 * when the lookup still returns Integer.MAX_VALUE.
	 */
	private final void setNullWithType(PreparedStatement stmt,
			int index,
			int sqlType, String table, String field) throws SQLException {
		if (sqlType != Integer.MAX_VALUE) {
			stmt.setNull(index, sqlType);
		} else {
			int convColumnType = getCachedColumnType(stmt,table,field);
			if(convColumnType == Integer.MAX_VALUE){
				stmt.setNull(index,java.sql.Types.OTHER);
			} else {
				stmt.setNull(index, convColumnType);
			}
		}
	}
	
	
	/**
	 * Strings and Readers are bound as character streams with an explicit length; all other values
	 * go to the base class implementation.
	 */
	public void setCLOB(PreparedStatement stmt, int index, Object value,
            String tableName, String fieldName) throws SQLException {
        if (value instanceof String) {
            // Bound as a character stream; the length passed is the character count.
            String s = (String)value;
            // A String is bound as a character stream whose length is its character count.
            stmt.setCharacterStream(index, new StringReader(s), s.length());
        } else if(value instanceof java.io.Reader){
            try{
                java.io.Reader r = (java.io.Reader)value;
                StringBuffer sb = new StringBuffer();
                // The Reader is read in chunks of 1024 characters until read returns -1, so the
                // whole content is held in memory and its length is known before binding.
                char[] temp = new char[1024];
                int count;
                while((count=r.read(temp))!=-1){
                    sb.append(temp,0,count);
                }
                stmt.setCharacterStream(index, new StringReader(sb.toString()), sb.length());
            } catch(IOException ex){
                // An IOException is rethrown as SQLException carrying only its message.
                throw new SQLException("Failed to convert java.io.Reader to StringBuffer: "+
                                       ex.getMessage());
            }
        } else {
            super.setCLOB(stmt, index, value, tableName, fieldName);
        }
    }
	
	/**
	 * Resolves an unknown type only when both names are present, and ignores lookup failures so
	 * the type can stay Integer.MAX_VALUE. Exact boxed primitives are then bound by their own
	 * class, whatever the column type. Other Numbers, or boxed values whose setter threw, go
	 * through the type-dependent setter.
	 */
	private void setNumericTypes(PreparedStatement stmt, int index,
			Object value, int sqlType, String tableName,
			String fieldName) throws SQLException {
		// check the column type to use it for casting
		// objects to target SQL types
		try {
			if (sqlType == Integer.MAX_VALUE
					&& (tableName != null && fieldName != null)) {
				sqlType = getCachedColumnType(stmt, tableName, fieldName);
			}
		} catch (Exception ex) {
			// store as it is
		}
		boolean handled = false;
		try {
			// If the boxed setter throws, the type-dependent setter runs inside the catch; an
			// exception it throws there propagates without the SQLException wrapping used below.
			handled = setSQLTypeInDependentNumericTypes(stmt, index, value);
			if(handled) return;
		} catch ( Exception ex ){
			setSQLTypeDependentNumericTypes(stmt, index, value, sqlType);
			handled = true;
		}
		try{
			if(!handled){
				setSQLTypeDependentNumericTypes(stmt, index, value, sqlType);	
			}
		} catch(Exception ex){
			throw new SQLException("Numeric Type Mapping failed "+ex.getMessage());
		}
	}
	
	/**
	 * A BigDecimal goes as a string for VARCHAR columns and as a BigDecimal otherwise, and a
	 * BigInteger goes through the base setBigInteger. Any other Number is narrowed to the column
	 * type, so 300 bound as TINYINT becomes byteValue 44. DECIMAL, NUMERIC and REAL are bound
	 * through setDouble.
	 */
	private void setSQLTypeDependentNumericTypes(PreparedStatement stmt,
			int index,
			Object value,
			int sqlType) throws SQLException {
		if (value instanceof java.math.BigDecimal) {
			if (sqlType == java.sql.Types.VARCHAR) {
				stmt.setString(index, value.toString());
			} else {
				stmt.setBigDecimal(index, (java.math.BigDecimal) value);
			}
		} else if (value instanceof java.math.BigInteger) {
			setBigInteger(stmt, index, (java.math.BigInteger) value);
		} else if (value instanceof Number) {
			if(sqlType== Types.FLOAT){
				stmt.setFloat(index, ((Number)value).floatValue());
			} else if(sqlType==Types.DOUBLE ||
					sqlType==Types.DECIMAL ||
					sqlType==Types.NUMERIC ||
					sqlType==Types.REAL){
				stmt.setDouble(index, ((Number)value).doubleValue());
			} else if( sqlType == Types.TINYINT ){
				stmt.setByte(index, ((Number)value).byteValue());
			} else if(sqlType == Types.SMALLINT){
				stmt.setShort(index, ((Number)value).shortValue());
			} else if(sqlType == Types.INTEGER){
				stmt.setInt(index, ((Number)value).intValue());
			} else if(sqlType == Types.BIGINT){
				stmt.setLong(index, ((Number)value).longValue());
			} else {
				// Unmapped types leave the conversion to the driver, passing the SQL type only
				// when it is known.
				if(sqlType != Integer.MAX_VALUE){
					stmt.setObject(index, value,sqlType);
				} else {
					stmt.setObject(index, value);
				}
			}
		}
	}
	
	/**
	 * Matches exact boxed classes only, and returns false for BigDecimal, BigInteger and any other
	 * Number so that the caller takes the type-dependent path.
	 */
	private boolean setSQLTypeInDependentNumericTypes(PreparedStatement stmt,
			int index,
			Object value) throws SQLException {
		boolean handled = false;
		if(value instanceof java.lang.Byte){
			stmt.setByte(index,((Byte)value).byteValue());
			handled = true;
		} else if(value instanceof java.lang.Short){
			stmt.setShort(index, ((Short)value).shortValue());
			handled = true;
		} else if(value instanceof java.lang.Integer){
			stmt.setInt(index, ((Integer)(value)).intValue());
			handled = true;
		} else if(value instanceof java.lang.Long){
			stmt.setLong(index, ((Long)value).longValue());
			handled = true;
		} else if(value instanceof java.lang.Float){
			stmt.setFloat(index, ((Float)value).floatValue());
			handled = true;
		} else if(value instanceof java.lang.Double){
			stmt.setDouble(index, ((Double)value).doubleValue());
			handled = true;
		}
		return handled;
	}
	
	
	/**
	 * Defines scroll type for enumeration
	 */
	public int getResultSetScrollType() throws SQLException {
		return SCROLL_TYPE;
	}
	
	/**
	 * Defines does resultset really supports Blob and Clob types.
	 */
	public boolean insertAcceptLOBFields() {
		return ACCEPT_LOB;
	}
	
	/**
	 * Defines does ResultSetMetaData methods getColumnName and
	 * getColumnLabel return qualified name of the column.
	 */
	public boolean supportsExtendedColumnName() {
		return EXTENDED_COLUMN_NAME;
	}


	/**
	 * Delegates unchanged to the base row count.
	 */
	public int getRowCount(ResultSet rs) throws SQLException {
		return super.getRowCount(rs);
	}
	
	/**
	 * The filter-aware variant goes straight to the base class, without the Informix dispatch of
	 * the six-argument setObject.
	 */
	public void setObject(PreparedStatement stmt,
			int index,
			Object value, 
			int sqlType, 
			String tableName, 
			String fieldName, String filterString, List filterValues) throws SQLException {
		super.setObject(stmt, index, value, sqlType, tableName, fieldName, filterString, filterValues);
	}
	
	/**
	 * Mirrors the name-based getObject but reads by column index. When the type is unknown, stmt
	 * is cast to PreparedStatement for the metadata lookup, so passing any other Statement then
	 * raises ClassCastException.
	 */
	public Object getObject(ResultSet rs, Class returnType, 
			int column, int sqlType, boolean isExchangeOp, 
			String tableName, String fieldName, Statement stmt) throws SQLException {
		if(isExchangeOp){
			return super.getObject(rs, returnType, column, sqlType, isExchangeOp);
		}
		if (sqlType == Integer.MAX_VALUE) {
			if (fieldName != null) {
				fieldName = fieldName.toLowerCase();
			}
			sqlType = getCachedColumnType((PreparedStatement) stmt, tableName, fieldName);
		}
		// LOB columns are read by index and skip the conversions below.
		if (sqlType == Types.CLOB) {
			return getCLOB(rs, returnType, column);
		}
		
		if(sqlType == Types.BLOB){
			return getBLOB(rs,returnType, column);
		}

		Object retValue = super.getObject(rs,returnType, column, sqlType, isExchangeOp);
		
		// retValue here may contain java.sql.Date, java.sql.Timestamp or java.sql.Time
		// because of this all must convert to expected type and return
		if (retValue != null) {
			// Uses the same millisecond-preserving coercions as the name-based variant; error
			// messages report the column index instead of the field name.
			if (returnType == Date.class && !(retValue instanceof Date)) {
					if (retValue instanceof java.sql.Timestamp) {
						Timestamp ts = (Timestamp) retValue;
						retValue = new java.sql.Date(ts.getTime());
					} else if (retValue instanceof java.sql.Time) {
						java.sql.Time t = (java.sql.Time) retValue;
						retValue = new java.sql.Date(t.getTime());
					} else {
						throw new JDOFatalUserException(
								"Can't read date/time field at column: " + column);
					}
			} else if (returnType == java.sql.Timestamp.class
					&& !(retValue instanceof java.sql.Timestamp)) {
					if (retValue instanceof java.util.Date) {
						java.util.Date d = (java.util.Date) retValue;
						retValue = new Timestamp(d.getTime());
					} else if (retValue instanceof java.sql.Date) {
						java.sql.Date d = (java.sql.Date) retValue;
						retValue = new Timestamp(d.getTime());
					} else {
						throw new JDOFatalUserException(
								"Can't read date/time field at column: " + column);
					}
			} else if (returnType == java.sql.Time.class
					&& !(retValue instanceof java.sql.Time)) {
					if (retValue instanceof java.util.Date) {
						java.util.Date d = (java.util.Date) retValue;
						retValue = new java.sql.Time(d.getTime());
					} else if (retValue instanceof java.sql.Date) {
						java.sql.Date d = (java.sql.Date) retValue;
						retValue = new java.sql.Time(d.getTime());
					} else {
						throw new JDOFatalUserException(
								"Can't read date/time field at column: " + column);
					}
			} else if(returnType==java.math.BigDecimal.class && !(retValue instanceof java.math.BigDecimal)){
				if(retValue instanceof Double){
					retValue = new BigDecimal(((Double)retValue).doubleValue());
				} else if(retValue instanceof Float){
					retValue = new BigDecimal(((Float)retValue).floatValue());
				}
			}
		}

		return retValue;
	}
}
