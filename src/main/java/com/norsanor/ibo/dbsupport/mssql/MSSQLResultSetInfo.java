/*
 * Maps Java values to and from SQL Server columns through JDBC, on top of the inherited result-set
 * support. Reads go through the two getObject overloads. They replace an unknown SQL type
 * (Integer.MAX_VALUE) with the cached column type, send CLOB/LONGVARCHAR and BLOB/LONGVARBINARY
 * columns to getCLOB and getBLOB, and convert date, time and decimal results to the requested Java
 * class. Writes go through setObject, which lets the inherited sharedSetObject try first. It then
 * resolves the column type and dispatches to the LOB, date, numeric or plain JDBC setters. Large
 * objects are bound as LONGVARCHAR strings or LONGVARBINARY byte arrays, with streams, readers and
 * LOB values read fully into memory first.
 */
package com.norsanor.ibo.dbsupport.mssql;

import com.norsanor.ibo.jdbc.database.AbstractResultSetInfo;

import java.io.ByteArrayInputStream;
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
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;

import javax.jdo.JDOFatalException;
import javax.jdo.JDOFatalUserException;

/**
 * Holds no mutable state: every field is a final constant, and the capability getters near the end
 * return some of them as they are.
 */
public class MSSQLResultSetInfo extends AbstractResultSetInfo {

	private static final boolean USE_REAL_METADATA = true;

	private final static boolean DEBUG = false;

	// Auxiliary scroll type
	private final int SCROLL_TYPE = ResultSet.TYPE_SCROLL_INSENSITIVE;

	private final String RESULTSET_INFO = "MSSQLResultSetInfo";

	/**
	 * Returned as is by insertAcceptLOBFields.
	 */
	private final boolean ACCEPT_LOB = true;

	/**
	 * Returned as is by supportsExtendedColumnName.
	 */
	private final boolean EXTENDED_COLUMN_NAME = true;

	/**
	 * Reads one column by name and returns it in the shape returnType asks for. Exchange
	 * operations skip all handling here and go straight to the inherited reader. Otherwise an
	 * unknown type is looked up, LOB types are read by getCLOB or getBLOB, and the inherited
	 * result is converted afterwards. A null from the inherited reader is returned unchanged.
	 */
	public Object getObject(ResultSet rs, Class returnType, String tableName,
			String fieldName, int sqlType, boolean isExchangeOp) throws SQLException {

		Object retValue = null;
		
		if (isExchangeOp) {
			retValue = super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);
			return retValue;
		}

		// Integer.MAX_VALUE marks an unknown SQL type, and the cached metadata for
		// tableName.fieldName replaces it so the LOB checks below can match. If the lookup also
		// yields MAX_VALUE, the value falls through to the generic path.
		if (sqlType == java.lang.Integer.MAX_VALUE) {
			sqlType = getCachedColumnType(rs, tableName, fieldName);
		}
		// LONGVARCHAR is handled like CLOB and LONGVARBINARY like BLOB, so both kinds of column
		// get the same conversions to String, char[], byte[], streams or readers.
		if (sqlType == java.sql.Types.CLOB || sqlType == java.sql.Types.LONGVARCHAR){
			return getCLOB(rs, returnType, fieldName);
		}
		else if (sqlType == java.sql.Types.BLOB || sqlType == java.sql.Types.LONGVARBINARY){
			return getBLOB(rs, returnType, fieldName);
		}
		else {
			retValue = super.getObject(rs, returnType, tableName, fieldName, sqlType, isExchangeOp);
			if (retValue != null){
				// The inherited reader may return a different date class than the one asked for,
				// and it is rebuilt from its millisecond value. For example, a Timestamp whose
				// getTime() is 90061000 becomes a java.sql.Date of 90061000 ms. Here only a
				// Timestamp or Time can become a Date; any other class throws
				// JDOFatalUserException.
				if (returnType == Date.class && !(retValue instanceof java.sql.Date)) {
					if (retValue instanceof java.sql.Timestamp){
						java.sql.Timestamp ts = (java.sql.Timestamp)retValue;
						retValue = new java.sql.Date(ts.getTime());
					}
					else if (retValue instanceof java.sql.Time){
						java.sql.Time t = (java.sql.Time)retValue;
						retValue = new java.sql.Date(t.getTime());
					}				
					else {
						throw new JDOFatalUserException("Can't read date/time field: " + fieldName);
					}
				}
				else if (returnType == Timestamp.class && !(retValue instanceof java.sql.Timestamp)) {
					if (retValue instanceof java.util.Date){
						java.util.Date d = (java.util.Date)retValue;
						retValue = new java.sql.Timestamp(d.getTime());
					}
					else if (retValue instanceof java.sql.Date){
						java.sql.Date d = (java.sql.Date)retValue;
						retValue = new java.sql.Timestamp(d.getTime());
					}			
					else {
						throw new JDOFatalUserException("Can't read date/time field: " + fieldName);
					}
				}
				else if (returnType == Time.class && !(retValue instanceof java.sql.Time)) {
					java.util.Date d = null;
					if (retValue instanceof java.util.Date){
						d = (java.util.Date)retValue;
					}
					else if (retValue instanceof java.sql.Date){
						d = (java.sql.Date)retValue;
					}
					else {
						throw new JDOFatalUserException("Can't read date/time field: " + fieldName);
					}
					retValue = new java.sql.Time(d.getTime());
				}
				else if (returnType == BigDecimal.class && !(retValue instanceof java.math.BigDecimal)) {
					if (retValue instanceof Double) {
						retValue = new BigDecimal(((Double) retValue).doubleValue());
					}
					else if (retValue instanceof Float) {
						retValue = new BigDecimal(((Float) retValue).floatValue());
					}
												
				}
			}
			return retValue;
		}
	}
	
	/**
	 * Binds one parameter, with the order of checks mattering. sharedSetObject gets the first
	 * chance, then the column type is resolved. After that come null values, LOB types, dates,
	 * numbers, characters and finally plain setObject. A value bound to a CLOB or BLOB column
	 * therefore always goes through setCLOB or setBLOB, whatever its Java class.
	 */
	public void setObject(PreparedStatement stmt, int index, Object value,
			int sqlType, String tableName, String fieldName) throws SQLException {

		//First, we try to write using the target type passed to our method:
		boolean handled = false;
		handled = sharedSetObject(stmt, index, value, sqlType, tableName, fieldName);
		if(handled) return;

		//If we weren't able to use the target type, we then try to derive the column type of the JDBC Target:
				
		if (sqlType == java.lang.Integer.MAX_VALUE) {
			// The table name is upper-cased before the metadata lookup only on this write path;
			// the read paths pass it as given.
			if (tableName != null) tableName = tableName.toUpperCase();
			sqlType =  getCachedColumnType(stmt, tableName, fieldName);
		}
		
		// Null into a LOB column is written as an empty byte array or empty string, not SQL NULL.
		// Other known types get setNull with that type. A type that is still unknown goes to
		// setNullValue, which looks it up once more and otherwise uses Types.OTHER.
		if ( value == null ){
			if ( sqlType == java.lang.Integer.MAX_VALUE ) {
				setNullValue( stmt, index, sqlType, tableName, fieldName );
			}
			else if ( sqlType == java.sql.Types.BLOB || sqlType == java.sql.Types.LONGVARBINARY ){
				setBLOB( stmt, index, new byte[0], tableName, fieldName);
			}
			else if ( sqlType == java.sql.Types.CLOB || sqlType == java.sql.Types.LONGVARCHAR  ){
				setCLOB( stmt, index, "", tableName, fieldName);
			}
			else {
				stmt.setNull( index, sqlType );
			}
		}
		else {
			if ( sqlType == java.sql.Types.CLOB || sqlType == java.sql.Types.LONGVARCHAR){
				setCLOB(stmt, index, value, tableName, fieldName);
			}
			else if ( sqlType == java.sql.Types.BLOB || sqlType == java.sql.Types.LONGVARBINARY ){ //writing byte[] -> drop through to setBLOB
				setBLOB(stmt, index, value, tableName, fieldName);
			}
			else if ( value instanceof java.util.Date ){
				setDateTypes( stmt, index, value, sqlType, tableName, fieldName );
			}
			else if ( value instanceof Number ) {
				setNumericTypes(stmt, index, value, sqlType, tableName, fieldName);
			}
			else if ( value instanceof Character ) {
				// A Character is sent as a one-character string.
				stmt.setString( index, value.toString() );
			}
			else {
				// With no known type the driver picks the mapping from the Java class; otherwise
				// the type is passed so the driver converts to it.
				if ( sqlType == java.lang.Integer.MAX_VALUE ) {
					stmt.setObject( index, value );
				}
				else {
					stmt.setObject( index, value, sqlType );
				}
			}
		}

	}
	/**
	 * Binds a java.util.Date or one of its java.sql subclasses. A known type is applied directly;
	 * if that fails, the cached column type is used once in its place. With an unknown type the
	 * cached type decides. Without a cached type, the value's own class picks setDate,
	 * setTimestamp or setTime, and a plain java.util.Date is sent as a Timestamp.
	 */
	private final void setDateTypes( PreparedStatement stmt, int index, Object value, int sqlType, String table, String field ) throws SQLException {
		// A query parameter with no table or field can never be looked up, so it defaults to
		// TIMESTAMP. For example, a java.util.Date in a filter is sent through setTimestamp.
		if ( sqlType == java.lang.Integer.MAX_VALUE ) { //required for queries
			if ( table == null || field == null ) {
				sqlType = java.sql.Types.TIMESTAMP;
			}
		}

		if ( sqlType != java.lang.Integer.MAX_VALUE ) {
			try {
				setDateTypeWithSqlType(stmt, index, value, sqlType);
			}
			catch ( Exception ex ) {
				//could be schema errors -> reset and re-try with the values onboard data
				int convColumnType = getCachedColumnType(stmt, table, field);
				// Retry once with the looked-up column type, but only when it differs from the
				// type that just failed. Without table and field the error is passed on; otherwise
				// restart with the type unknown.
				if ( convColumnType != java.lang.Integer.MAX_VALUE && convColumnType != sqlType ) {
					setDateTypeWithSqlType(stmt, index, value, convColumnType);
				}
				else if ( table == null || field == null ) {
					if ( ex instanceof SQLException ) throw (SQLException) ex;
					throw (RuntimeException) ex;
				}
				else {
					// The nested call passes MAX_VALUE, which sends it to the lookup branch below,
					// and that branch does not recurse, so there is at most one level of
					// recursion.
					setDateTypes( stmt, index, value, java.lang.Integer.MAX_VALUE, table, field );
				}
			}
		}
		else {
			// When this lookup yields no type, the value's own class picks the JDBC setter.
			int convColumnType = getCachedColumnType(stmt, table, field);
			if ( convColumnType == java.lang.Integer.MAX_VALUE ) {
				try {
					//just try on our own.
					if ( value instanceof java.sql.Date ) {
						stmt.setDate( index, (java.sql.Date)value);
					}
					else if ( value instanceof java.sql.Timestamp ) {
						stmt.setTimestamp( index, (java.sql.Timestamp) value);
					}
					else if ( value instanceof java.sql.Time ) {
						stmt.setTime( index, (java.sql.Time) value );
					}
					else {
						stmt.setTimestamp( index, new java.sql.Timestamp(((java.util.Date)value).getTime()) );
					}
				}
				catch ( Exception ex ) {
					//pckaged java2sql problem- don't know which default to set-.
					//try different types
					boolean sqlTryAndError = false;

					try {
						stmt.setDate( index, (java.sql.Date)value );
					}
					catch ( Exception sex ) {
						sqlTryAndError = true;
					}
					if (  sqlTryAndError ) {
						try {
							stmt.setTimestamp( index, (java.sql.Timestamp) value );
							sqlTryAndError = false;
						}
						catch ( Exception sex ) {
							sqlTryAndError = true;
						}
					}
					if (  sqlTryAndError ) {
						try {
							stmt.setTime( index, (java.sql.Time) value );
							sqlTryAndError = false;
						}
						catch ( Exception sex ) {
							sqlTryAndError = true;
						}
					}
					if (  sqlTryAndError ) {
						throw new JDOFatalException( "Can not store date/time value" );
					}
				}

			}
			else {
				setDateTypeWithSqlType(stmt, index, value, convColumnType);
			}
		}
	}
	/**
	 * Converts the value to the JDBC class that matches sqlType by copying its getTime()
	 * milliseconds, then calls the matching setter. In each branch the java.sql subclasses are
	 * tested before the java.util.Date fallback. Any other type raises JDOFatalException, which
	 * setDateTypes catches like a driver error before retrying with the cached column type.
	 */
	private void setDateTypeWithSqlType(PreparedStatement stmt, int index, Object value, int sqlType) throws SQLException {
		if ( sqlType == java.sql.Types.DATE ) {
			if ( value instanceof java.sql.Date ) {
				stmt.setDate( index, (java.sql.Date)value );
			}
			else if ( value instanceof java.sql.Timestamp ) {
				// Example: a Timestamp with getTime() 1500 is bound as a java.sql.Date of 1500 ms.
				java.sql.Date dtValue = new java.sql.Date(((java.sql.Timestamp)value).getTime() );
				value = dtValue;
				stmt.setDate( index, (java.sql.Date)value);
			}
			else if ( value instanceof java.sql.Time ) {
				java.sql.Date dtValue = new java.sql.Date(((java.sql.Time)value).getTime() );
				value = dtValue;
				stmt.setDate( index, (java.sql.Date)value );
			}
			else if ( value instanceof java.util.Date ) {
				java.sql.Date dtValue = new java.sql.Date(((java.util.Date)value).getTime() );
				value = dtValue;
				stmt.setDate( index, (java.sql.Date)value );
			}
		}
		else if ( sqlType == java.sql.Types.TIMESTAMP ) {
			if ( value instanceof java.sql.Date ) {
				java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.sql.Date)value).getTime() );
				value = dtValue;
				stmt.setTimestamp( index, (java.sql.Timestamp) value );
			}
			else if ( value instanceof java.sql.Timestamp ) {
				stmt.setTimestamp( index, (java.sql.Timestamp)value );
			}
			else if ( value instanceof java.sql.Time ) {
				java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.sql.Time)value).getTime() );
				value = dtValue;
				stmt.setTimestamp( index, (java.sql.Timestamp) value );
			}
			else if ( value instanceof java.util.Date ) {
				java.sql.Timestamp dtValue = new java.sql.Timestamp(((java.util.Date)value).getTime() );
				value = dtValue;
				stmt.setTimestamp( index, (java.sql.Timestamp) value );
			}
		}
		else if ( sqlType == java.sql.Types.TIME ) {
			if ( value instanceof java.sql.Date ) {
				java.sql.Time dtValue = new java.sql.Time(((java.sql.Date)value).getTime() );
				value = dtValue;
				stmt.setTime( index, (java.sql.Time) value );
			}
			else if ( value instanceof java.sql.Timestamp ) {
				java.sql.Time dtValue = new java.sql.Time(((java.sql.Timestamp) value).getTime() );
				value = dtValue;
				stmt.setTime( index, (java.sql.Time) value );
			}
			else if ( value instanceof java.sql.Time ) {
				stmt.setTime( index, (java.sql.Time)value );
			}
			else if ( value instanceof java.util.Date ) {
				java.sql.Time dtValue = new java.sql.Time(((java.util.Date)value).getTime() );
				value = dtValue;
				stmt.setTime( index, (java.sql.Time) value );
			}
		}
		else {//should not get here
			throw new JDOFatalException( "Can not store date/time value" );
		}
	}
	/**
	 * Sends SQL NULL with the most specific type available: the given type, else the cached column
	 * type, else Types.OTHER.
	 */
	private final void setNullValue( PreparedStatement stmt, int index, int sqlType, String table, String field ) throws SQLException {
		if ( sqlType != java.lang.Integer.MAX_VALUE ) {
			stmt.setNull( index, sqlType );
		}
		else {
			int convColumnType = getCachedColumnType(stmt, table, field);
			if ( convColumnType == java.lang.Integer.MAX_VALUE ) {
				//pckaged java2sql problem- don't know which default to set-.
				//if it's not one of the standards, we will use "OTHER"
				stmt.setNull( index, java.sql.Types.OTHER );
			}
			else {
				stmt.setNull( index, convColumnType );
			}
		}

	}
	/**
	 * Binds a Number in up to three steps. It resolves the column type, binds by Java class unless
	 * the column is VARCHAR, and otherwise, or on failure, binds by SQL type. A VARCHAR column
	 * skips the class-based step so the number is sent as text: an Integer 42 becomes
	 * setString("42").
	 */
	private void setNumericTypes(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName ) throws SQLException {
		//may fail on schema-changes- check error message.
		try {
			// Only an unknown type with both names present is looked up; a known type is kept as
			// passed.
			if ( sqlType == java.lang.Integer.MAX_VALUE ) {
				if ( tableName != null && fieldName != null ) {
					sqlType = getCachedColumnType(stmt, tableName, fieldName);
				}
			}
		}
		catch ( Exception ex ) {
			//keep the sql type that was passed in
		}
		boolean handled = false;
		try {
			if ( sqlType != java.sql.Types.VARCHAR ) {
				handled = setSQLTypeInDependentNumericTypes(stmt, index, value);
				if ( handled ) {//successfull set- don't do more
					return;
				}
			}
		}
		catch ( Exception ex ) {
			//exception is less interesting here- better of to guess the sql type...
			setSQLTypeDependentNumericTypes(stmt, index, value, sqlType);
			// An exception from this retry is not wrapped: it is thrown inside the catch block, so
			// it leaves the method before the second try below.
			handled = true;
		}
		try {
			if ( !handled ) {
				setSQLTypeDependentNumericTypes(stmt, index, value, sqlType);
			}
		}
		catch ( Exception ex ) {
			// Only failures of the second, type-dependent attempt get here; the original message
			// is kept but the exception is not chained.
			throw new SQLException("Numeric Type Mapping failed " + ex.getMessage() );
		}
	}
	/**
	 * Chooses the JDBC setter from sqlType and narrows or widens the number with the matching
	 * Number accessor. A Long 300 into TINYINT becomes byteValue() 44, and a Double 2.9 into
	 * INTEGER becomes 2. DOUBLE, DECIMAL, REAL and NUMERIC share setDouble, FLOAT uses setFloat,
	 * and VARCHAR sends toString().
	 */
	private void setSQLTypeDependentNumericTypes(PreparedStatement stmt, int index, Object value, int sqlType) throws SQLException {
		if ( value instanceof BigDecimal ) {
			stmt.setBigDecimal( index, (BigDecimal)value );
		}
		// Every BigInteger goes to the inherited setBigInteger here, whatever sqlType is.
		if ( (value instanceof BigInteger)) {
			setBigInteger(stmt, index, (BigInteger)value );
		}
		else if ( value instanceof BigInteger ) {
			if ( sqlType == java.sql.Types.FLOAT ) {
				stmt.setFloat(index, ((BigInteger)value).floatValue() );
			}
			else if ( sqlType == java.sql.Types.DOUBLE
					|| sqlType == java.sql.Types.DECIMAL
					|| sqlType == java.sql.Types.REAL
					|| sqlType == java.sql.Types.NUMERIC ) {
				stmt.setDouble(index, ((BigInteger)value).doubleValue() );
			}
			else if ( sqlType == java.sql.Types.TINYINT ) {
				stmt.setByte(index, ((BigInteger)value).byteValue() );
			}
			else if ( sqlType == java.sql.Types.SMALLINT ) {
				stmt.setShort(index, ((BigInteger)value).shortValue() );
			}
			else if ( sqlType == java.sql.Types.INTEGER ) {
				stmt.setInt(index, ((BigInteger)value).intValue() );
			}                                            
			else if ( sqlType == java.sql.Types.BIGINT ) {
				stmt.setLong(index, ((BigInteger)value).longValue() );
			}
			else {
				if ( sqlType == java.lang.Integer.MAX_VALUE ) {
					setBigInteger(stmt, index, (BigInteger)value );
				}
				else {
					stmt.setObject(index, value, sqlType);  //try, may fail
				}
			}
		}
		else if ( value instanceof Number ) {
			if ( sqlType == java.sql.Types.FLOAT ) {
				stmt.setFloat(index, ((Number)value).floatValue());
			}
			else if ( sqlType == java.sql.Types.DOUBLE
					|| sqlType == java.sql.Types.DECIMAL
					|| sqlType == java.sql.Types.REAL
					|| sqlType == java.sql.Types.NUMERIC ) {
				stmt.setDouble(index, ((Number)value).doubleValue());
			}
			else if ( sqlType == java.sql.Types.TINYINT ) {
				stmt.setByte(index, ((Number)value).byteValue());
			}
			else if ( sqlType == java.sql.Types.SMALLINT ) {
				stmt.setShort(index, ((Number)value).shortValue());
			}
			else if ( sqlType == java.sql.Types.INTEGER ) {
				stmt.setInt(index, ((Number)value).intValue());
			}                                            
			else if ( sqlType == java.sql.Types.BIGINT ) {
				stmt.setLong(index, ((Number)value).longValue());
			}                                            
			else if ( sqlType == java.sql.Types.VARCHAR ) {
				stmt.setString(index, ((Number)value).toString());
			}
			else {
				if ( sqlType != java.lang.Integer.MAX_VALUE ) {
					stmt.setObject(index, value, sqlType);  //try, may fail- but we should not get sql.Types.OTHER
				}
				else {
					stmt.setObject(index, value );  //try, may fail
				}
			}				
		}

	}
	/**
	 * Binds by the value's own class only, ignoring the column type. It returns false for any
	 * other Number subclass, such as AtomicLong, so the caller moves on to the type-dependent
	 * mapping.
	 */
	private boolean setSQLTypeInDependentNumericTypes(PreparedStatement stmt, int index, Object value) throws SQLException {
		boolean handled = false;
		if ( value instanceof Byte ) {
			stmt.setByte( index, ((java.lang.Byte)value).byteValue());
			handled = true;
		}
		else if ( value instanceof Short ) {
			stmt.setShort( index, ((java.lang.Short)value).shortValue());
			handled = true;
		}
		else if ( value instanceof Integer ) {
			stmt.setInt( index, ((java.lang.Integer)value).intValue());
			handled = true;
		}
		else if ( value instanceof Long ) {
			stmt.setLong( index, ((java.lang.Long)value).longValue());
			handled = true;
		}
		else if ( value instanceof Float ) {
			stmt.setFloat( index, ((java.lang.Float)value).floatValue());
			handled = true;
		}
		else if ( value instanceof Double ) {
			stmt.setDouble( index, ((java.lang.Double)value).doubleValue());
			handled = true;
		}
		else if ( value instanceof BigDecimal ) {
			stmt.setBigDecimal( index, ((java.math.BigDecimal)value) );
			handled = true;
		}
		else if ( value instanceof BigInteger ) {
			setBigInteger(stmt, index, (BigInteger)value );
			handled = true;
		}
		return handled;
	}
	/**
	 * Reads a binary column by position. SQL NULL gives null, a byte[] or Blob from the driver is
	 * turned into returnType, and any other driver class throws SQLException. The column number as
	 * text only feeds error messages.
	 */
	public Object getBLOB(ResultSet rs, Class returnType, int column) throws SQLException {
		Object value = null;
		Object obj = rs.getObject( column );
		// wasNull is valid only after a getter has been called, so it is checked after getObject.
		if ( obj != null && !rs.wasNull()) {
			if ( obj instanceof byte[] ) {
				value = extractBlobDataFromByteArray(returnType, obj, Integer.toString(column));
			}
			else if ( obj instanceof java.sql.Blob ) {
				value = extractBlobDataFromBlob(returnType, obj, Integer.toString(column));
			}
			else {
				throw new SQLException( "Result type for blob (read) not supported: " + obj.getClass()
						+ " for column " + column );
			}
		}
		return value;
	}
	/**
	 * returnType must be byte[] or InputStream or a subclass of InputStream; any other class
	 * throws SQLException. The stream case wraps the same array without copying it.
	 */
	private Object extractBlobDataFromByteArray(Class returnType, Object obj, String msg) throws SQLException {
		Object result;
		byte[] b = (byte[])obj;
		if ( byte[].class.isAssignableFrom( returnType ) ) {
			result = b;
		}
		else if ( InputStream.class.isAssignableFrom( returnType ) ) {
			result = new ByteArrayInputStream( b );
		}
		else {
			throw new SQLException( "Java type for blob (read) not supported: " + returnType.getName()
					+ " for field " + msg );
		}
		return result;
	}
	/**
	 * Blob positions start at 1, so getBytes(1, length) copies the whole value, with the long
	 * length narrowed to int. An InputStream target gets the Blob's own stream rather than a copy.
	 */
	private Object extractBlobDataFromBlob(Class returnType, Object obj, String msg) throws SQLException {
		Object bytes;
		java.sql.Blob blob = (java.sql.Blob)obj;
		if ( byte[].class.isAssignableFrom( returnType ) ) {
			bytes = blob.getBytes(1, (int)blob.length());
		}
		else if ( InputStream.class.isAssignableFrom( returnType ) ) {
			bytes = blob.getBinaryStream();
		}
		else {
			throw new SQLException( "Java type for blob (read) not supported: " + returnType.getName()
						+ " for field "+ msg );
		}
		return bytes;
	}
	/**
	 * Same as the positional getBLOB but reads by column label, and fieldName goes into the error
	 * messages.
	 */
	public Object getBLOB(ResultSet rs, Class returnType, String fieldName) throws SQLException {
		Object value = null;
		Object obj = rs.getObject( fieldName );
		if ( obj != null && !rs.wasNull()) { 
			if ( obj instanceof byte[] ) {
				value = extractBlobDataFromByteArray(returnType, obj, fieldName);
			}
			else if ( obj instanceof java.sql.Blob ) {
				value = extractBlobDataFromBlob(returnType, obj, fieldName);
			}
			else {
				throw new SQLException( "Result type for blob (read) not supported: " + obj.getClass()
						+ " for column " + fieldName );
			}
		}		
		return value;
	}
	/**
	 * Reads a character column by position. String and Clob results are each shaped to returnType,
	 * SQL NULL gives null, and other driver classes throw SQLException.
	 */
	public Object getCLOB(ResultSet rs, Class returnType, int column) throws SQLException {
		Object value = null;
		Object obj = rs.getObject( column );
		if ( obj != null && !rs.wasNull()) { 

			if ( obj instanceof String ) {
				value = extractClobDataFromString(returnType, obj, Integer.toString(column));
			}
			else if ( obj instanceof java.sql.Clob ) {
				value = extractClobDataFromClob(returnType, obj, Integer.toString(column));
			}
			else {
				throw new SQLException( "Result type for clob (read) not supported: " + obj.getClass()
						+ " for column " + column );
			}
		}
		return value;
	}
	/**
	 * Accepted targets are String, char[], byte[], InputStream, or Reader and its subclasses.
	 * byte[] and InputStream encode with String.getBytes(), which uses the platform default
	 * charset, so non-ASCII text depends on the JVM setting.
	 */
	private Object extractClobDataFromString(Class returnType, Object obj, String msg) throws SQLException {
		Object result;
		String s = (String)obj;
		if ( String.class.isAssignableFrom( returnType ) ) {
			result = s;
		}
		else if ( char[].class.isAssignableFrom( returnType ) ) {
			result = s.toCharArray();
		}
		else if ( byte[].class.isAssignableFrom( returnType ) ) {
			result = s.getBytes(); // may produce problems
		}
		else if ( InputStream.class.isAssignableFrom( returnType ) ) {
			result = new java.io.ByteArrayInputStream( s.getBytes() ); // may produce problems
		}
		else if ( Reader.class.isAssignableFrom( returnType ) ) {
			result = new StringReader(s);
		}
		else {
			throw new SQLException( "Java type for clob (read) not supported: " + returnType.getName()
					+ " for column " + msg );
		}
		return result;
	}
	/**
	 * Whole-text copies use getSubString(1, length) because Clob positions start at 1. Only a
	 * Reader target avoids the copy, by returning getCharacterStream().
	 */
	private Object extractClobDataFromClob(Class returnType, Object obj, String msg) throws SQLException {
		Object subString;
		java.sql.Clob clob = (java.sql.Clob)obj;
		if ( String.class.isAssignableFrom( returnType ) ) {
			subString = clob.getSubString(1, (int)clob.length());
		}
		else if ( char[].class.isAssignableFrom( returnType ) ) {
			String s = clob.getSubString(1, (int)clob.length());
			subString = s.toCharArray();
		}
		else if ( byte[].class.isAssignableFrom( returnType ) ) {
			// may produce problems
			String s = clob.getSubString(1, (int)clob.length());
			subString = s.getBytes(); // may produce problems
		}
		else if ( InputStream.class.isAssignableFrom( returnType ) ) {
			String s = clob.getSubString(1, (int)clob.length());
			subString = new java.io.ByteArrayInputStream( s.getBytes() ); // may produce problems
		}
		else if ( Reader.class.isAssignableFrom( returnType ) ) {
			subString = clob.getCharacterStream();
		}
        else {
        	throw new SQLException( "Java type for clob (read) not supported: " + returnType.getName()
        			+ " for column " + msg);
		}
		return subString;
	}
	/**
	 * By-name counterpart of the positional getCLOB, called from the by-name getObject.
	 */
	public Object getCLOB(ResultSet rs, Class returnType, String fieldName) throws SQLException {
		Object value = null;
		Object obj = rs.getObject( fieldName );
		if ( obj != null && !rs.wasNull()) { 
			if ( obj instanceof String ) {
				value = extractClobDataFromString(returnType, obj, fieldName);
			}
			else if ( obj instanceof java.sql.Clob ) {
				value = extractClobDataFromClob(returnType, obj, fieldName);
			}
			else {
				throw new SQLException( "Result type for clob (read) not supported: " + obj.getClass()
						+ " for column " + fieldName );
			}
		}
		return value;
	}
	
	/**
	 * Turns every accepted input into one String bound as LONGVARCHAR. A String is used as is,
	 * byte[] and InputStream are decoded with the platform default charset, char[] is copied, and
	 * Clob and Reader are drained in 1024-char chunks. setObject never passes null here; it sends
	 * an empty string for a null CLOB value.
	 */
	public void setCLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName) throws SQLException {
		if (value instanceof String) {
			String s = (String) value;
			
			stmt.setObject(index, s, java.sql.Types.LONGVARCHAR);
		
		} else if (value instanceof byte[]) {
			// String to read/write
			// we can only read/write a Java String
			byte[] b = (byte[]) value;
			stmt.setObject(index, new String(b), java.sql.Types.LONGVARCHAR);
		} else if (value instanceof char[]) {
			// String to read/write
			// we can only read/write a Java String
			char[] b = (char[]) value;
			stmt.setObject(index, new String(b), java.sql.Types.LONGVARCHAR);
		} else if (value instanceof java.io.InputStream) {
			try {
				java.io.InputStream ba = (java.io.InputStream) value;
				byte[] b = readFully(ba);
				String s = new String(b);

				stmt.setObject(index, s, java.sql.Types.LONGVARCHAR);
			} catch (Exception e) {
				// IO and driver errors become a SQLException that keeps only the message text.
				throw new SQLException("InputStream not set: "
						+ e.getMessage());
			}
		} else if (value instanceof java.sql.Clob) {
			try {
				java.io.Reader r = ((Clob) value).getCharacterStream();
				StringBuffer sb = new StringBuffer();
				char[] temp = new char[1024];
				int charsRead;
				try {
					// The loop ends on any read result below 1, covering both -1 at end of stream
					// and a zero return.
					while ((charsRead = r.read(temp)) > 0) {
						sb.append(temp, 0, charsRead);
					}
				} finally {
					// The Clob's reader is opened in this method, so it is also closed here, even
					// when reading fails.
					r.close();
				}
				
				String s = sb.toString();
				
				stmt.setObject(index, s, java.sql.Types.LONGVARCHAR);
			} catch (Exception e) {
				throw new SQLException("Clob not set: "
						+ e.getMessage());
			}
		} else if (value instanceof java.io.Reader) {
			try {
				// The caller's Reader is drained but not closed in this method.
				java.io.Reader r = (java.io.Reader) value;

				StringBuffer sb = new StringBuffer();
				char[] temp = new char[1024];
				int charsRead;
				while ((charsRead = r.read(temp)) > 0) {
					sb.append(temp, 0, charsRead);
				}
				String s = sb.toString();											
				
				stmt.setObject(index, s, java.sql.Types.LONGVARCHAR);
			} catch (Exception e) {
				throw new SQLException("Reader not set: "
						+ e.getMessage());
			}
		} else {

			if (value != null) {
				throw new SQLException(
						"Java type for clob (write) not supported: "
								+ value.getClass().getName()
								+ " for field " + fieldName + " in table "
								+ tableName);
			} else {
				throw new SQLException(
						"Java type for clob (write) not supported: value == null "
								+ " for field " + fieldName + " in table "
								+ tableName);
			}

		}
	}

	/**
	 * Binds binary content as LONGVARBINARY from a byte[], an InputStream or a Blob, reading
	 * streams to the end into one array first. Null and other classes throw SQLException;
	 * setObject sends an empty array for a null BLOB value instead.
	 */
	public void setBLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName) throws SQLException {
		if (value instanceof byte[]) {
			byte[] b = (byte[]) value;
			stmt.setObject(index, b, java.sql.Types.LONGVARBINARY);
		} else if (value instanceof InputStream) {
			// The caller's InputStream is read to the end but not closed here.
			InputStream ba = (InputStream) value;
			try {
				byte[] temp = readFully(ba);
				stmt.setObject(index, temp, java.sql.Types.LONGVARBINARY);
			} catch (Exception e) {
				throw new SQLException("InputStream not set: "
						+ e.getMessage());
			}
		} else if (value instanceof java.sql.Blob) {
			InputStream ba = ((java.sql.Blob) value)
					.getBinaryStream();
			try {
				byte[] temp = readFully(ba);
				stmt.setObject(index, temp, java.sql.Types.LONGVARBINARY);
			} catch (Exception e) {
				throw new SQLException("Blob not set: "+ e.getMessage());
			} finally {
				// Only the stream opened from the Blob is closed here. A failure on close is
				// ignored so it cannot replace the bind result or an earlier exception.
				try {
					ba.close();
				} catch (java.io.IOException ioe) {
				}
			}
		} else {
			if (value != null) {
				throw new SQLException("Java type for clob (write) not supported: "
						+ value.getClass().getName() + " for field " + fieldName
						+ " in table " + tableName);
			} else {
				throw new SQLException("Java type for clob (write) not supported: value == null "
						+ " for field " + fieldName + " in table " + tableName);
			}
		}
	}

	/**
	 * Copies a stream into one array using reads of up to 4096 bytes until read returns -1. For
	 * example, 10000 bytes may arrive as 4096, 4096 and 1808. Memory use grows with the stream
	 * size.
	 */
	private static byte[] readFully(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Reports ResultSet.TYPE_SCROLL_INSENSITIVE from SCROLL_TYPE.
	 */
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
	 * Adds nothing to the inherited row count.
	 */
	public int getRowCount(ResultSet rs) throws SQLException {
		return super.getRowCount( rs );
		
	}
	
	/**
	 * The filter-aware overload bypasses this class's mapping and uses the inherited binding, so
	 * dates, numbers and LOBs are not converted by this class on that path.
	 */
	public void setObject(PreparedStatement stmt, int index, Object value,
			int sqlType, String tableName, String fieldName,
			String filterString, List filterValues) throws SQLException {

		super.setObject(stmt, index, value, sqlType, tableName, fieldName,
		filterString, filterValues);
		
	}

	/**
	 * Positional twin of the by-name getObject, with the same order of steps and conversions. When
	 * the SQL type is unknown, stmt is cast to PreparedStatement for the metadata lookup, so a
	 * plain Statement there throws ClassCastException. With a known type or an exchange operation,
	 * stmt is not used.
	 */
	public Object getObject(ResultSet rs, Class returnType, int column,
			int sqlType, boolean isExchangeOp, String tableName,
			String fieldName, Statement stmt) throws SQLException {
		Object retValue = null;
		
		if (isExchangeOp) {
			retValue = super.getObject(rs, returnType, column, sqlType, isExchangeOp);
			return retValue;
		}
		
		if (sqlType == java.lang.Integer.MAX_VALUE) {
			sqlType = getCachedColumnType((PreparedStatement)stmt, tableName, fieldName);
		}
		if (sqlType == java.sql.Types.CLOB || sqlType == java.sql.Types.LONGVARCHAR){
			return getCLOB(rs, returnType, column);
		}
		else if (sqlType == java.sql.Types.BLOB || sqlType == java.sql.Types.LONGVARBINARY){
			return getBLOB(rs, returnType, column);
		}
		else {
			retValue = super.getObject(rs, returnType, column, sqlType, isExchangeOp);
			if (retValue != null){
				if (returnType == Date.class && !(retValue instanceof java.sql.Date)) {
					if (retValue instanceof java.sql.Timestamp){
						java.sql.Timestamp ts = (java.sql.Timestamp)retValue;
						retValue = new java.sql.Date(ts.getTime());
					}
					else if (retValue instanceof java.sql.Time){
						java.sql.Time t = (java.sql.Time)retValue;
						retValue = new java.sql.Date(t.getTime());
					}				
					else {
						throw new JDOFatalUserException("Can't read date/time field at column: " + column);
					}
				}
				else if (returnType == Timestamp.class && !(retValue instanceof java.sql.Timestamp)) {
					if (retValue instanceof java.util.Date){
						java.util.Date d = (java.util.Date)retValue;
						retValue = new java.sql.Timestamp(d.getTime());
					}
					else if (retValue instanceof java.sql.Date){
						java.sql.Date d = (java.sql.Date)retValue;
						retValue = new java.sql.Timestamp(d.getTime());
					}			
					else {
						throw new JDOFatalUserException("Can't read date/time field at column: "+ column);
					}
				}
				else if (returnType == Time.class && !(retValue instanceof java.sql.Time)) {
					java.util.Date d;
					if (retValue instanceof java.util.Date){
						d = (java.util.Date)retValue;
					}
					else if (retValue instanceof java.sql.Date){
						d = (java.sql.Date)retValue;
					}
					else {
						throw new JDOFatalUserException("Can't read date/time field at column: " + column);
					}
					retValue = new java.sql.Time(d.getTime());
				}
				else if (returnType == BigDecimal.class && !(retValue instanceof java.math.BigDecimal)) {
					if (retValue instanceof Double) {
						retValue = new BigDecimal(((Double) retValue).doubleValue());
					}
					else if (retValue instanceof Float) {
						retValue = new BigDecimal(((Float) retValue).floatValue());
					}
										
				}
			}
			return retValue;
		}		
	}

	/**
	 * Returns Integer.MAX_VALUE, the unknown-type marker the other methods test for, when either
	 * name is null; otherwise it returns the inherited cached value unchanged.
	 */
	public int getCachedColumnType(PreparedStatement stmt, String table, String field) throws SQLException {
		// without table and field no column type can be looked up
		int retVal;
		if (table != null && field != null) retVal =  super.getCachedColumnType(stmt, table, field);
		else retVal = java.lang.Integer.MAX_VALUE;
		return retVal;
	}
}
