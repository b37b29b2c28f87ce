/*
 * Binds and reads Oracle LOB and collection values for prepared statements and result sets,
 * extending the generic Oracle support. The protected seven-argument setCLOB and setBLOB overrides
 * route to private writers. When the USE_ORACLE_LOB system property is present and a row filter is
 * given, those writers select the existing LOB locator for that row, overwrite its content through
 * Oracle streams and bind the locator; otherwise they fall back to the inherited five-argument
 * writers. Array reads fetch an Oracle ARRAY and convert its BigDecimal elements to the requested
 * Java element type. Array writes look up the column's collection type name in database metadata
 * to build an ARRAY descriptor, and date and CLOB reads delegate to inherited Oracle8 helpers.
 */
package com.norsanor.ibo.dbsupport.oracle81x;

import com.norsanor.ibo.dbsupport.oracle.BaseOracleResultSetInfo;
import com.norsanor.ibo.dbsupport.oracle.D;
import com.norsanor.io.FileUtilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.StringTokenizer;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Holds no fields; the system property is read again on every LOB write, so setting or clearing it
 * at runtime changes the path that later calls take.
 */
public class OracleResultSetInfo extends BaseOracleResultSetInfo
{
    
    
		
	/**
	 * constructes a new OracleResultSetInfo
	 */
	public OracleResultSetInfo()
	{
		// Only logs; it reports whether USE_ORACLE_LOB was set at construction, though the writers
		// consult the property again on each call.
		if(D.debugIBO_DBSUPPORT_ORACLE)
		{
			D.debug("IBO.DBSUPPORT.ORACLE", "OracleResultSetInfo created");
		}
		if(D.debugIBO_DBSUPPORT_ORACLE)
		{
			D.debug("IBO.DBSUPPORT.ORACLE", 
				"   com.norsanor.ibo.dbsupport.oracle.USE_ORACLE_LOB="
				+ System.getProperty("com.norsanor.ibo.dbsupport.oracle.USE_ORACLE_LOB", null));
		}
		
	}
	
	/**
	 * Overwrites the BLOB already stored in the row matched by filter and filterValues and binds
	 * its locator at index. byte[] and InputStream content replaces the old bytes, a Blob value is
	 * bound as is, and any other type or null fails. The locator is selected from an existing row,
	 * so that row must exist before the statement runs.
	 */
	private void oracleSetBLOB(PreparedStatement stmt, int index, Object value, String tableName, 
        String fieldName, String filter, List filterValues) 
        throws SQLException
	{
		// Any value of the property enables the locator path; without a filter there is no row to
		// select, so the inherited writer is used instead.
		if(System.getProperty("com.norsanor.ibo.dbsupport.oracle.USE_ORACLE_LOB", null) != null && filter != null)
		{
			// read the blob
			PreparedStatement stmtBlob = null;
			ResultSet rsBlob = null;
			try
			{
				// Only column 1 of the first returned row is read, so the query built by
				// createPreparedStatement must yield this one LOB column.
				stmtBlob = createPreparedStatement(stmt, tableName, fieldName, filter, filterValues);
				rsBlob = stmtBlob.executeQuery();
				if(rsBlob.next())
				{
					BLOB oraBlob = (BLOB)rsBlob.getBlob(1);
					if(D.debugIBO_DBSUPPORT_ORACLE)
						D.debug("IBO.DBSUPPORT.ORACLE", "found blob: " + oraBlob);
						
					if(value instanceof byte[])
					{
						// Truncating to zero first drops old bytes past the new length; writing 10
						// bytes over a 50-byte BLOB would otherwise leave bytes 11 to 50 in place.
						oraBlob.truncate(0);
						OutputStream outS = oraBlob.getBinaryOutputStream();
						outS.write((byte[])value);
						outS.flush();
						outS.close();
					}
					else if(value instanceof InputStream)
					{
						InputStream ba = (InputStream)value;
						oraBlob.truncate(0);
						OutputStream outS = oraBlob.getBinaryOutputStream();
						FileUtilities.copyBytes(ba, outS);
						outS.flush();
						outS.close();
					}
					else if (value instanceof Blob)
					{
						// An existing Blob needs no copying; returning here skips the locator bind
						// below, while the finally block still closes the lookup query.
						stmt.setBlob(index, (Blob)value);
						return;
					}
					else
					{
						if(value != null)
							throw new SQLException("Java type for clob (write) not supported: "
								+ value.getClass().getName()
								+ " for field " + fieldName + " in table " + tableName);
						else
							throw new SQLException("Java type for clob (write) not supported: value == null "
								+ " for field " + fieldName + " in table " + tableName);
					}
					
					
					
					// Binds the locator whose content was just rewritten, so the statement stores
					// it back into the same row.
					stmt.setBlob(index, oraBlob);
				}
				else
				{
					throw new SQLException("BLOB field not found");
				}
			}
			catch(Exception ex)
			{
				// Every failure, including the unsupported-type and missing-row exceptions thrown
				// above, is rewrapped here with the table and field; only the original message is
				// kept, not the cause.
				throw new SQLException("Error while writing blob field: "
					+ " for field " + fieldName + " in table " + tableName
					+ "[" + ex.getMessage() + "]");
			}
			finally
			{
				// Each close swallows its own exception so a close failure cannot replace the
				// exception raised above.
				try {if(rsBlob != null) rsBlob.close(); } catch(Exception e) {}
				try {if(stmtBlob != null) stmtBlob.close(); } catch(Exception e) {}
			}
		}
		else
		{
			// This is the inherited five-argument overload, not the seven-argument override below,
			// so the call does not recurse.
			this.setBLOB(stmt, index, value, tableName, fieldName);
		}
	}		

	
	/**
	 * Uses the same locator approach as oracleSetBLOB for character LOBs: String, char[] and
	 * Reader content go through the character stream, byte[] and InputStream through the ASCII
	 * stream, and a Clob is bound directly.
	 */
	private void oracleSetCLOB(PreparedStatement stmt, int index, Object value, String tableName, 
        String fieldName, String filter, List filterValues) 
        throws SQLException
	{
		if(System.getProperty("com.norsanor.ibo.dbsupport.oracle.USE_ORACLE_LOB", null) != null && filter != null)
		{
			// The inherited truncateCLOBForRow runs against the same row before its locator is
			// selected, whereas the BLOB path truncates the locator itself.
			truncateCLOBForRow(stmt, tableName, fieldName, filter, filterValues);
			// read the clob
			PreparedStatement stmtLob = null;
			ResultSet rsLob = null;
			try
			{
				stmtLob = createPreparedStatement(stmt, tableName, fieldName, filter, filterValues);
				rsLob = stmtLob.executeQuery();
				if(rsLob.next())
				{
					CLOB oraLob = (CLOB)rsLob.getClob(1);
					if(D.debugIBO_DBSUPPORT_ORACLE)
						D.debug("IBO.DBSUPPORT.ORACLE", "found clob: " + oraLob);
					
					// write the clob field
					if(value instanceof String)
					{
						Writer outS = oraLob.getCharacterOutputStream();
						outS.write((String)value);
						outS.flush();
						outS.close();
					}
					else if(value instanceof byte[])
					{
						// Raw bytes go through the ASCII stream rather than being turned into Java
						// characters first.
						OutputStream outS = oraLob.getAsciiOutputStream();
						outS.write((byte[])value);
						outS.flush();
						outS.close();
					}					
					else if(value instanceof char[])
					{
						Writer outS = oraLob.getCharacterOutputStream();
						outS.write((char[])value);
						outS.flush();
						outS.close();
					}					
					else if(value instanceof InputStream)
					{
						InputStream ba = (InputStream)value;
						OutputStream outS = oraLob.getAsciiOutputStream();
						FileUtilities.copyBytes(ba, outS);
						outS.flush();
						outS.close();
					}
					else if (value instanceof Clob)
					{
						stmt.setClob(index, (Clob)value);
						return;
					}
					else if (value instanceof Reader)
					{
						Reader r = (Reader)value;
						Writer w = oraLob.getCharacterOutputStream();
						// Copies in chunks of up to 1024 chars. read returns -1 at end of input,
						// and only count chars of each chunk are written, so a final short read of
						// 300 chars writes just those 300.
						char[] temp = new char[1024];
						int count = 0;
						while ((count = r.read(temp)) != -1) 
							w.write(temp, 0, count);
						w.flush();
						w.close();
					}
					else
					{
						if(value != null)
							throw new SQLException("Java type for clob (write) not supported: "
								+ value.getClass().getName()
								+ " for field " + fieldName + " in table " + tableName);
						else
							throw new SQLException("Java type for clob (write) not supported: value == null "
								+ " for field " + fieldName + " in table " + tableName);
					}
					
					// Binds the rewritten locator; the Clob branch above returned before this
					// point.
					stmt.setClob(index, oraLob);
				}
				else
				{
					throw new SQLException("BLOB field not found");
				}
			}
			catch(Exception ex)
			{
				// Rewraps every failure with the table and field, including the type and
				// missing-row errors thrown inside the try.
				throw new SQLException("Error while writing blob field: "
					+ " for field " + fieldName + " in table " + tableName
					+ "[" + ex.getMessage() + "]");
			}
			finally
			{
				try {if(rsLob != null) rsLob.close(); } catch(Exception e) {}
				try {if(stmtLob != null) stmtLob.close(); } catch(Exception e) {}
			}
		}
		else
		{
			this.setCLOB(stmt, index, value, tableName, fieldName);
		}
	}		

	/**
	 * Reads the named column as an Oracle ARRAY and converts it to the array class given by
	 * returnType, matched by identity. Primitive short, int, long, float and double arrays come
	 * straight from the driver, while byte[] and the wrapper types are built element by element by
	 * getArray. The cast requires a result set from the Oracle driver.
	 */
	private Object __getOracleArray(ResultSet rs, Class returnType, String fieldName)
		throws SQLException
	{
		ARRAY array = ((OracleResultSet)rs).getARRAY(fieldName);
		// A null ARRAY, such as one from an SQL NULL column, reaches the final else and throws
		// instead of returning null.
		if(array != null)
		{
			if(returnType == new byte[0].getClass())
			{
				return getArray(array.getArray(), byte.class);
			}
			else if(returnType == new short[0].getClass())
			{
				return array.getShortArray();
			}
			else if(returnType == new int[0].getClass())
			{
				return array.getIntArray();
			}
			else if(returnType == new long[0].getClass())
			{
				return array.getLongArray();
			}
			else if(returnType == new float[0].getClass())
			{
				return array.getFloatArray();
			}
			else if(returnType == new double[0].getClass())
			{
				return array.getDoubleArray();
			}
			else if(returnType == new Byte[0].getClass())
			{
				return getArray(array.getArray(), 
					Byte.class);
			}
			else if(returnType == new Short[0].getClass())
			{
				return getArray(array.getArray(), 
					Short.class);
			}
			else if(returnType == new Integer[0].getClass())
			{
				return getArray(array.getArray(), 
					Integer.class);
			}
			else if(returnType == new Long[0].getClass())
			{
				return getArray(array.getArray(), 
					Long.class);
			}
			else if(returnType == new BigInteger[0].getClass())
			{
				return getArray(array.getArray(), 
					BigInteger.class);
			}
			else if(returnType == new Float[0].getClass())
			{
				return getArray(array.getArray(), 
					Float.class);
			}
			else if(returnType == new Double[0].getClass())
			{
				return getArray(array.getArray(), 
					Double.class);
			}
			else if(returnType == new Number[0].getClass())
			{
				return getArray(array.getArray(), 
					Number.class);
			}
			else if(returnType == new BigDecimal[0].getClass())
			{
				// The driver's element array is returned unchanged here, which relies on numeric
				// collections arriving as BigDecimal elements.
				return array.getArray();
			}
			else
			{
				// Any other class, such as String[], is refused.
				throw new SQLException("reading array with elements of java type " + returnType
					+ " is not supported for column " + fieldName);
			}
		}
		else
			throw new SQLException("no array found with elements of java type " + returnType + " for column " 
				+ fieldName);
	}
	
	/**
	 * Converts a BigDecimal[] into a new array of elementType with the same length. The argument
	 * must really be a BigDecimal[] with no null elements, or the cast or the value calls fail.
	 * Narrowing follows BigDecimal's xxxValue rules, so 300 becomes byte 44 and 1.9 becomes int 1;
	 * Number.class yields Double elements.
	 */
	private Object getArray(Object array, Class elementType) 
    {
		BigDecimal[] bg = (BigDecimal[])array;
		Object testResult;
		try
		{
			testResult = Array.newInstance(elementType, bg.length);
		}
		catch(RuntimeException ex)
		{
			// Prints the stack trace and rethrows, for example when elementType is null.
			ex.printStackTrace();
			throw ex;
		}
		for(int i=0; i<bg.length; i++)
		{
			// A primitive target array needs setByte; the wrapper branches box each value and
			// store it with Array.set.
			if(elementType == byte.class) {
		        byte b = bg[i].byteValue();
			    Array.setByte(testResult, i, b);
			}
			else if(elementType == Byte.class) { 
				Byte value = new Byte(bg[i].byteValue()); 
				Array.set(testResult, i, value);
			}
			else if(elementType == Short.class) { 
				Short value = new Short(bg[i].shortValue()); 
				Array.set(testResult, i, value);
			}
			else if(elementType == Integer.class) { 
				Integer value = new Integer(bg[i].intValue()); 
				Array.set(testResult, i, value);
			}
			else if(elementType == Long.class) {  
				Long value = new Long(bg[i].longValue()); 
				Array.set(testResult, i, value);
			}
			else if(elementType == BigInteger.class) { 
				BigInteger value = bg[i].toBigInteger(); 
				Array.set(testResult, i, value);
			}
			else if(elementType == Float.class) { 
				Float value = new Float(bg[i].floatValue()); 
				Array.set(testResult, i, value);
			}
			else if(elementType == Double.class) { 
				Double value = new Double(bg[i].doubleValue()); 
				Array.set(testResult, i, value);
			}
			else if(elementType == Number.class) { 
				Number value = new Double(bg[i].doubleValue()); 
				Array.set(testResult, i, value);
			}
		}
		return testResult;
	}	
	
	/**
	 * Binds value as an Oracle collection only when the statement is an OraclePreparedStatement
	 * and sqlType is Types.ARRAY; in every other case nothing is bound. ArrayDescriptor needs the
	 * database collection type name, so that name is read from the column's metadata.
	 */
	private void __setOracleArray(PreparedStatement stmt, int index, Object value, int sqlType, String tableName, String fieldName)
		throws SQLException
	{
		if(    (stmt instanceof OraclePreparedStatement)
			&& sqlType == Types.ARRAY)
		{
			if(D.debugIBO_DBSUPPORT_ORACLE)
			{
				D.debug("IBO.DBSUPPORT.ORACLE", "OracleResultSetInfo.setOracleArray(): index=" + index
						+ "; value=" + value + "; sqlType=" + sqlType
						+ "; tableName=" + tableName + "; fieldName=" + fieldName);
			}

			// obtain the oracle type from the database meta data
			Connection con = getConnection(stmt);
			DatabaseMetaData dbmd = con.getMetaData();
			StringTokenizer st = new StringTokenizer(tableName, dbmd.getCatalogSeparator());
			String catalog = null;
			String schema = null;
			String table = null;
			// With "." as separator, "CAT.SCH.TAB" gives three tokens, so catalog CAT, schema SCH
			// and table TAB; "SCH.TAB" sets only schema and table; more than three tokens match no
			// case and leave all three null.
			int idx = st.countTokens();
			// [catalog.][schema.]table, cases fall through
			switch(idx)
			{
				case 3: catalog = st.nextToken();
				case 2: schema = st.nextToken();
				case 1: table = st.nextToken(); break;
			}
	
			if(D.debugIBO_DBSUPPORT_ORACLE)
			{
				D.debug("IBO.DBSUPPORT.ORACLE", "OracleResultSetInfo.setOracleArray(): catalog=" + catalog
						+ "; schema=" + schema + "; table=" + table);
			}
			// A null catalog or schema leaves that part unrestricted in getColumns; only the first
			// matching row's TYPE_NAME is used, and type_name stays null if no row matches.
			ResultSet crs = dbmd.getColumns(catalog, schema, table, fieldName);			
			String type_name = null;
			try {
			if(crs.next()) {
				type_name = crs.getString("TYPE_NAME"); 
				if(D.debugIBO_DBSUPPORT_ORACLE)
				{
					D.debug("IBO.DBSUPPORT.ORACLE", "type_name:" + type_name);
				}
			}
			} finally {
				// Closing in finally releases the metadata cursor even if reading TYPE_NAME
				// throws.
				crs.close();
			}
			
			// The descriptor is resolved on the statement's own connection, and ARRAY converts
			// value into that collection type before binding.
			ArrayDescriptor desc = ArrayDescriptor.createDescriptor(type_name, con); 
			ARRAY newArray = new ARRAY(desc, con, value);
			((OraclePreparedStatement)stmt).setARRAY(index, newArray);
		}
	}

	/**
	 * The seven-argument overrides carry the row filter and route to the locator-based writers,
	 * which fall back to the five-argument inherited versions.
	 */
	protected void setCLOB(PreparedStatement stmt, int index, Object value, 
		String tableName, String fieldName, 
        String filter, List filterValues) throws SQLException
	{
		oracleSetCLOB(stmt, index, value, tableName, fieldName, filter, filterValues);
	}

	protected void setBLOB(PreparedStatement stmt, int index, Object value, 
		String tableName, String fieldName, 
        String filter, List filterValues) throws SQLException
	{
		oracleSetBLOB(stmt, index, value, tableName, fieldName, filter, filterValues);
	}

	protected boolean supportsSpecialArrayHandling()
	{
		return true;
	}

	/**
	 * Delegates to __setOracleArray, which binds nothing unless sqlType is Types.ARRAY.
	 */
	protected void setArray(PreparedStatement stmt, int index, Object value, int sqlType,
		String tableName, String fieldName) throws SQLException
	{
		__setOracleArray(stmt, index, value, sqlType, tableName, fieldName);
	}

	/**
	 * Dates are bound through the inherited Oracle8 helper; table and field are not passed on.
	 */
	protected Object setDate(PreparedStatement stmt, int index, int sqlType, String table, String field,Object value) throws SQLException
	{
		return setDate_Oracle8(stmt,index,sqlType,value);
	}

	/**
	 * Array reads go through __getOracleArray, which throws for unsupported element types and for
	 * null column values.
	 */
	protected Object getArray(ResultSet rs, Class returnType, String fieldName)
			throws SQLException
	{
		return __getOracleArray(rs, returnType, fieldName);
	}

	/**
	 * Date values read back are converted by the inherited Oracle8 helper.
	 */
	protected Object getDateValue(Class returnType,Object retValue,String message)
	{
		return getDateValue_Oracle8(returnType,retValue,message);
	}	

	/**
	 * Both CLOB getter overloads, by column index and by column name, delegate to the inherited
	 * Oracle8 reader.
	 */
	public Object getCLOB(ResultSet rs, Class returnType,int column) throws SQLException
	{
		return getCLOB_Oracle8(rs,returnType,column);
		
	}
	public Object getCLOB(ResultSet rs, Class returnType,String fieldName) throws SQLException
	{
		return getCLOB_Oracle8(rs,returnType,fieldName);
		
	}
}
