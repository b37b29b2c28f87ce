/*
 * Converts values between JDBC and Java on top of AbstractResultSetInfo. On reads, both getObject
 * overloads pass exchange operations straight to the base class, send CLOB and BLOB columns to
 * getCLOB/getBLOB, and otherwise coerce the base result to the requested date/time or BigDecimal
 * class. On writes, setObject lets sharedSetObject try first, then dispatches by null, LOB type,
 * date value or number to private helpers. Throughout, an sqlType of Integer.MAX_VALUE means no
 * known SQL type, and helpers then ask getCachedColumnType, which may also answer
 * Integer.MAX_VALUE.
 */
package com.norsanor.ibo.dbsupport.informix93;

import com.norsanor.ibo.jdbc.database.AbstractResultSetInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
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

/**
 * Informix specific result set handling.
 */
public class InformixResultSetInfo extends AbstractResultSetInfo {

	static private final boolean DEBUG = false;
	
	/**
	 * Fixed capability answers returned unchanged by getResultSetScrollType, insertAcceptLOBFields
	 * and supportsExtendedColumnName; the scroll type is the standard scrollable kind that does
	 * not reflect changes made by others.
	 */
	private final int SCROLL_TYPE = ResultSet.TYPE_SCROLL_INSENSITIVE;
	private final String RESULTSET_INFO = "InformixResultSetInfo";
	private final boolean ACCEPT_LOB = true;
	private final boolean EXTENDED_COLUMN_NAME = true;
	
	/**
	 * Reads a column by name; outside the LOB and exchange cases the base class reads the value
	 * and it is converted only when the driver returned a class other than returnType, while a
	 * null read stays null.
	 */
	public Object getObject(ResultSet rs, Class returnType, String tableName, String fieldName, int sqlType, boolean isExchangeOp) throws SQLException {
		
		if(isExchangeOp){
			// return from superclass (import/export tools)
			return super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);
		}
		if(sqlType == Types.CLOB){
			return getCLOB(rs, returnType, fieldName);
		}
		if(sqlType == Types.BLOB){
			return getBLOB(rs, returnType, fieldName);
		}
		
		Object retValue = super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);
		if(retValue != null){
			// Conversions copy the millisecond count from getTime(), so a Timestamp asked for as
			// Date keeps its time of day in the millis; a value of no date/time class throws
			// JDOFatalUserException naming the field.
			if(returnType == Date.class){
				if(!(retValue instanceof Date)){
					if(retValue instanceof Timestamp){
						Timestamp ts = (Timestamp)retValue;
						retValue = new Date(ts.getTime());
					} else if(retValue instanceof Time){
						Time t = (Time)retValue;
						retValue = new Date(t.getTime());
					} else throw new JDOFatalUserException("Can't read date/time field: "+fieldName);
				}
			} else if(returnType == Timestamp.class){
				if(!(retValue instanceof Timestamp)){
					// Any java.util.Date, including java.sql.Date and Time, is rewrapped as a
					// Timestamp with the same milliseconds; other classes throw.
					if(retValue instanceof java.util.Date){
						java.util.Date d = (java.util.Date)retValue;
						retValue = new Timestamp(d.getTime());
					} else if(retValue instanceof Date){
						Date d = (Date)retValue;
						retValue = new Timestamp(d.getTime());
					} else throw new JDOFatalUserException("Can't read date/time field: "+fieldName);
				}
			} else if(returnType == Time.class){
				if(!(retValue instanceof Time)){
					if(retValue instanceof java.util.Date){
						java.util.Date d = (java.util.Date)retValue;
						retValue = new Time(d.getTime());
					} else if(retValue instanceof Date){
						Date d = (Date)retValue;
						retValue = new Time(d.getTime());
					} else throw new JDOFatalUserException("Can't read date/time field: "+fieldName);
				}
			} else if(returnType == BigDecimal.class){
				if(!(retValue instanceof BigDecimal)){
					if(retValue instanceof Double){
						retValue = new BigDecimal(((Double)retValue).doubleValue());
					} else if(retValue instanceof Float){
						retValue = new BigDecimal(((Float)retValue).floatValue());
					}
				}
			}
		}
		return retValue;
	}

	/**
	 * Binds a parameter: when sharedSetObject reports the value handled nothing more happens;
	 * otherwise the branches below are tried in order, so a Date value sent with sqlType CLOB
	 * still goes to setCLOB.
	 */
	public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName) throws SQLException {
	
		
		
		boolean handled = sharedSetObject(stmt, index, value, sqlType, tableName, fieldName);
		if(handled) return;
		// common non-handled object setting
		
		if(value == null){
			// With no known SQL type the null goes to setNullValue, which looks up the column
			// type; otherwise the given type is used directly.
			if(sqlType == Integer.MAX_VALUE) setNullValue(stmt, index, sqlType, tableName, fieldName);
			else stmt.setNull(index, sqlType);
		} else if(sqlType == Types.CLOB){
			setCLOB(stmt, index, value, tableName, fieldName);
		} else if(sqlType == Types.BLOB){
			setBLOB(stmt, index, value, tableName, fieldName);
		} else if(value instanceof java.util.Date) {
			setDateTypes(stmt, index, value, sqlType, tableName, fieldName);
		} else if(value instanceof Number){
			setNumericTypes(stmt, index, value, sqlType, tableName, fieldName);
		} else {
			// Values of any other class are left to the driver, with the SQL type passed only when
			// one is known.
			if(sqlType == Integer.MAX_VALUE) stmt.setObject(index, value);
			else stmt.setObject(index, value, sqlType);
		}
	}

	/**
	 * With a known sqlType the value is converted to that type; any failure, including an
	 * unsupported type, triggers one retry with the cached column type if that is known and
	 * different, else a recursive call with Integer.MAX_VALUE. The recursion ends because that
	 * branch never calls back, and an exception from either retry propagates.
	 */
	private final void setDateTypes(PreparedStatement stmt, int index, Object value, int sqlType, String table, String field) throws SQLException {
		
		if(sqlType != Integer.MAX_VALUE){
			try{
				setDateTypeWithSqlType(stmt, index, value, sqlType);
			} catch(Exception ex){
				// Retry : convert the column type and try again
				int convColumnType = getCachedColumnType(stmt, table, field);
				if(convColumnType != Integer.MAX_VALUE && convColumnType != sqlType){
					setDateTypeWithSqlType(stmt, index, value, convColumnType);
				} else {
					// last change : Integer.MAX_VALUE with the value type as sql Type
					setDateTypes(stmt, index, value, Integer.MAX_VALUE, table, field);
				}
			}
			
		} else {
			// With no known type, a known cached column type decides the target class; without one
			// the value binds by its own class.
			int convColumnType = getCachedColumnType(stmt, table, field);
			if(convColumnType == Integer.MAX_VALUE){
				try{
					// Binds by the value's own class; a plain java.util.Date as a Timestamp.
					if(value instanceof Date){
						stmt.setDate(index, (Date)value);
					} else if(value instanceof Timestamp){
						stmt.setTimestamp(index, (Timestamp)value);
					} else if(value instanceof Time){
						stmt.setTime(index, (Time)value);
					} else {
						stmt.setTimestamp(index, new Timestamp(((java.util.Date)value).getTime()));
					}
				} catch(Exception ex){
					boolean sqlTryAndError = false;
					try{
						stmt.setDate(index, (Date)value);
					} catch(Exception sex){
						sqlTryAndError = true;
					}
					if(sqlTryAndError){
						try{
							stmt.setTimestamp(index, (Timestamp)value);
							sqlTryAndError = false;
						} catch(Exception sex){
							sqlTryAndError = true;
						}
					}
					if(sqlTryAndError){
						try{
							stmt.setTime(index, (Time)value);
							sqlTryAndError = false;
						} catch(Exception sex){
							sqlTryAndError = true;
						}
					}
					if(sqlTryAndError){
						throw new JDOFatalException("Can not store date/time value");
					}
				}
			}
			else {
				setDateTypeWithSqlType(stmt, index, value, convColumnType);
			}
		}
		
	}

	/**
	 * Converts value to the JDBC class matching type by its millisecond count and binds it.
	 * Timestamp, Time and java.sql.Date are tested before java.util.Date because all three extend
	 * it; types other than DATE, TIMESTAMP and TIME throw JDOFatalException, which setDateTypes
	 * catches to retry.
	 */
	private void setDateTypeWithSqlType(PreparedStatement stmt, int index, Object value, int type) throws SQLException {
		
		if(type == Types.DATE){
			if(value instanceof Date){
				stmt.setDate(index, (Date)value);
			} else if(value instanceof Timestamp){
				Date dtValue = new Date(((Timestamp)value).getTime());
				value = dtValue;
				stmt.setDate(index,dtValue);
			} else if(value instanceof Time){
				Date dtValue = new Date(((Time)value).getTime());
				value = dtValue;
				stmt.setDate(index,dtValue);
			} else if(value instanceof java.util.Date){
				Date dtValue = new Date(((java.util.Date)value).getTime());
				value = dtValue;
				stmt.setDate(index,dtValue);
			}
		} else if(type == Types.TIMESTAMP){
			if(value instanceof Date){
				Timestamp dtValue = new Timestamp(((Date)value).getTime());
				value = dtValue;
				stmt.setTimestamp(index,dtValue);
			} else if(value instanceof Timestamp){
				stmt.setTimestamp(index, (Timestamp)value);
			} else if(value instanceof Time){
				Timestamp dtValue = new Timestamp(((Time)value).getTime());
				value = dtValue;
				stmt.setTimestamp(index,dtValue);
			} else if(value instanceof java.util.Date){
				Timestamp dtValue = new Timestamp(((java.util.Date)value).getTime());
				value = dtValue;
				stmt.setTimestamp(index,dtValue);
			}
		} else if(type == Types.TIME){
			if(value instanceof Date){
				Time dtValue = new Time(((Date)value).getTime());
				value = dtValue;
				stmt.setTime(index,dtValue);
			} else if(value instanceof Timestamp){
				Time dtValue = new Time(((Timestamp)value).getTime());
				value = dtValue;
				stmt.setTime(index,dtValue);
			} else if(value instanceof Time){
				stmt.setTime(index, (Time)value);
			} else if(value instanceof java.util.Date){
				Time dtValue = new Time(((java.util.Date)value).getTime());
				value = dtValue;
				stmt.setTime(index,dtValue);
			}
		} else throw new JDOFatalException("Can not store date/time value");
	}
	
	
	/**
	 * Binds SQL NULL with a concrete type, since setNull needs one; an unknown type is first
	 * looked up as the column's cached type.
	 */
	private final void setNullValue(PreparedStatement stmt, int index, int sqlType, String table, String field) throws SQLException {

		// determine the column type
		if(sqlType != Integer.MAX_VALUE) stmt.setNull(index, sqlType);
		else {
			int convColumnType = getCachedColumnType(stmt, table, field);
			// for an unmapped column set NULL as OTHER
			if(convColumnType == Integer.MAX_VALUE) stmt.setNull(index, Types.OTHER);
			else stmt.setNull(index, convColumnType);
		}
	}
	
	public void setCLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName) throws SQLException {

		// strings and readers are stored as character streams, with the length in chars
		if(value instanceof String){
			String s = (String)value;
			stmt.setCharacterStream(index, new java.io.StringReader(s), s.length());
		}
		
		else if(value instanceof Reader){
			// A Reader is drained fully in 1024-char chunks so its total length is known before
			// binding; a 2500-char reader, for instance, can arrive as 1024 + 1024 + 452 and is
			// bound with length 2500. An IOException becomes an SQLException carrying its message.
			try{
				Reader r = (Reader)value;
				StringBuffer sb = new StringBuffer();
				char[] temp = new char[1024];
				int count;
				while((count = r.read(temp)) != -1){
					sb.append(temp, 0, count);
				}
		
				stmt.setCharacterStream(index, new java.io.StringReader(sb.toString()), sb.length());
			} catch(IOException ex){
				throw new SQLException("Failed to convert java.io.Reader to StringBuffer: "+ex.getMessage());
			}
		}
		else super.setCLOB(stmt, index, value, tableName, fieldName);
	}
	
	/**
	 * An unknown sqlType is replaced by the cached column type only when table and field names are
	 * both given; a failed lookup is ignored and leaves Integer.MAX_VALUE. Boxed primitives then
	 * bind by their own class; if that throws, the type-dependent path runs instead and its
	 * exception escapes unwrapped. Other numbers, such as BigDecimal or BigInteger, take the
	 * type-dependent path with failures wrapped as SQLException.
	 */
	private void setNumericTypes(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName) throws SQLException {
		
		 try {
			if(sqlType == Integer.MAX_VALUE && tableName != null && fieldName != null)
				sqlType = getCachedColumnType(stmt, tableName, fieldName);
		 } catch(Exception ex)
		 {
		 	// nothing else to do
		 }
		
		boolean handled = false;
		try {
			// The assignment records whether the class-only path took the value, so the block
			// below runs only for classes it left alone.
			if(handled = setSQLTypeInDependentNumericTypes(stmt, index, value)) return;
		} catch(Exception ex)
		{
			setSQLTypeDependentNumericTypes(stmt, index, value, sqlType);
			handled = true;
		}
				
		try {
			if(handled == false) setSQLTypeDependentNumericTypes(stmt, index, value, sqlType);
		} catch(Exception ex)
		{
			throw new SQLException("Numeric Type Mapping failed "+ex.getMessage());			
		}
		
	}
	
	private void setSQLTypeDependentNumericTypes(PreparedStatement stmt, int index, Object value, int sqlType) throws SQLException {

		// BigDecimal always binds as itself, whatever sqlType says.
		if(value instanceof BigDecimal){
			stmt.setBigDecimal(index, (BigDecimal)value);
		} else if(value instanceof BigInteger){
			// Narrowing setters keep only the low bits: a BigInteger of 2^32 + 5 sent as INTEGER
			// binds 5, and 300 sent as TINYINT binds 44.
			if(sqlType == Types.FLOAT){
				stmt.setFloat(index, ((BigInteger)value).floatValue());
			} else if(sqlType == Types.NUMERIC || sqlType == Types.DECIMAL){
				// bound whole as a BigDecimal, so no digit is lost
				setBigInteger(stmt, index, (BigInteger)value);
			} else if(sqlType == Types.DOUBLE || sqlType == Types.REAL){
				stmt.setDouble(index, ((BigInteger)value).doubleValue());
			} else if(sqlType == Types.TINYINT){
				stmt.setByte(index, ((BigInteger)value).byteValue());
			} else if(sqlType == Types.SMALLINT){
				stmt.setShort(index, ((BigInteger)value).shortValue());
			} else if(sqlType == Types.INTEGER){
				stmt.setInt(index, ((BigInteger)value).intValue());
			} else if(sqlType == Types.BIGINT){
				stmt.setLong(index, ((BigInteger)value).longValue());
			} else if(sqlType != Integer.MAX_VALUE){
				stmt.setObject(index, value, sqlType);
			} else setBigInteger(stmt, index, (BigInteger)value);
		} else if(value instanceof Number){
			// Here NUMERIC and DECIMAL bind through doubleValue, so a value keeps only a double's
			// roughly 15 to 17 significant digits.
			if(sqlType == Types.FLOAT){
				stmt.setFloat(index, ((Number)value).floatValue());
			} else if(sqlType == Types.DOUBLE || sqlType == Types.NUMERIC || sqlType == Types.DECIMAL || sqlType == Types.REAL){
				stmt.setDouble(index, ((Number)value).doubleValue());
			} else if(sqlType == Types.TINYINT){
				stmt.setByte(index, ((Number)value).byteValue());
			} else if(sqlType == Types.SMALLINT){
				stmt.setShort(index, ((Number)value).shortValue());
			} else if(sqlType == Types.INTEGER){
				stmt.setInt(index, ((Number)value).intValue());
			} else if(sqlType == Types.BIGINT){
				stmt.setLong(index, ((Number)value).longValue());
			} else if(sqlType != Integer.MAX_VALUE){
				stmt.setObject(index, value, sqlType);
			} else stmt.setObject(index, value);
		} 
	}	
	
	/**
	 * Binds the six boxed primitive classes with their own setter, ignoring any SQL type, and
	 * returns whether one matched; BigDecimal, BigInteger and other Number classes return false.
	 */
	private boolean setSQLTypeInDependentNumericTypes(PreparedStatement stmt, int index, Object value) throws SQLException {
		
		boolean handled = false;
		if(value instanceof Byte){
			stmt.setByte(index, ((Byte)value).byteValue());
			handled = true;
		} else if(value instanceof Short){
			stmt.setShort(index, ((Short)value).shortValue());
			handled = true;
		} else if(value instanceof Integer){
			stmt.setInt(index, ((Integer)value).intValue());
			handled = true;
		} else if(value instanceof Long){
			stmt.setLong(index, ((Long)value).longValue());
			handled = true;
		} else if(value instanceof Float){
			stmt.setFloat(index, ((Float)value).floatValue());
			handled = true;
		} else if(value instanceof Double){
			stmt.setDouble(index, ((Double)value).doubleValue());
			handled = true;
		}

		return handled;
	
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

	public int getRowCount(ResultSet rs) throws SQLException {
		return super.getRowCount(rs);
	}

	public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName, String filterString, List filterValues) throws SQLException {
		super.setObject(stmt, index, value, sqlType, tableName, fieldName, filterString, filterValues);
	}

	/**
	 * Same flow as the name-based getObject, but reads by column position, and conversion errors
	 * name the column number.
	 */
	public Object getObject(ResultSet rs, Class returnType, int column, int sqlType, boolean isExchangeOp) throws SQLException {
		if(isExchangeOp){
			// return from superclass (import/export tools)
			return super.getObject(rs, returnType, column, sqlType, isExchangeOp);
		}
		if(sqlType == Types.CLOB){
			return getCLOB(rs, returnType, column);
		}
		if(sqlType == Types.BLOB){
			return getBLOB(rs, returnType, column);
		}

		
		Object retValue = super.getObject(rs, returnType, column, sqlType, isExchangeOp);
		if(retValue != null){
			if(returnType == Date.class){
				if(!(retValue instanceof Date)){
					if(retValue instanceof Timestamp){
						Timestamp ts = (Timestamp)retValue;
						retValue = new Date(ts.getTime());
					} else if(retValue instanceof Time){
						Time t = (Time)retValue;
						retValue = new Date(t.getTime());
					} else throw new JDOFatalUserException("Can't read date/time field at column: "+column);
				}
			} else if(returnType == Timestamp.class){
				if(!(retValue instanceof Timestamp)){
					if(retValue instanceof java.util.Date){
						java.util.Date d = (java.util.Date)retValue;
						retValue = new Timestamp(d.getTime());
					} else if(retValue instanceof Date){
						Date d = (Date)retValue;
						retValue = new Timestamp(d.getTime());
					} else throw new JDOFatalUserException("Can't read date/time field at column: "+column);
				}
			} else if(returnType == Time.class){
				if(!(retValue instanceof Time)){
					if(retValue instanceof java.util.Date){
						java.util.Date d = (java.util.Date)retValue;
						retValue = new Time(d.getTime());
					} else if(retValue instanceof Date){
						Date d = (Date)retValue;
						retValue = new Time(d.getTime());
					} else throw new JDOFatalUserException("Can't read date/time field at column: "+column);
				}
			} else if(returnType == BigDecimal.class){
				if(!(retValue instanceof BigDecimal)){
					if(retValue instanceof Double){
						retValue = new BigDecimal(((Double)retValue).doubleValue());
					} else if(retValue instanceof Float){
						retValue = new BigDecimal(((Float)retValue).floatValue());
					}
				}
			}
		}
		return retValue;
			}
}
