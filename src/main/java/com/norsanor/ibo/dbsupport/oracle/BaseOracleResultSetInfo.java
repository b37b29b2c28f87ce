/*
 * Maps Java values to Oracle JDBC statement parameters and result columns, as an abstract base
 * whose subclasses supply the LOB, date and array strategies through abstract hooks and the shared
 * *_Oracle8/9/10 helpers. Writes enter setObject, which lets sharedSetObject bind first, resolves
 * an unknown SQL type through getCachedColumnType and then dispatches by value class and SQL type
 * to the numeric, date, LOB, array or null setters. Reads enter getObject, which sends CLOB, BLOB
 * and (by name) ARRAY columns to dedicated readers and passes everything else through
 * internalDoConversion. Integer.MAX_VALUE marks an unknown SQL type throughout, and the LOB
 * helpers locate a row through a SQL filter whose placeholders are bound from FieldSegment values
 * in order.
 */
package com.norsanor.ibo.dbsupport.oracle;

import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.jdbc.database.AbstractResultSetInfo;
import com.norsanor.io.FileUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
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

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.DATE;
import oracle.sql.TIMESTAMP;

public abstract class BaseOracleResultSetInfo extends AbstractResultSetInfo {

    protected static final boolean USE_REAL_METADATA = true;
    /**
     * Bit flag for setDateTypes: when set, a value whose class is exactly java.util.Date is bound
     * as a Timestamp if the column type is unknown or VARCHAR; setDate_Oracle9 always passes it.
     */
    private final static int FEATURE_DATE_CORRECTION = 0x01;

    /**
     * Returns false whenever the system property com.norsanor.ibo.dbsupport.oracle.USE_ORACLE_LOB
     * is set to any value, and true otherwise; the property is read on each call, so setting it at
     * runtime changes the answer at once.
     */
    public boolean insertAcceptLOBFields() {
        if(System.getProperty("com.norsanor.ibo.dbsupport.oracle.USE_ORACLE_LOB", null) != null) {
            return false;
        }

        return true;
    }
    
    /**
     * getObject sends every CLOB column read by index here, so unless a subclass overrides this
     * method such reads fail with a RuntimeException instead of an SQLException.
     */
    public Object getCLOB(ResultSet rs, Class returnType, int column) throws SQLException  {
        // should be overwritten
        throw new RuntimeException("CLOB handling not supported");
    }
    
    /**
     * Name-based twin of the method above, reached from the name-based getObject; it fails the
     * same way when not overridden.
     */
    public Object getCLOB(ResultSet rs, Class returnType, String fieldName) throws SQLException {
        // should be overwritten
        throw new RuntimeException("CLOB handling not supported");
    }
    
    
    /**
     * Reads the CLOB at a 1-based column index and converts its whole content to returnType; a
     * null CLOB and a zero-length CLOB both give null, so empty text cannot be told apart from SQL
     * NULL here, unlike getCLOB_Oracle9. The content is fetched with getSubString starting at 1
     * because JDBC LOB positions are 1-based. A returnType matching none of the branches, such as
     * Object, raises an SQLException naming the column.
     */
    protected Object getCLOB_Oracle8(ResultSet rs, Class returnType, int column) throws SQLException {
        Object value = null;
        
        Clob clob = rs.getClob(column);
        if((clob == null) || (clob.length() == 0)) {
            return null;
        }

        // The isAssignableFrom tests accept returnType equal to the listed type or a subtype of
        // it, and they are checked in this order, so the first match decides the form of the
        // result.
        if(String.class.isAssignableFrom(returnType)) {
            value = clob.getSubString(1, (int)clob.length());
        } else if(byte[].class.isAssignableFrom(returnType)) {
            String s = clob.getSubString(1, (int)clob.length());
            // getBytes uses the JVM's default charset, so the byte count depends on it: "é" gives
            // two bytes under UTF-8 but one under ISO-8859-1.
            value = s.getBytes();
        } else if(char[].class.isAssignableFrom(returnType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = s.toCharArray();
        } else if(InputStream.class.isAssignableFrom(returnType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = new ByteArrayInputStream(s.getBytes());
        } else if(Clob.class.isAssignableFrom(returnType)) {
            value = clob;
        } else if(Reader.class.isAssignableFrom(returnType)) {
            // The Reader stays tied to the Clob rather than to a copy, so it has to be read while
            // that Clob is still valid, which JDBC limits to the transaction it was fetched in.
            value = clob.getCharacterStream();
            
        } else {
            throw new SQLException("Java type for clob (read) not supported: " + returnType.getName() + " for column " + column);
        }
    
        return value;
    }

    /**
     * Same conversion as the index overload, locating the column by name; the two differ only in
     * how the column is found and in the error text, so they must change together.
     */
    protected Object getCLOB_Oracle8(ResultSet rs, Class returnType, String fieldName) throws SQLException {
        Object value = null;
        
        Clob clob = rs.getClob(fieldName);
        if((clob == null) || (clob.length() == 0)) {
            return null;
        }

        if(String.class.isAssignableFrom(returnType)) {
            value = clob.getSubString(1, (int)clob.length());
        } else if(byte[].class.isAssignableFrom(returnType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = s.getBytes();
        } else if(char[].class.isAssignableFrom(returnType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = s.toCharArray();
        } else if(InputStream.class.isAssignableFrom(returnType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = new ByteArrayInputStream(s.getBytes());
        } else if(Clob.class.isAssignableFrom(returnType)) {
            value = clob;
        } else if(Reader.class.isAssignableFrom(returnType)) {
            value = clob.getCharacterStream();
            
        } else {
            throw new SQLException("Java type for clob (read) not supported: " + returnType.getName() + " for field " + fieldName);
        }

        return value;
    }

    /**
     * Overload without a row filter; any CLOB or BLOB setter reached from here gets null for
     * filter and filterValues.
     */
    public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName) throws SQLException {
        setObject(stmt, index, value, sqlType, tableName, fieldName, null, null);
    }
    
    /**
     * Branch order decides the outcome: Number is tested before the ARRAY, CLOB and BLOB checks,
     * so a number bound to a CLOB column still goes through setNumericTypes; a String for a CLOB
     * column reaches setCLOB, but a String for a BLOB column is bound with setString because the
     * String test comes first. Date/time values and nulls leave the chain at the outer branches.
     */
    public void setObject(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName, String filter, List filterValues) throws SQLException {
		if(D.debugIBO_DBSUPPORT_ORACLE) {
			D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": setObject(): index=" + index + "; value=" + value + "; sqlType=" + sqlType + "; tableName=" + tableName + "; fieldName=" + fieldName);
		}
		
        // sharedSetObject gets the first chance to bind; when it returns true the parameter is
        // already set and nothing below runs.
        boolean valueSet = sharedSetObject(stmt, index, value, sqlType, tableName, fieldName, filter, filterValues);
		if(valueSet) {
			return;
		}

		// Only an unknown type triggers the lookup. The table name is upper-cased because Oracle
		// keeps unquoted identifiers in upper case in its dictionary, e.g. "person" is looked up
		// as "PERSON"; fieldName is passed unchanged. The lookup may still return
		// Integer.MAX_VALUE, which the later unknown-type branch handles.
		if(sqlType == Integer.MAX_VALUE) {
        	// extract the columnType now, we possibly need this for the 
        	// next steps. This is such a costly operation, but we cann't
        	// handle anything better ...
            if(tableName != null) {
                tableName = tableName.toUpperCase();
            }
        	sqlType = getCachedColumnType(stmt, tableName, fieldName);
        }
        
        if(value != null) {
            // java.sql.Date, Timestamp and Time all extend java.util.Date, so every date/time
            // value takes the else branch to setDate.
            if(!(value instanceof Date) && !(value instanceof Timestamp) && !(value instanceof Time) && !(value instanceof java.util.Date)) {
                if(value instanceof Number) {
                    if(D.debugIBO_DBSUPPORT_ORACLE) {
                        D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": setObject(): Numeric Type Mapping");
                    }
                    setNumericTypes(stmt, index, value, sqlType, tableName, fieldName);
                } else if(supportsSpecialArrayHandling() && (value != null) && (sqlType == Types.ARRAY) && value.getClass().isArray()) {
                    setArray(stmt, index, value, sqlType, tableName, fieldName);
                } else if(sqlType == Types.CLOB) {
                    if(D.debugIBO_DBSUPPORT_ORACLE) {
                        D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": setObject(): setCLOB() : index=" + index + "; value=" + value);
                    }
                    setCLOB(stmt, index, value, tableName, fieldName, filter, filterValues);
                } else if(value instanceof String) {
                    if(D.debugIBO_DBSUPPORT_ORACLE) {
                        D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": setObject(): setString() : index=" + index + "; value=" + value);
                    }
                    stmt.setString(index, (String)value);
                } else if(sqlType == Types.BLOB) {
                    if(D.debugIBO_DBSUPPORT_ORACLE) {
                        D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": setObject(): setBLOB() : index=" + index + "; value=" + value);
                    }
                    setBLOB(stmt, index, value, tableName, fieldName, filter, filterValues);
                } else if(value instanceof Character) {
                    stmt.setString(index, ((Character)value).toString());
                } else if(sqlType == Types.CHAR) {
                    if(value instanceof String) {
                        stmt.setString(index, (String)value);
                    } else if(value instanceof Boolean) {
                    	stmt.setBoolean(index, ((Boolean)value).booleanValue());
                    } else {
                        stmt.setObject(index, value);
                    }
				} else if(sqlType == Types.VARCHAR) {
					stmt.setObject(index, value, sqlType);
                } else if(sqlType == Types.OTHER) {
                    if(value instanceof byte[]) {
                        setBLOB(stmt, index, value, tableName, fieldName, filter, filterValues);
                    } else if(value instanceof char[]) {
                        setCLOB(stmt, index, value, tableName, fieldName, filter, filterValues);
                    } else if(value instanceof Reader) {
                        setCLOB(stmt, index, value, tableName, fieldName, filter, filterValues);
                    } else {
        				stmt.setObject(index, value);
                    }
                } else if(sqlType == Integer.MAX_VALUE) {
					if(D.debugIBO_DBSUPPORT_ORACLE) {
						D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": setObject(): setObject() NO SQLTYPE!! index=" + index + "; value=" + value);
					}
                    if(value instanceof String) {
                        stmt.setString(index, (String)value);
                    } else if(value instanceof Character) {
                        StringBuffer vc = new StringBuffer();
                        vc.append(((Character)value).charValue());
                        stmt.setString(index, vc.toString());
                    } else {
        				stmt.setObject(index, value);
                    }
                } else {
					if(D.debugIBO_DBSUPPORT_ORACLE) {
						D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": setObject(): setObject() : index=" + index + "; value=" + value + "; sqlType=" + sqlType);
					}
					
                    // For any other known type, non-Boolean values are bound with the type so the
                    // driver converts them, and each such call also writes the value class and
                    // type to standard error; Booleans are bound without the type. If the typed
                    // call throws anything, the stack trace is printed and the value is bound once
                    // more without the type, and a failure there propagates as SQLException.
                    try {
                        // Boolean values are set without the sqlType
                        if(!(value instanceof Boolean)) {
                            System.err.println("todo: handle " + value.getClass() + " / " + sqlType);
                            stmt.setObject(index, value, sqlType);
                        } else {
                            stmt.setObject(index, value);
                        }
    				} catch(Exception ex) {
    					if(D.debugIBO_DBSUPPORT_ORACLE) {
    						D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": setObject(): setObject(): Error referring sqlType=" + sqlType, ex);
    					}
    					
    					ex.printStackTrace();
    					stmt.setObject(index, value); // try without sqlType ...
    				}
                }
            } else {
				if(D.debugIBO_DBSUPPORT_ORACLE) {
					D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": setObject(): dateTimeValues; valueType:" + value.getClass().getName());
				}
                // Binding of date/time values belongs to the subclass's setDate; setDate_Oracle8
                // and setDate_Oracle9 below are the shared forms available to it.
                value = setDate(stmt, index, sqlType, tableName, fieldName, value);
            }
        } else {
			// WE MUST SET NULL VALUE KIND

			if(supportsSpecialArrayHandling() && (sqlType == Types.ARRAY)) {
				setArray(stmt, index, value, sqlType, tableName, fieldName);
			} else {
				setNullValue(stmt, index, sqlType, tableName, fieldName);
			}
        }
    }

    /**
     * Binds a typed NULL. A known type goes straight to setNullByType; an unknown one is looked up
     * with the upper-cased table name, and if that also fails the parameter is set NULL as
     * Types.OTHER. Example: sqlType Integer.MAX_VALUE with table "emp", whose lookup for "EMP"
     * returns Types.VARCHAR, ends in setNull(index, VARCHAR).
     */
    private final void setNullValue(PreparedStatement stmt, int index, int sqlType, String table, String field) throws SQLException {
        if(sqlType != Integer.MAX_VALUE) {
            if(D.debugIBO_DBSUPPORT_ORACLE) {
                D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": setNull(): index=" + index + "; sqlType=" + sqlType);
            }
            setNullByType(stmt, index, sqlType);
        } else {
            // extract the columnType now, we possibly need this for the 
            // next steps. This is such a costly operation, but we cann't
            // handle anything better ...
            if(table != null) {
                table = table.toUpperCase();
            }
            int convColumnType = getCachedColumnType(stmt, table, field);
        	if(convColumnType == Integer.MAX_VALUE) {
        		if(D.debugIBO_DBSUPPORT_ORACLE) {
        			D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": setNull(): index=" + index + "; sqlType=Types.OTHER");
        		}
        		
        		stmt.setNull(index, Types.OTHER);
        	} else {
        		if(D.debugIBO_DBSUPPORT_ORACLE) {
        			D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": setNull(): index=" + index + "; sqlType=" + convColumnType);
        		}
        		
        		setNullByType(stmt, index, convColumnType);
        	}
        }
    }
    
    /**
     * Types.OTHER is the one type bound with setObject(index, null) rather than setNull; every
     * other type, CLOB and BLOB included, is passed to setNull unchanged.
     */
    private void setNullByType(PreparedStatement stmt, int index, int type) throws SQLException {
        if(type == Types.CLOB) {
            stmt.setNull(index, Types.CLOB); 
        } else if(type == Types.BLOB) {
            stmt.setNull(index, Types.BLOB); 
        } else if(type == Types.OTHER) {
        	stmt.setObject(index, null);
        } else {        	
        	stmt.setNull(index, type);
        }
    }

    /**
     * Resolves an unknown type only when both table and field are given, and swallows a failed
     * lookup so sqlType stays unknown. Byte, Short, Integer, Long, Float and Double are then bound
     * by their own Java type regardless of sqlType; only other Number classes such as BigDecimal
     * and BigInteger reach the type-dependent path.
     */
    private void setNumericTypes(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName) throws SQLException {
        if(D.debugIBO_DBSUPPORT_ORACLE) {
            String valueClassType = value != null ? value.getClass().getName() : "?";

            D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": __setNumericTypes: index=" + index + "; sqlType=" + sqlType + "; value = " + value + " of type( " + valueClassType + "); tableName=" + tableName + "; fieldName=" + fieldName);
        }

        try {
            if((sqlType == Integer.MAX_VALUE) && ((tableName != null) && (fieldName != null))) {                    
               sqlType = getCachedColumnType(stmt, tableName, fieldName);
            }

        } catch(Exception ex) {
            if(D.debugIBO_DBSUPPORT_ORACLE) {
                D.debug("IBO.DBSUPPORT.ORACLE", "    CachedColumnType failed tableName=" + tableName + "; fieldName=" + fieldName);
            }
        }

        boolean valueSet = false;
        try {
            valueSet = setSqlTypeIndependentNumericTypes(stmt, index, value);
            if(valueSet) {
                return;
            }
        } catch(Exception ex) {
            // This retry sits in the catch block, outside the later try, so an exception it throws
            // propagates as is instead of being wrapped as "Numeric Type Mapping failed".
            setSqlTypeDependentNumericTypes(stmt, index, value, sqlType);
            valueSet = true;
        }   

        try {
            if(!valueSet) {
                setSqlTypeDependentNumericTypes(stmt, index, value, sqlType);
            }
        } catch(Exception ex) {
            // The wrapper keeps only the message; the cause and its stack trace are not attached.
            throw new SQLException("Numeric Type Mapping failed " + ex.getMessage());
        }
    }

    /**
     * BigDecimal is always bound exactly with setBigDecimal. BigInteger and other numbers are
     * narrowed to the column's Java type, keeping only the low bits: BigInteger 300 for a TINYINT
     * column becomes byte 44 (300 − 256), and for INTEGER only the low 32 bits survive. DECIMAL,
     * NUMERIC, OTHER and unknown types send a BigInteger to setBigInteger instead of narrowing it.
     */
    private void setSqlTypeDependentNumericTypes(PreparedStatement stmt, int index, Object value, int sqlType) throws SQLException {
        if(value instanceof BigDecimal) {
            stmt.setBigDecimal(index, (BigDecimal)value);
        } else if(value instanceof BigInteger) {
            if(sqlType == Types.FLOAT) {
                stmt.setFloat(index, ((BigInteger)value).floatValue());                    
            } else if((sqlType == Types.DOUBLE) || (sqlType == Types.REAL)) {
                stmt.setDouble(index, ((BigInteger)value).doubleValue());
            } else if(sqlType == Types.TINYINT) { // Tinyint==Byte
                stmt.setByte(index, ((BigInteger)value).byteValue());
            } else if(sqlType == Types.SMALLINT) {
                stmt.setShort(index, ((BigInteger)value).shortValue());
            } else if(sqlType == Types.INTEGER) {
                stmt.setInt(index, ((BigInteger)value).intValue());
            } else if(sqlType == Types.BIGINT) {
                stmt.setLong(index, ((BigInteger)value).longValue());
            } else if(sqlType == Types.VARCHAR) {
                stmt.setString(index, ((BigInteger)value).toString());
            } else if((sqlType == Types.DECIMAL) || (sqlType == Types.NUMERIC)) {
                setBigInteger(stmt, index, (BigInteger)value);
            } else if(sqlType == Types.OTHER) {
                setBigInteger(stmt, index, (BigInteger)value);
            } else if(sqlType != Integer.MAX_VALUE) {
                stmt.setObject(index, value, sqlType);
            } else {
                // no sqlType known
                setBigInteger(stmt, index, (BigInteger)value);
            }
        } else if(value instanceof Number) {
            // Other Number classes for DECIMAL or NUMERIC columns pass through doubleValue, so
            // only about 15 to 17 significant digits reach the database: a number whose long value
            // is 9007199254740993 arrives as 9007199254740992.
            if(sqlType == Types.FLOAT) {
                stmt.setFloat(index, ((Number)value).floatValue());                    
            } else if((sqlType == Types.DOUBLE) || (sqlType == Types.DECIMAL) || (sqlType == Types.REAL) || (sqlType == Types.NUMERIC)) {
                stmt.setDouble(index, ((Number)value).doubleValue());
            } else if(sqlType == Types.TINYINT) { // Tinyint==Byte
                stmt.setByte(index, ((Number)value).byteValue());
            } else if(sqlType == Types.SMALLINT) {
                stmt.setShort(index, ((Number)value).shortValue());
            } else if(sqlType == Types.INTEGER) {
                stmt.setInt(index, ((Number)value).intValue());
            } else if(sqlType == Types.BIGINT) {
                stmt.setLong(index, ((Number)value).longValue());
            } else if(sqlType != Integer.MAX_VALUE) {
                stmt.setObject(index, value, sqlType);
            } else {
                // no sqlType known, set as plain object
               stmt.setObject(index, value);
            }
        }
    }

    /**
     * Returns true once one of the six boxed primitive types is bound, false for every other
     * Number. A Float is widened to double, which exposes its binary value: 0.1f is sent as
     * 0.10000000149011612.
     */
    private boolean setSqlTypeIndependentNumericTypes(PreparedStatement stmt, int index, Object value) throws SQLException {
        boolean valueSet = false;
        if(value instanceof Byte) {
            stmt.setByte(index, ((Byte)value).byteValue());
            valueSet = true;
        } else if(value instanceof Short) {
            stmt.setShort(index, ((Short)value).shortValue());
            valueSet = true;
        } else if(value instanceof Integer) {
            stmt.setInt(index, ((Integer)value).intValue());
            valueSet = true;
        } else if(value instanceof Long) {
            stmt.setLong(index, ((Long)value).longValue());
            valueSet = true;
        } else if(value instanceof Float) {
        	stmt.setDouble(index, (new Double(((Float)value).floatValue())).doubleValue());
            valueSet = true;
        } else if(value instanceof Double) {
            stmt.setDouble(index, ((Double)value).doubleValue());
            valueSet = true;
        }

        return valueSet;
	}
    
    /**
     * Returns either the value actually bound or the input, depending on the implementation:
     * setDate_Oracle8 returns the Timestamp it created, setDate_Oracle9 the input unchanged.
     */
    protected abstract Object setDate(PreparedStatement stmt, int index, int sqlType, String tableName, String fieldName, Object value) throws SQLException;

    /**
     * Ignores sqlType and binds every value as a Timestamp built from its epoch milliseconds, so a
     * java.sql.Date keeps whatever time of day its millisecond count carries; a value that is not
     * a java.util.Date fails the cast with ClassCastException.
     */
    protected Object setDate_Oracle8(PreparedStatement stmt, int index, int sqlType, Object value) throws SQLException {
        
        Timestamp dtValue = new Timestamp(((java.util.Date)value).getTime());
        value = dtValue;
        
        stmt.setTimestamp(index, (Timestamp)value);

        return value;
    }
    
    /**
     * Delegates with FEATURE_DATE_CORRECTION always on and returns the input untouched, not the
     * object that was bound.
     */
    protected Object setDate_Oracle9(PreparedStatement stmt, int index, int sqlType, String table, String field, Object value) throws SQLException {
    	setDateTypes(stmt, index, value, sqlType, table, field, FEATURE_DATE_CORRECTION);
        
        return value;
    }

    /**
     * An exchange operation sends the read straight to the superclass, without type lookup or
     * conversion. For an unknown type stmt is cast to PreparedStatement, so a plain Statement
     * there throws ClassCastException. Unlike the name-based overload, this one has no ARRAY
     * branch and does not upper-case tableName.
     */
    public Object getObject(ResultSet rs, Class returnType, int column, int sqlType, boolean hasExchangeOp, String tableName, String fieldName, Statement stmt) throws SQLException {
        if(D.debugIBO_DBSUPPORT_ORACLE) {
            D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": getObject(): sqlType=" + sqlType + "; column=" + column);
        }
        
        if(hasExchangeOp) {
            return super.getObject(rs, returnType, column, sqlType, hasExchangeOp);
        }
        
        if(sqlType == Integer.MAX_VALUE) {
            // extract the columnType now, we possibly need this for the 
            // next steps. This is such a costly operation, but we cann't
            // handle anything better ...
            sqlType = getCachedColumnType((PreparedStatement) stmt, tableName, fieldName);
        }
        if(sqlType == Types.CLOB) {
            return getCLOB(rs, returnType, column);
        } else if(sqlType == Types.BLOB) {
            return getBLOB(rs, returnType, column);
        }

        Object retValue = super.getObject(rs, returnType, column, sqlType, hasExchangeOp);
        
		// A conversion failure, such as a String that is not a number requested as BigDecimal,
		// becomes a RuntimeException carrying only the message.
		try {
            retValue = internalDoConversion(returnType, retValue, "column: " + column);

		} catch(Exception ex) {
			if(D.debugIBO_DBSUPPORT_ORACLE) {
				System.err.println(getClass().getName() + ": getObject(): sqlType=" + sqlType + "; column=" + column);
				if(retValue == null) {
					System.err.println("retValue is null");
				} else {
					System.err.println("retValue is " + retValue.getClass());
				}
				
				ex.printStackTrace();
			}
            throw new RuntimeException(ex.getMessage());
        }

        if(D.debugIBO_DBSUPPORT_ORACLE) {
            D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": getObject(): value=" + retValue);
        }
        
        return retValue;
    }

    /**
     * Name-based read: besides CLOB and BLOB it routes ARRAY columns to getArray when returnType
     * is a Java array and special array handling is on. Conversion exceptions propagate unchanged
     * here, unlike the index overload, which wraps them.
     */
    public Object getObject(ResultSet rs, Class returnType, String tableName, String fieldName, int sqlType, boolean hasExchangeOp, Statement stmt) throws SQLException {
        if(D.debugIBO_DBSUPPORT_ORACLE) {
            D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": getObject(): sqlType=" + sqlType + "; tableName=" + tableName + "; fieldName=" + fieldName);
        }

        if(hasExchangeOp) {
            return super.getObject(rs, returnType, tableName, fieldName, sqlType, hasExchangeOp);
        }
        
        if(sqlType == Integer.MAX_VALUE) {
        	sqlType = getCachedColumnType((PreparedStatement) stmt, tableName, fieldName);
        }
        
        if(sqlType == Types.CLOB) {
            return getCLOB(rs, returnType, fieldName);
        } else if(sqlType == Types.BLOB) {
            return getBLOB(rs, returnType, fieldName);
        } else if(supportsSpecialArrayHandling() && (sqlType == Types.ARRAY) && returnType.isArray()) {
            return getArray(rs, returnType, fieldName);
        } 

        Object retValue = super.getObject(rs, returnType, tableName, fieldName, sqlType, hasExchangeOp);
        
		retValue = internalDoConversion(returnType, retValue, "fieldName: " + fieldName);

        if(D.debugIBO_DBSUPPORT_ORACLE) {
            D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": getObject(): value=" + retValue);
        }
        
        return retValue;
    }
    
    /**
     * Null passes through. The subclass's getDateValue goes first and any non-null answer wins;
     * otherwise only the listed source classes are converted and any other value is returned as it
     * is, e.g. an Integer requested as BigDecimal stays an Integer.
     */
    private Object internalDoConversion(Class returnType, Object retValue, String message) {

        if(retValue != null) {
            Object dateValue = getDateValue(returnType, retValue, message);
            if(dateValue != null) {
                return dateValue;
            }
            
            if((returnType == BigDecimal.class) && !(retValue instanceof BigDecimal)) {
            	if(retValue instanceof Double) {
                    // new BigDecimal(double) keeps the exact binary value: a Double 0.1 becomes
                    // 0.1000000000000000055511151231257827021181583404541015625, not 0.1.
                    retValue = new BigDecimal(((Double)retValue).doubleValue());
            	} else if(retValue instanceof Float) {
                    retValue = new BigDecimal(((Float)retValue).floatValue());
            	} else if(retValue instanceof String) {
                    retValue = new BigDecimal((String)retValue);
                } else if(retValue instanceof BigInteger) {
                    retValue = new BigDecimal((BigInteger)retValue);
                }

            } else if((returnType == BigInteger.class) && !(retValue instanceof BigInteger)) {
	            if(retValue instanceof Double) {
	                // Going through toString and then toBigInteger truncates toward zero: 2.7
	                // gives 2, -2.7 gives -2, and exponent forms such as 1.0E10 parse to
	                // 10000000000.
	                retValue = new BigDecimal(((Double)retValue).toString()).toBigInteger();
	        	} else if(retValue instanceof Float) {
	                retValue = new BigDecimal(((Float)retValue).toString()).toBigInteger();
	        	} else if(retValue instanceof String) {
	                retValue = new BigInteger((String)retValue);
                } else if(retValue instanceof BigDecimal) {
                    retValue = ((BigDecimal)retValue).toBigInteger();
	            }
	
            } else if(((returnType == Character.class) || (returnType == Character.TYPE)) && !(retValue instanceof Character)) {
                try {
                    if(retValue instanceof String) {
                        String s = (String)retValue;
                        Character c = null;
                        if(s.length() > 0) {
                            c = new Character(s.toCharArray()[0]);
                        } else {
                            c = null;
                        }
                        retValue = c;
                    }
                } catch(Exception ex) {
                    if(D.debugIBO_DBSUPPORT_ORACLE) {
                        D.debug("IBO.DBSUPPORT.ORACLE", "getObject() retValue=" + retValue + " returnType=" + returnType);
                    }
                }
            } else if((returnType == String.class) && !(retValue instanceof String)) {
                try {
            		if(retValue instanceof Character) {
            			String s = String.valueOf(((Character)retValue).charValue());
            			retValue = s;
            		}
                } catch(Exception ex) {
                    if(D.debugIBO_DBSUPPORT_ORACLE) {
                        D.debug("IBO.DBSUPPORT.ORACLE", "getObject() retValue=" + retValue + " returnType=" + returnType);
                    }
                }
            }
        }
        
        return retValue;
    }
    
    /**
     * Builds "select <column> from <table> where <filter> for update" on the connection of the
     * given statement, which locks the matching rows until the transaction ends. Filter
     * placeholders are bound in list order as parameters 1..n through setObject, using each
     * FieldSegment's value and SQL type, with table and column used only if a type must be looked
     * up. If binding fails the statement is closed before the exception is rethrown; on success
     * the caller owns the statement and must close it.
     */
    protected PreparedStatement createPreparedStatement(Statement original, String table, String column, String filter, List filterValues) throws SQLException {
    	
    	if(D.debugIBO_DBSUPPORT_ORACLE) {
    		StringBuffer selectText = new StringBuffer();
    		selectText.append("select " + column + " from " + table + " where " + filter + " for update" + " : ");
        	if(filterValues != null) {
        		for(int i = 0; i < filterValues.size(); i++) {
        			FieldSegment fs = (FieldSegment)filterValues.get(i);
        			selectText.append(fs.getValue() + ",");
        		}
        	}
        	D.debug("IBO.DBSUPPORT.ORACLE", selectText.toString());
        }
        
        PreparedStatement stmt = super.getConnection(original).prepareStatement("select " + column + " from " + table + " where " + filter + " for update");
        try {
            if(filterValues != null) {
            	for(int i = 0; i < filterValues.size(); i++) {
            		FieldSegment fs = (FieldSegment)filterValues.get(i);
            		setObject(stmt, i+1, fs.getValue(), fs.getSQLType(), table, column);
            	}
            }
        } catch(SQLException e) {
            stmt.close();
            throw e;
        }
        return stmt;
    }
    
    /**
     * Runs on the statement's connection and binds filter placeholders the way
     * createPreparedStatement does. The update count is not checked, so a filter that matches no
     * row passes silently, and the statement is closed even when binding or execution fails.
     */
    protected void truncateCLOBForRow(PreparedStatement stmt, String tableName, String fieldName, String filter, List filterValues) throws SQLException {
    	
    	// reset the column of the filtered row to an empty clob
       	String newStr = "empty_clob()";
    	
        String sqlFilter = "update " + tableName + " set " + fieldName + " = " + newStr + " where " + filter;

        PreparedStatement lobStatement = super.getConnection(stmt).prepareStatement(sqlFilter);
        try {
            if(filterValues != null) {
            	for(int i = 0; i < filterValues.size(); i++) {
            		FieldSegment fs = (FieldSegment)filterValues.get(i);
            		setObject(lobStatement, i+1, fs.getValue(), fs.getSQLType(), tableName, fieldName);
            	}
            }

            lobStatement.execute();
        } finally {
            lobStatement.close();
        }
    }
    
    /**
     * BLOB counterpart of truncateCLOBForRow, writing empty_blob() into every row the filter
     * matches.
     */
    protected void truncateBLOBForRow(PreparedStatement stmt, String tableName, String fieldName, String filter, List filterValues) throws SQLException {
        
       	String newStr = "empty_blob()";
      	
        String sqlFilter = "update " + tableName + " set " + fieldName + " = " + newStr + " where " + filter;

        PreparedStatement lobStatement = super.getConnection(stmt).prepareStatement(sqlFilter);
        try {
            if(filterValues != null) {
            	for(int i = 0; i < filterValues.size(); i++) {
            		FieldSegment fs = (FieldSegment)filterValues.get(i);
            		setObject(lobStatement, i+1, fs.getValue(), fs.getSQLType(), tableName, fieldName);
            	}
            }

            lobStatement.execute();
        } finally {
            lobStatement.close();
        }
    }
    
    /**
     * Receives the row filter so an implementation can write into the row's existing LOB;
     * oracleSetCLOB_Temporary is a shared form that ignores it.
     */
    protected abstract void setCLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName, String filter, List filterValues) throws SQLException;

    protected abstract void setBLOB(PreparedStatement stmt, int index, Object value, String tableName, String fieldName, String filter, List filterValues) throws SQLException;

    /**
     * Gates the ARRAY paths of setObject, both for values and for nulls, and of the name-based
     * getObject; the index-based getObject never calls getArray.
     */
    protected abstract boolean supportsSpecialArrayHandling();

    protected abstract void setArray(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName) throws SQLException;

    protected abstract Object getArray(ResultSet rs, Class returnType, String fieldName) throws SQLException;
    
    /**
     * Contract with internalDoConversion: return the converted value, or null to let the numeric
     * and character conversions run on the original value.
     */
    protected abstract Object getDateValue(Class returnType, Object retValue, String message);
	
    /**
     * Acts only when returnType is exactly java.sql.Date, Timestamp or Time and the value is of
     * another class, converting by epoch milliseconds; an unconvertible value throws
     * JDOFatalUserException. A java.sql.Date is produced only from Timestamp or Time, so a plain
     * java.util.Date requested as java.sql.Date throws. Any other returnType gives null.
     */
    protected Object getDateValue_Oracle8(Class returnType, Object retValue, String message) {

        if((returnType == Date.class) && !(retValue instanceof Date)) {
            if(retValue instanceof Timestamp) {
                Timestamp ts = (Timestamp)retValue;
                // The full millisecond count is copied, so the Date keeps the Timestamp's time of
                // day while nanos below a millisecond are dropped.
                return new Date(ts.getTime());
            } else if(retValue instanceof Time) {
                Time t = (Time)retValue;
                return new Date(t.getTime());
            } else {
                throw new JDOFatalUserException("Can't read date/time field: " + message);
            }
        } else if((returnType == Timestamp.class) && !(retValue instanceof Timestamp)) {
            if(retValue instanceof java.util.Date) {
                java.util.Date d = (java.util.Date)retValue;
                return new Timestamp(d.getTime());
            } else {
                throw new JDOFatalUserException("Can't read date/time field: " + message);
            }
        } else if((returnType == Time.class) && !(retValue instanceof Time)) {
            if(retValue instanceof java.util.Date) {
                java.util.Date d = (java.util.Date)retValue;
                return new Time(d.getTime());
            } else {
                throw new JDOFatalUserException("Can't read date/time field: " + message);
            }
        }
        return null;
    }

    /**
     * @param returnType requested type
     * @param retValue object to convert
     * @return object surrogate for the value (the converted object)
     */
    protected Object getDateValue_Oracle9(Class returnType, Object retValue, String message) {
            
        // An oracle.sql.DATE uses its own accessors for the three java.sql types; every other
        // returnType, even String, receives a java.util.Date, which internalDoConversion then
        // returns as the result.
        if(retValue instanceof DATE) {
            if(returnType == Date.class) {
                return ((DATE)retValue).dateValue();
            }
            
            if(returnType == Time.class) {
                return ((DATE) retValue).timeValue();
            }
                    
            if(returnType == Timestamp.class) {
                return ((DATE)retValue).timestampValue();
            }
            
            return new java.util.Date(((DATE)retValue).timestampValue().getTime());    
            
        } else  if(returnType != null && retValue != null && java.util.Date.class.isAssignableFrom(returnType) && !returnType.equals(retValue.getClass())) {
            try {
                
                if(returnType.equals(java.util.Date.class)){ 
                    if(retValue instanceof TIMESTAMP) {
                        return new java.util.Date(((TIMESTAMP) retValue).timestampValue().getTime());
                    } else if(retValue != null) {
                        throw new RuntimeException("Type not supported (" + retValue.getClass().getName() + ").");
                    }
                    return null;
                } 
                
                if(returnType.equals(Date.class)){ 
                    if(retValue instanceof TIMESTAMP) {
                        return new Date(((TIMESTAMP) retValue).timestampValue().getTime());
                    } else if(retValue != null) {
                        throw new RuntimeException("Type not supported (" + retValue.getClass().getName() + ").");
                    }
                    return null;
                } 
                
                if(returnType.equals(Time.class)) {
                    if(retValue instanceof TIMESTAMP) {
                        return new Time(((TIMESTAMP) retValue).timestampValue().getTime());
                    } else if(retValue != null) {
                        throw new RuntimeException("Type not supported (" + retValue.getClass().getName() + ").");
                    }
                    return null;
                }
                
                if(returnType.equals(Timestamp.class)) {
                    if(retValue instanceof TIMESTAMP) {
                        return new Timestamp(((TIMESTAMP)retValue).timestampValue().getTime());
                    } else if(retValue != null) {
                        throw new RuntimeException("Type not supported (" + retValue.getClass().getName() + ").");
                    }
                    return null;
                } 
                
            } catch(SQLException se) {
                throw new RuntimeException("Exception during reading date (" + se.getMessage() + ")!"); 
            }
                
        }
        
        return null;
    }


   
     /**
     * @param returnType requested type
     * @param retValue object to convert
     * @return object surrogate for the value (the converted object)
     * @throws SQLException
     */
    protected Object getDateValue_Oracle10(Class returnType, Object retValue,
            String message) throws SQLException {
    
        // Handles oracle.sql.DATE and TIMESTAMP alike, through their own accessors for the three
        // java.sql types and a java.util.Date for any other returnType. A plain java.util.Date
        // value is converted by milliseconds into a new object for those three types and returned
        // unchanged for any other returnType; any other value class gives null.
        if(retValue instanceof DATE) {
            if(returnType == Date.class) {
                return ((DATE)retValue).dateValue();
            }
            
            if(returnType == Time.class) {
                return ((DATE) retValue).timeValue();
            }
                    
            if(returnType == Timestamp.class) {
                return ((DATE)retValue).timestampValue();
            }
            
            return new java.util.Date(((DATE)retValue).timestampValue().getTime());    
        } else if(retValue instanceof TIMESTAMP) {

            if(returnType == Date.class) {
                return ((TIMESTAMP)retValue).dateValue();
            }
            
            if(returnType == Time.class) {
                return ((TIMESTAMP) retValue).timeValue();
            }
                    
            if(returnType == Timestamp.class) {
                return ((TIMESTAMP)retValue).timestampValue();
            }
            
            return new java.util.Date(((TIMESTAMP)retValue).timestampValue().getTime());    
        } else if(retValue instanceof java.util.Date) {
            if(returnType == Date.class) {
                return new Date(((java.util.Date)retValue).getTime());
            }
            
            if(returnType == Time.class) {
                return new Time(((java.util.Date)retValue).getTime());
            }
                    
            if(returnType == Timestamp.class) {
                return new Timestamp(((java.util.Date)retValue).getTime());
            }
            
            return retValue;
        } 
        return null;
        
    }

    /**
     * Set date types
     * 
     * @param stmt
     *            ...
     * @param index
     *            ...
     * @param value
     *            ...
     * @param sqlType
     *            ...
     * @param table
     *            get column type of table
     * @param field
     *            get column type of column
     * @param flags
     *            feature flags
     * @throws SQLException
     *             stmt failed
     */
    private final void setDateTypes(PreparedStatement stmt, int index, Object value, int sqlType, String table, String field, int flags) throws SQLException {
    	// This block only prints the looked-up column type and the given sqlType to standard
    	// output; it does not affect binding, though it does run a column-type lookup.
    	if(D.debugIBO_DBSUPPORT_ORACLE) {
    		// extract the columnType now, we possibly need this for the 
    		// next steps. This is such a costly operation, but we cann't
    		// handle anything better ...
        	int convColumnType = getCachedColumnType(stmt, table, field);
    		if(convColumnType == Integer.MAX_VALUE) {
    			System.out.println("COLUMNTYPE UNKNOWN; sqlType=" + sqlType);
    		} else if(convColumnType == Types.DATE) {
    			System.out.println("COLUMNTYPE java.sql.Types.DATE");
    		} else if(convColumnType == Types.TIMESTAMP) {
    			System.out.println("COLUMNTYPE java.sql.Types.TIMESTAMP");
    		} else if(convColumnType == Types.TIME) {
    			System.out.println("COLUMNTYPE java.sql.Types.TIME");
    		}

    		if(sqlType == Integer.MAX_VALUE) {
    			System.out.println("SQLTYPE UNKNOWN");
       		} else if(sqlType == Types.DATE) {
    			System.out.println("SQLTYPE java.sql.Types.DATE");
    		} else if(sqlType == Types.TIMESTAMP) {
    			System.out.println("SQLTYPE java.sql.Types.TIMESTAMP");
    		} else if(sqlType == Types.TIME) {
    			System.out.println("SQLTYPE java.sql.Types.TIME");
    		}
    	}     	
        
    	// With a known sqlType the value is bound with it first. On any failure, including
    	// JDOFatalException for a non-date type, the column type is looked up: if known and
    	// different it is used for one more try whose errors propagate; otherwise the method
    	// recurses with an unknown type, which ends in the else branch below without recursing
    	// again. Example: sqlType VARCHAR for a DATE column fails, the lookup gives DATE and the
    	// value is bound as java.sql.Date.
    	if(sqlType != Integer.MAX_VALUE) {
        	if(D.debugIBO_DBSUPPORT_ORACLE) {
        		D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": __sdatetypes(): index=" + index + "; sqlType=" + sqlType);
        	}

            try {
            	setDateTypeWithSqlType(stmt, index, value, sqlType);
            
            } catch(Exception ex) {
                int convColumnType = getCachedColumnType(stmt, table, field);
            	if(convColumnType != Integer.MAX_VALUE && convColumnType != sqlType) {
            		// try with another (hopefully) more correct sqlType
            		setDateTypeWithSqlType(stmt, index, value, convColumnType);
            	} else {            	
            		// try without sqlType ...
                	setDateTypes(stmt, index, value, Integer.MAX_VALUE, table, field, flags);
            	}
            }
    	} else {
    		// With no sqlType the column type decides. For an unknown or VARCHAR column, a value
    		// whose class is exactly java.util.Date is sent as a Timestamp when
    		// FEATURE_DATE_CORRECTION is set, while java.sql subclasses fail that class-equality
    		// test and go untyped through setObject. Any other column type goes to
    		// setDateTypeWithSqlType, which throws JDOFatalException for non-date types such as
    		// NUMERIC.
    		int convColumnType = getCachedColumnType(stmt, table, field);
       		if(convColumnType == Integer.MAX_VALUE) {
				// no explicit column type known: plain java.util.Date values
				// are stored as Timestamp when date correction is requested
        		if((value != null) && value.getClass().equals(java.util.Date.class) && ((flags & FEATURE_DATE_CORRECTION) != 0)) {
        			stmt.setTimestamp(index, new Timestamp(((java.util.Date)value).getTime()));
        		} else {
        			stmt.setObject(index, value);
        		}
       		} else if(convColumnType == Types.VARCHAR) {
        		if((value != null) && value.getClass().equals(java.util.Date.class) && ((flags & FEATURE_DATE_CORRECTION) != 0)) {
        			stmt.setTimestamp(index, new Timestamp(((java.util.Date)value).getTime()));
        		} else {
        			stmt.setObject(index, value);
        		}
       		} else {
        		if(D.debugIBO_DBSUPPORT_ORACLE) {
        			D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": __sdatetypes(): index=" + index + "; sqlType=" + convColumnType);
        		}
        		setDateTypeWithSqlType(stmt, index, value, convColumnType);
       		}
    	}
    }

	/**
	 * Converts the value by epoch milliseconds into the java.sql class matching the type unless it
	 * already is one, e.g. a Timestamp for a DATE column becomes a java.sql.Date with the same
	 * millisecond count. The value must be a non-null java.util.Date; types other than DATE,
	 * TIMESTAMP and TIME throw JDOFatalException.
	 */
	private void setDateTypeWithSqlType(PreparedStatement stmt, int index, Object value, int type) throws SQLException {
		if(type == Types.DATE) {
			Object o = value;
			if(!(o instanceof Date)) {
				o = new Date(((java.util.Date) o).getTime());
			}
			stmt.setObject(index, o);
		} else if(type == Types.TIMESTAMP) {
			Object o = value;
			if(!(o instanceof Timestamp)) {
				o = new Timestamp(((java.util.Date) o).getTime());
			}
			stmt.setObject(index, o);
		} else if(type == Types.TIME) {
			Object o = value;
			if(!(o instanceof Time)) {
				o = new Time(((java.util.Date) o).getTime());
			}
			stmt.setObject(index, o);
		} else {
			throw new JDOFatalException("Can not store date/time value");
		}

        if(D.debugIBO_DBSUPPORT_ORACLE) {
        	D.debug("IBO.DBSUPPORT.ORACLE", getClass().getName() + ": __sdt_w_st(): valid");
        }                
    }     
    
    /**
     * Unlike getCLOB_Oracle8, a zero-length CLOB, which is what empty_clob() stores, is told apart
     * from SQL NULL: String gets "", char[] an empty array and a Reader type an empty
     * StringReader, while byte[], InputStream and Clob return types get null. Non-empty content is
     * converted as in getCLOB_Oracle8.
     */
    protected Object getCLOB_Oracle9(ResultSet rs, Class returnType, int column) throws SQLException {
        Object value = null;
        
        Clob clob = rs.getClob(column);
        if (clob == null) {
            return null;
        }
                
        // if the database value is empty_clob()...
        if ((clob.length() == 0)) {
            // return an empty value of the requested type
            if (String.class.equals(returnType)) {
                return ""; 
            } else if (char[].class.equals(returnType)) {
                return new char[0];
            } else if (Reader.class.isAssignableFrom(returnType)) {
                return new StringReader("");
            }    
            
            return null;
        }

        if(String.class.isAssignableFrom(returnType)) {
            value = clob.getSubString(1, (int)clob.length());
        } else if(byte[].class.isAssignableFrom(returnType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = s.getBytes();
        } else if(char[].class.isAssignableFrom(returnType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = s.toCharArray();
        } else if(InputStream.class.isAssignableFrom(returnType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = new ByteArrayInputStream(s.getBytes());
        } else if(Clob.class.isAssignableFrom(returnType)) {
            value = clob;
        } else if(Reader.class.isAssignableFrom(returnType)) {
             value = clob.getCharacterStream();
        } else {
            throw new SQLException("Java type for clob (read) not supported: " + returnType.getName() + " for column " + column);
        }

        return value;
    }
    
    /**
     * Name-based twin of the method above, with the same empty-CLOB handling.
     */
    protected Object getCLOB_Oracle9(ResultSet rs, Class returnType, String fieldName) throws SQLException {
        Object value = null;
        
        Clob clob = rs.getClob(fieldName);
        if (clob == null) {
            return null;
        }
        
        // if the database value is empty_clob()...
        if((clob.length() == 0)) {
            // return an empty value of the requested type
            if (String.class.equals(returnType)) {
                return ""; 
            } else if (char[].class.equals(returnType)) {
                return new char[0];
            } else if (Reader.class.isAssignableFrom(returnType)) {
                return new StringReader("");
            }    
            
            return null;
        }
                
        if(String.class.isAssignableFrom(returnType)) {
            value = clob.getSubString(1, (int)clob.length());
        } else if(byte[].class.isAssignableFrom(returnType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = s.getBytes();
        } else if(char[].class.isAssignableFrom(returnType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = s.toCharArray();
        } else if(InputStream.class.isAssignableFrom(returnType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = new ByteArrayInputStream(s.getBytes());
        } else if(Clob.class.isAssignableFrom(returnType)) {
            value = clob;
        } else if(Reader.class.isAssignableFrom(returnType)) {
             value = clob.getCharacterStream();
        } else {
            throw new SQLException("Java type for clob (read) not supported: " + returnType.getName() + " for field " + fieldName);
        }
        
        return value;
    }
    
    /**
     * A null value returns at once and leaves the parameter unbound. Otherwise the content is
     * copied into a session-duration temporary BLOB on the statement's connection, which is then
     * bound; byte[] and InputStream sources are copied, and the given InputStream is closed
     * afterwards. An IOException frees the temporary BLOB and becomes an SQLException.
     */
    protected void oracleSetBLOB_Temporary(PreparedStatement stmt, int index, Object value, String tableName, String fieldName) throws SQLException {
   
        if(value == null) {
            return;
        }

        if(D.debugIBO_DBSUPPORT_ORACLE) {
            D.debug("IBO.DBSUPPORT.ORACLE", "setBLOB table=" + tableName + "; column=" + fieldName);
        }

        BLOB tempBlob = null;

        boolean found = false;

        try {
            tempBlob = createTemporaryBLOB(stmt);
            
            tempBlob.open(BLOB.MODE_READWRITE);

            OutputStream tempBlobStream = tempBlob.getBinaryOutputStream();

            if(value instanceof byte[]) {
                byte[] b = (byte[])value;
                InputStream input =  new BufferedInputStream(new ByteArrayInputStream(b), 1024);
                FileUtilities.copyBytes(input, tempBlobStream);
                input.close();
                found = true;
                
            } else if(value instanceof InputStream) {
                InputStream ba = (InputStream)value;

                FileUtilities.copyBytes(ba, tempBlobStream);
                ba.close();
                found = true;
                
            } else {
                tempBlobStream.flush();
            }
            tempBlobStream.close();
            tempBlob.close();

        } catch (IOException e) {
            tempBlob.freeTemporary();
            throw new SQLException("Writing temporary BLOB failed: " + e.getMessage());
        }
        
        // The temporary BLOB is bound before the type check, so for an existing Blob value it is
        // freed and the parameter is rebound to that Blob; any other type throws.
        stmt.setBlob(index, tempBlob);

        if(!found) {
            tempBlob.freeTemporary();
            if(value instanceof Blob) {
                stmt.setBlob(index, (Blob)value);
            } else if(value != null) {
                throw new SQLException("Java type for clob (write) not supported: " + value.getClass().getName() + " for field " + fieldName + " in table " + tableName);
            } else {
                throw new SQLException("Java type for clob (write) not supported: (value of unknown class) for field " + fieldName + " in table " + tableName);
            }
        }
    }

    /**
     * Session-duration temporary CLOB with caching on, created on the connection behind stmt;
     * oracleSetCLOB_Temporary writes into whatever this returns.
     */
    protected CLOB createTemporaryCLOB(PreparedStatement stmt) throws SQLException {
        return CLOB.createTemporary(super.getConnection(stmt),true, CLOB.DURATION_SESSION);
    }

    /**
     * BLOB counterpart of createTemporaryCLOB, used by oracleSetBLOB_Temporary.
     */
    protected BLOB createTemporaryBLOB(PreparedStatement stmt) throws SQLException {
        return BLOB.createTemporary(super.getConnection(stmt),true,BLOB.DURATION_SESSION);
    }
    
	/**
	 * Unlike the BLOB version there is no early return for null: a null value matches no branch
	 * and ends in the "(value of unknown class)" SQLException. A String is written straight to the
	 * CLOB writer; byte[], char[], InputStream and Reader are copied through a 1024-char
	 * BufferedWriter, with byte sources decoded in the JVM's default charset, and each source is
	 * closed after copying, including a caller's stream or reader.
	 */
	protected void oracleSetCLOB_Temporary(PreparedStatement stmt, int index, Object value, String tableName, String fieldName) throws SQLException {

        if(D.debugIBO_DBSUPPORT_ORACLE) {
            D.debug("IBO.DBSUPPORT.ORACLE", "setCLOB table=" + tableName + "; column=" + fieldName);
        }
        
		boolean found = false;
		CLOB tempClob = null;
		try {
			tempClob = createTemporaryCLOB(stmt);
			tempClob.open(CLOB.MODE_READWRITE);
			
			Writer tempClobWriter = tempClob.getCharacterOutputStream();
			Writer buffer = new BufferedWriter(tempClobWriter, 1024);

			if(value instanceof String) {
				String s = (String)value;
				tempClobWriter.write(s);
				found = true;
				
			} else if(value instanceof byte[]) {
				byte[] b = (byte[])value;
				InputStreamReader reader = new InputStreamReader(new BufferedInputStream(new ByteArrayInputStream(b), 1024));
				copyCharacters(reader, buffer);
				reader.close();
				found = true;
				
			} else if(value instanceof char[]) {
				CharArrayReader car = new CharArrayReader((char[])value);
				copyCharacters(car, buffer);
				car.close();
				found = true;
				
			} else if(value instanceof InputStream) {
				InputStream ba = (InputStream)value;
				InputStreamReader reader = new InputStreamReader(ba);
				
				copyCharacters(reader, buffer);
				reader.close();
				
				found = true;
				
			} else if(value instanceof Reader) {
				Reader r = (Reader)value;

				copyCharacters(r, buffer);
				r.close();
				
				found = true;
			}
			// buffer must be flushed before tempClobWriter is closed; otherwise characters still
			// held in buffer would never reach the CLOB.
			buffer.flush();
			tempClobWriter.flush();
			tempClobWriter.close();
			tempClob.close();
		} catch (IOException e) {
			tempClob.freeTemporary();
			throw new SQLException("Writing temporary CLOB failed: " + e.getMessage());
		}

		stmt.setClob(index, tempClob);

		// As for BLOBs, the temporary CLOB is bound first; for a Clob value it is freed and the
		// parameter rebound to that Clob.
		if(!found) {
			tempClob.freeTemporary();
			if(value instanceof Clob) {
				stmt.setClob(index, (Clob) value);
				found = true;
			} else if(value != null) {
				throw new SQLException(
						"Java type for clob (write) not supported: " + value.getClass().getName() + " for field " + fieldName + " in table " + tableName);
			} else {
				throw new SQLException(
						"Java type for clob (write) not supported: (value of unknown class) for field " + fieldName + " in table " + tableName);
			}
		}
	}

	/**
	 * Copies one character per read and write until read returns -1; it neither flushes nor closes
	 * either side, so callers must flush the writer.
	 */
	private void copyCharacters(Reader input, Writer output) throws IOException {
		do {
			int c = input.read();
			if(c == -1) {
				break;
			}
			
			output.write(c);
		} while(true);
	}
	
	/**
	 * Asks the database for the session's current schema via sys_context on dual. Returns null
	 * when the query fails or returns no row; closing the statement also closes its result set,
	 * and an error while closing is ignored. The connection stays open for the caller.
	 */
	protected String getCurrentDefaultSchema(Connection connection) {
		String schemaName = null;
	    PreparedStatement stmt = null;
	    try {
	        stmt = connection.prepareStatement("SELECT sys_context('USERENV', 'CURRENT_SCHEMA') AS SCHEMA FROM dual");
	        ResultSet rs = stmt.executeQuery();
	        if(rs.next()) {
	            schemaName = rs.getString("SCHEMA");
	        }
	    } catch(SQLException e) {
	        // schema stays unknown
		} finally {
	        if(stmt != null) {
		        try {
		            stmt.close();
		        } catch (SQLException e) {
		        }
	        }
	    }
	    return schemaName;
	}
}
