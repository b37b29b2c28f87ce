/*
 * Reads and writes JDBC column values as requested Java types, serving as the shared base for
 * database-specific result-set handling. Reads check whether the column is a CLOB or BLOB, using
 * the caller's SQL type or a per-table cache of column types, before falling back to per-type JDBC
 * getters. The cache is filled lazily either from result-set metadata or from
 * DatabaseMetaData.getColumns, with the schema taken from a qualified table name or from a default
 * resolved once per instance. Writes send nulls, Locales and LOBs down dedicated paths and pass
 * everything else to setObject. init must run before connections are fetched if a native
 * connection provider is configured.
 */
package com.norsanor.ibo.jdbc.database;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AbstractResultSetInfo implements ResultSetInfo {

    /**
     * Set only by init; when present it turns the statement's connection into the one used for
     * metadata lookups.
     */
    private NativeConnectionProvider nativeConnectionProvider = null;
    /**
     * Sentinel meaning the default schema has not been asked for yet; it is compared by identity,
     * so a resolved null still counts as resolved.
     */
    private final static String UNDEFINED_SCHEMA = "UNDEFINED_SCHEMA";
    private String currentDefaultSchema = UNDEFINED_SCHEMA;
    /**
     * Maps a table name, as the caller spelled it, to a map from column name to java.sql.Types
     * code; it is replaced by a fresh copy on each insert and never changed in place.
     */
    private Map columnTypeMap = new HashMap();

    /**
     * Splits on underscores into at most language, country and variant, with the remainder after
     * the second underscore kept whole as the variant: "en_US_POSIX_x" gives ("en", "US",
     * "POSIX_x"), "en" gives ("en", "", ""), and "_US" gives ("", "US", "").
     */
    public static Locale parseLocale(String str) {
        if (str == null) {
            return null;
        }
        String[] tokens = new String[] {"", "", ""};
        int currentToken = 0;
        int position;
        // The loop stops after two splits, so later underscores stay inside the variant token.
        while ((currentToken < 2) && ((position = str.indexOf('_')) != -1)) {
            tokens[currentToken++] = str.substring(0, position);
            str = str.substring(position + 1);
        }
        tokens[currentToken] = str;
        return new Locale(tokens[0], tokens[1], tokens[2]);
    }

    /**
     * Returns null for an SQL NULL; otherwise javaType must be byte[], InputStream or Blob, or a
     * subtype, and any other type, Object included, raises SQLException.
     */
    public Object getBLOB(ResultSet rs, Class javaType, int column) throws SQLException {
        if (D.debugIBO_DBSUPPORT_INTERNAL) {
            D.debug("IBO.DBSUPPORT.INTERNAL", "getBLOB class=" + javaType + "; field=" + column);
        }
        Object value = null;
        Blob blob = rs.getBlob(column);
        if (blob == null) return null;
        if (byteArrayClass.isAssignableFrom(javaType)) {
            // Blob positions are 1-based, so this reads the whole value from its first byte.
            value = blob.getBytes(1, (int)blob.length());

        } else if (inputStreamClass.isAssignableFrom(javaType)) {
            // The bytes are copied into memory first, so the returned stream does not depend on
            // the Blob or the open result set.
            byte[] b = blob.getBytes(1, (int)blob.length());
            value = new ByteArrayInputStream(b);

        } else if (blobClass.isAssignableFrom(javaType)) {
            value = blob;

        } else {
            throw new SQLException("Java type for blob (read) not supported: " +
            javaType.getName() +  " for column " + column);
        }
        return value;
    }

    /**
     * Same conversion as the column-index variant, but the column is located by name.
     */
    public Object getBLOB(ResultSet rs, Class javaType, String fieldName) throws SQLException {
        if (D.debugIBO_DBSUPPORT_INTERNAL) {
            D.debug("IBO.DBSUPPORT.INTERNAL", "getBLOB class=" + javaType + "; field=" + fieldName);
        }
        Object value = null;
        Blob blob = rs.getBlob(fieldName);
        if (blob == null) return null;
        if (byteArrayClass.isAssignableFrom(javaType)) {
            value = blob.getBytes(1, (int)blob.length());

        } else if (inputStreamClass.isAssignableFrom(javaType)) {
            byte[] b = blob.getBytes(1, (int)blob.length());
            value = new ByteArrayInputStream(b);

        } else if (blobClass.isAssignableFrom(javaType)) {
            value = blob;

        } else {
            throw new SQLException("Java type for blob (read) not supported: " +
            javaType.getName() +  " for field " + fieldName);
        }
        return value;
    }

    /**
     * Returns the java.sql.Types code for a column of the given table, loading all column types of
     * that table from database metadata on first use. Integer.MAX_VALUE is the "unknown" result,
     * returned for null arguments or a column that is not found.
     */
    protected int getCachedColumnType(PreparedStatement stmt, String table, String field) throws SQLException {
        if ((table == null) || (field == null)) return Integer.MAX_VALUE;
        Map columns = (Map)columnTypeMap.get(table);
        if (columns == null) {
            columns = getColumnTypes(stmt, table);
            // A new map is built and swapped in rather than adding to the existing one, so a map
            // read earlier is never altered.
            Map tempMap = new HashMap();
            tempMap.putAll(columnTypeMap);
            tempMap.put(table, columns);
            columnTypeMap = tempMap;
        }

        // Drops any qualifier: "T.NAME" is looked up as "NAME". Because the test is idx > 0, a
        // name starting with a dot is used unchanged.
        int idx = field.lastIndexOf('.');
        String columnName;
        if (idx > 0) {
            columnName = field.substring(idx + 1);

        } else {
            columnName = field;
        }
        Integer columnType = (Integer)columns.get(columnName);
        if (columnType != null) {
            return columnType.intValue();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Same as the three-argument variant, but the catalog is supplied by the caller rather than
     * read from the connection.
     */
    protected int getCachedColumnType(PreparedStatement stmt, String catalog, String table, String field) throws SQLException {
        if ((table == null) || (field == null)) return Integer.MAX_VALUE;
        Map columns = (Map)columnTypeMap.get(table);
        if (columns == null) {
            columns = getColumnTypes(stmt, catalog, table);
            Map tempMap = new HashMap();
            tempMap.putAll(columnTypeMap);
            tempMap.put(table, columns);
            columnTypeMap = tempMap;
        }

        int idx = field.lastIndexOf('.');
        String columnName;
        if (idx > 0) {
            columnName = field.substring(idx + 1);

        } else {
            columnName = field;
        }
        Integer columnType = (Integer)columns.get(columnName);
        if (columnType != null) {
            return columnType.intValue();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Finds the column's name and table from result-set metadata, then caches the types of every
     * column the result set reports for that table.
     */
    protected int getCachedColumnType(ResultSet rs, int fieldNumber) throws SQLException {
        if (rs == null) return Integer.MAX_VALUE;
        ResultSetMetaData rsi = rs.getMetaData();
        String field = rsi.getColumnName(fieldNumber);
        String table = rsi.getTableName(fieldNumber);

        if ((table == null) || (field == null)) return Integer.MAX_VALUE;
        Map columns = (Map)columnTypeMap.get(table);
        if (columns == null) {
            // getColumnTypes compares upper-cased metadata table names against this argument, so
            // it is upper-cased here too, while the cache key keeps the original spelling.
            columns = getColumnTypes(rs, table.toUpperCase());
            Map tempMap = new HashMap();
            tempMap.putAll(columnTypeMap);
            tempMap.put(table, columns);
            columnTypeMap = tempMap;
        }

        int idx = field.lastIndexOf('.');
        String columnName;
        if (idx > 0) {
            columnName = field.substring(idx + 1);

        } else {
            columnName = field;
        }
        Integer columnType = (Integer)columns.get(columnName);
        if (columnType != null) {
            return columnType.intValue();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Looks the table up in the cache first under the caller's name and then under the table name
     * the driver reports for the field. Only when both miss does it build the entry from the
     * result set.
     */
    protected int getCachedColumnType(ResultSet rs, String table, String field) throws SQLException {
        if ((table == null) || (field == null)) return Integer.MAX_VALUE;
        if (rs == null) return Integer.MAX_VALUE;

        Map columns = (Map)columnTypeMap.get(table);
        ResultSetMetaData rsi = null;
        if (columns == null) {
            int idx = -1;
            try {
                // A field missing from the result set makes findColumn throw; that is treated like
                // not found, and the method answers unknown.
                idx = rs.findColumn(field);

            } catch ( Exception ex) {
                idx = -1;
            }
            if (idx == -1) return Integer.MAX_VALUE;
            rsi = rs.getMetaData();
            // The driver may report a different spelling than the caller, for example a quoted or
            // upper-case name, so the cache is also tried under the metadata name.
            String metaTableName = rsi.getTableName(idx);
            columns = (Map)columnTypeMap.get(metaTableName);
        }
        if (columns == null) {
            columns = getColumnTypes(rs, table.toUpperCase());
            Map tempMap = new HashMap();
            tempMap.putAll(columnTypeMap);
            tempMap.put(table, columns);
            columnTypeMap = tempMap;
        }

        int idx = field.lastIndexOf('.');
        String columnName;
        if (idx > 0) {
            columnName = field.substring(idx + 1);

        } else {
            columnName = field;
        }
        Integer columnType = (Integer)columns.get(columnName);
        if (columnType != null) {
            return columnType.intValue();
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Returns null for an SQL NULL. String, byte[] and char[] results are fully materialized,
     * while a Reader result comes straight from the Clob and is only usable while the Clob is.
     */
    public Object getCLOB(ResultSet rs, Class javaType, int column) throws SQLException {
        if (D.debugIBO_DBSUPPORT_INTERNAL) {
            D.debug("IBO.DBSUPPORT.INTERNAL", "getCLOB class=" + javaType + "; field=" + column);
        }
        Object value = null;
        Clob clob = rs.getClob(column);
        if (clob == null) return null;
        if (stringClass.isAssignableFrom(javaType)) {
            value = clob.getSubString(1, (int)clob.length());

        } else if (byteArrayClass.isAssignableFrom(javaType)) {
            String s = clob.getSubString(1, (int)clob.length());
            // getBytes() without arguments encodes with the platform default charset.
            value = s.getBytes();

        } else if (inputStreamClass.isAssignableFrom(javaType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = new ByteArrayInputStream(s.getBytes());

        } else if (clobClass.isAssignableFrom(javaType)) {
            value = clob;

        } else if (charArrayClass.isAssignableFrom(javaType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = s.toCharArray();

        } else if (readerClass.isAssignableFrom(javaType)) {
            value = clob.getCharacterStream();

        } else {
            throw new SQLException("Java type for clob (read) not supported: " +
            javaType.getName() +  " for column " + column);
        }
        return value;
    }

    /**
     * Same conversions as the column-index variant, by column name; the order of the final checks
     * differs, which only matters for a javaType that is a subtype of several listed types.
     */
    public Object getCLOB(ResultSet rs, Class javaType, String fieldName) throws SQLException {
        if (D.debugIBO_DBSUPPORT_INTERNAL) {
            D.debug("IBO.DBSUPPORT.INTERNAL", "getCLOB class=" + javaType + "; field=" + fieldName);
        }
        Object value = null;
        Clob clob = rs.getClob(fieldName);
        if (clob == null) return null;
        if (stringClass.isAssignableFrom(javaType)) {
            value = clob.getSubString(1, (int)clob.length());

        } else if (byteArrayClass.isAssignableFrom(javaType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = s.getBytes();

        } else if (inputStreamClass.isAssignableFrom(javaType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = new ByteArrayInputStream(s.getBytes());

        } else if (charArrayClass.isAssignableFrom(javaType)) {
            String s = clob.getSubString(1, (int)clob.length());
            value = s.toCharArray();

        } else if (readerClass.isAssignableFrom(javaType)) {
            value = clob.getCharacterStream();

        } else if (clobClass.isAssignableFrom(javaType)) {
            value = clob;

        } else {
            throw new SQLException("Java type for clob (read) not supported: " +
            javaType.getName() +  " for field " + fieldName);
        }
        return value;
    }

    /**
     * Collects name-to-type entries only for the result-set columns whose upper-cased table name
     * equals table, so the caller must pass it upper-cased. A join over several tables therefore
     * yields only that table's columns.
     */
    private Map getColumnTypes(ResultSet rs, String table) throws SQLException {
        ResultSetMetaData rsi = rs.getMetaData();
        int count = rsi.getColumnCount();
        Map ret = new HashMap();
        for (int i = 1; i <= count; i++) {
            String tableName = rsi.getTableName(i);
            if (tableName.toUpperCase().equals(table)) {
                String fieldName = rsi.getColumnName(i);
                int type = rsi.getColumnType(i);
                ret.put(fieldName, new Integer(type));
            }
        }
        return ret;
    }

    /**
     * Uses the connection's current catalog when the caller gives none.
     */
    private Map getColumnTypes(Statement stmt, String table) throws SQLException {
        Connection con = getConnection(stmt);
        String catalog = con.getCatalog();
        return getColumnTypes(stmt, catalog, table);
    }

    /**
     * Queries DatabaseMetaData.getColumns for every column of the table. "SCHEMA.TABLE" is split
     * at the first dot, and an unqualified name uses the default schema resolved once per
     * instance.
     */
    private Map getColumnTypes(Statement stmt, String catalog, String table) throws SQLException {
        Connection con = getConnection(stmt);
        String schemaName = null;
        String tableName = null;
        int schemaNameIndex = table.indexOf('.');
        if (schemaNameIndex != -1) {
            schemaName = table.substring(0, schemaNameIndex);
            tableName = table.substring(schemaNameIndex + 1);

        } else {
            // Asked only once per instance: after the first call the field holds the answer, which
            // is not the sentinel even when null, so getCurrentDefaultSchema is not called again.
            if (currentDefaultSchema == UNDEFINED_SCHEMA) {
                currentDefaultSchema = getCurrentDefaultSchema(con);
            }
            schemaName = currentDefaultSchema;
            tableName = table;
        }
        ResultSet rsdmd = null;
        Map columns = new HashMap();
        try {
            DatabaseMetaData dbm = con.getMetaData();
            // A null schema, as returned by the base getCurrentDefaultSchema, means the schema is
            // not used to narrow the search; "%" matches every column name.
            rsdmd = dbm.getColumns(catalog, schemaName, tableName, "%");

            while ( rsdmd.next() ) {
                // In the getColumns result, column 4 is COLUMN_NAME, 5 is DATA_TYPE and 6 is
                // TYPE_NAME.
                String columnName = rsdmd.getString(4);
                int type = rsdmd.getShort(5);
                if (D.debugIBO_DBSUPPORT_INTERNAL) {
                    D.debug("IBO.DBSUPPORT.INTERNAL", "getColumnType: catalog="+rsdmd.getString(1)+"; schema="+rsdmd.getString(2)+
                        "; table="+rsdmd.getString(3)+"; column="+rsdmd.getString(4)+"; type="+type+"; typename="+rsdmd.getString(6));
                }
                columns.put(columnName, new Integer(type));
            }
        } finally {
            if (rsdmd != null) {
                try {
                    // Close failures are ignored so that they cannot replace the result or an
                    // exception from the loop.
                    rsdmd.close();
                } catch (Exception e) {
                }
            }
        }
        return columns;
    }

    protected Connection getConnection(ResultSet resultSet) throws SQLException {
        return getConnection(resultSet.getStatement());
    }

    /**
     * With a native connection provider, the statement's connection is handed to it and its result
     * is used; otherwise the statement's own connection is returned.
     */
    protected Connection getConnection(Statement statement) throws SQLException {
        Connection connection;
        if (nativeConnectionProvider != null) {
            connection = nativeConnectionProvider.getConnection(statement.getConnection());

        } else {
            connection = statement.getConnection();
        }
        return connection;
    }

    /**
     * Base answer is null, meaning no default schema; callers cache the result, so it is consulted
     * at most once per instance.
     */
    protected String getCurrentDefaultSchema(Connection connection) {
        return null;
    }

    /**
     * Reads the column as a String and replaces the default locale's decimal separator with '.',
     * so that, in a locale using a comma, "3,5" becomes "3.5" for Double.valueOf or BigDecimal.
     */
    private String getLocaleLessFloatingPointString(ResultSet rs, int column) throws SQLException
    {
        String o = (String) rs.getObject(column);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        char c = dfs.getDecimalSeparator();
        o = o.replace(c, '.');
        return o;
    }

    private String getLocaleLessFloatingPointString(ResultSet rs, String fieldName) throws SQLException
    {
        String o = (String) rs.getObject(fieldName);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        char c = dfs.getDecimalSeparator();
        o = o.replace(c, '.');
        return o;
    }

    /**
     * Converts one column to javaType. When sqlType is Integer.MAX_VALUE (unknown), it first looks
     * up the cached type so LOB columns are still routed to getCLOB or getBLOB. Checks run in
     * order: comparison mode, LOB types, then the exact javaType, with getObject as the fallback.
     */
    public Object getObject(ResultSet rs, Class javaType, int column, int sqlType, boolean forComparison) throws SQLException {
        Object retValue;
        int sqlType2 = Integer.MAX_VALUE;
        if (sqlType == Integer.MAX_VALUE) sqlType2 = getCachedColumnType(rs, column);

        if (D.debugIBO_DBSUPPORT_INTERNAL) {
            D.debug("IBO.DBSUPPORT.INTERNAL", "getObject class=" + javaType + "; field=" + column);
        }

        // Comparison mode skips all conversion and returns the driver's own object.
        if (forComparison) {
            retValue = rs.getObject(column);

        } else if (sqlType == Types.CLOB || sqlType2 == Types.CLOB) {
            retValue = getCLOB(rs, javaType, column);

        } else if (sqlType == Types.BLOB || sqlType2 == Types.BLOB) {
            retValue = getBLOB(rs, javaType, column);

        } else if (javaType == Integer.TYPE || javaType == integerClass) {
            // JDBC numeric getters return 0 or false for SQL NULL, so a NULL column comes back as
            // 0 here, not null.
            retValue = new Integer(rs.getInt(column));

        } else if (javaType == Double.TYPE || javaType == doubleClass) {
            try {
            	// If the driver cannot convert, for example a numeric value stored as text with a
            	// locale separator, the value is reparsed through
            	// getLocaleLessFloatingPointString.
            	retValue = new Double(rs.getDouble(column));
                
            }catch (SQLException ex){
                String o = getLocaleLessFloatingPointString(rs, column); 
                retValue = Double.valueOf(o);
            }

        } else if (javaType == Long.TYPE || javaType == longClass) {
            retValue = new Long(rs.getLong(column));

        } else if (javaType == Float.TYPE || javaType == floatClass) {
            try {
                retValue = new Float(rs.getFloat(column));
                
            } catch (SQLException ex){
                String o = getLocaleLessFloatingPointString(rs, column); 
                retValue = Float.valueOf(o);
            }

        } else if (javaType == Short.TYPE || javaType == shortClass) {
            retValue = new Short(rs.getShort(column));

        } else if (javaType == Boolean.TYPE || javaType == booleanClass) {
            retValue = new Boolean(rs.getBoolean(column));

        } else if (javaType == Byte.TYPE || javaType == byteClass) {
            retValue = new Byte(rs.getByte(column));

        } else if (javaType == Character.TYPE || javaType == characterClass) {
            String s = rs.getString(column);
            // An empty or NULL string yields null; otherwise only the first character is kept.
            if ((s == null) || (s.length() == 0)) {
                retValue = null;

            } else {
                retValue = new Character(s.charAt(0));
            }

        } else if (javaType == stringClass) {
            retValue = rs.getString(column);

        } else if (javaType == dateClass) {
            // Driver subclasses such as java.sql.Timestamp or java.sql.Date are replaced by a
            // plain java.util.Date with the same millisecond time, so equals works against plain
            // dates.
            retValue = rs.getObject(column);
            if ((retValue != null) && (retValue instanceof Date)) {
                if (!retValue.getClass().equals(dateClass)) {
                    retValue = new Date(((Date)retValue).getTime());
                }
            }

        } else if (javaType == localeClass) {
            String tmpValue = rs.getString(column);
            // Reverses sharedSetObject, which stores a Locale as its toString form, for example
            // "en_US".
            retValue = parseLocale(tmpValue);
        }
        else if (javaType == bigIntegerClass) {
            // Parsed from the string form so that values longer than a long keep every digit.
            String tmpValue = rs.getString(column);
            if (tmpValue == null) {
                retValue = null;
            } else {
                retValue = new java.math.BigInteger(tmpValue);
            }

        }
        else if (javaType == bigDecimalClass) {
            // Both a NumberFormatException and an SQLException from the driver fall back to
            // reparsing the string with '.' as the separator.
            try {
                retValue = rs.getBigDecimal(column);
            } catch (java.lang.NumberFormatException nfe) {
                String o = getLocaleLessFloatingPointString(rs, column); 
                retValue = new java.math.BigDecimal(o);
            } catch (java.sql.SQLException sqle) {
                String o = getLocaleLessFloatingPointString(rs, column);
                retValue = new java.math.BigDecimal(o);
            }

        } else {
            retValue = rs.getObject(column);
        }
        return retValue;
    }

    /**
     * The table, field and statement arguments are not used here; the call is passed on unchanged.
     */
    public Object getObject(ResultSet rs, Class javaType, int column, int sqlType, boolean forComparison, String tableName, String fieldName, Statement stmt) throws SQLException {
        return getObject(rs, javaType, column, sqlType, forComparison);
    }

    /**
     * Converts a column located by name, in the same order as the index variant, with two
     * differences: Double and Float have no string fallback, and the Date handling below keeps
     * timestamps.
     */
    public Object getObject(ResultSet rs, Class javaType, String tableName, String fieldName, int sqlType, boolean forComparison) throws SQLException {
        Object retValue;
        if (D.debugIBO_DBSUPPORT_INTERNAL) {
            D.debug("IBO.DBSUPPORT.INTERNAL", "getObject class=" + javaType + "; field=" + fieldName);
        }

        int sqlType2 = Integer.MAX_VALUE;
        // The cache lookup here also resolves the table under the driver-reported name, see
        // getCachedColumnType(ResultSet, String, String).
        if (sqlType == Integer.MAX_VALUE) sqlType2 = getCachedColumnType(rs, tableName, fieldName);

        if (forComparison) {
            retValue = rs.getObject(fieldName);

        } else if (sqlType == Types.CLOB || sqlType2 == Types.CLOB) {
            retValue = getCLOB(rs, javaType, fieldName);

        } else if (sqlType == Types.BLOB || sqlType2 == Types.BLOB) {
            retValue = getBLOB(rs, javaType, fieldName);

        } else if (javaType == Integer.TYPE || javaType == integerClass) {
            retValue = new Integer(rs.getInt(fieldName));

        } else if (javaType == Double.TYPE || javaType == doubleClass) {
            retValue = new Double(rs.getDouble(fieldName));

        } else if (javaType == Long.TYPE || javaType == longClass) {
            retValue = new Long(rs.getLong(fieldName));

        } else if (javaType == Float.TYPE || javaType == floatClass) {
            retValue = new Float(rs.getFloat(fieldName));

        } else if (javaType == Short.TYPE || javaType == shortClass) {
            retValue = new Short(rs.getShort(fieldName));

        } else if (javaType == Boolean.TYPE || javaType == booleanClass) {
            retValue = new Boolean(rs.getBoolean(fieldName));

        } else if (javaType == Byte.TYPE || javaType == byteClass) {
            retValue = new Byte(rs.getByte(fieldName));

        } else if (javaType == Character.TYPE || javaType == characterClass) {
            String s = rs.getString(fieldName);
            if ((s == null) || (s.length() == 0)) {
                retValue = null;

            } else {
                retValue = new Character(s.charAt(0));
            }

        } else if (javaType == stringClass) {
            retValue = rs.getString(fieldName);

        } else if (javaType == dateClass) {
            retValue = rs.getObject(fieldName);
            // Unlike the index variant, a value whose SQL type is TIMESTAMP keeps the driver's
            // class, so sub-millisecond precision held by it is not dropped.
            if ((retValue != null) && (!retValue.getClass().equals(dateClass)) && (sqlType != Types.TIMESTAMP) && (sqlType2 != Types.TIMESTAMP)) {
                retValue = new Date(((Date)retValue).getTime());
            }

        } else if (javaType == localeClass) {
            String tmpValue = rs.getString(fieldName);
            retValue = parseLocale(tmpValue);
        }
        else if (javaType == bigIntegerClass) {
            String tmpValue = rs.getString(fieldName);
            if (tmpValue == null) {
                retValue = null;
            } else {
                retValue = new java.math.BigInteger(tmpValue);
            }

        }
        else if (javaType == bigDecimalClass) {
            try {
                retValue = rs.getBigDecimal(fieldName);
            } catch (java.lang.NumberFormatException nfe) {
                    String o = getLocaleLessFloatingPointString(rs, fieldName);
                    retValue = new java.math.BigDecimal(o);
            } catch (java.sql.SQLException sqle) {
                    String o = getLocaleLessFloatingPointString(rs, fieldName);
                    retValue = new java.math.BigDecimal(o);
                }

        } else {
            retValue = rs.getObject(fieldName);
        }
        return retValue;
    }

    /**
     * The statement argument is not used; the call goes to the six-argument variant.
     */
    public Object getObject(ResultSet rs, Class javaType, String tableName, String fieldName, int sqlType, boolean forComparison, Statement stmt) throws SQLException {
        return getObject(rs, javaType, tableName, fieldName, sqlType, forComparison);
    }

    /**
     * Scroll-insensitive results let getRowCount jump to the last row and back.
     */
    public int getResultSetScrollType() throws SQLException {
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    /**
     * Moves the cursor to the last row, reads its number, then rewinds to before the first row; an
     * empty result gives 0. Any failure, such as a forward-only result set, returns
     * Integer.MAX_VALUE. The caller's cursor position is lost either way.
     */
    public int getRowCount(ResultSet rs) throws SQLException {
        try {
            rs.last();
            int maxRows = rs.getRow();
            rs.beforeFirst();
            return maxRows;
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Instantiates the configured native connection provider class through its no-argument
     * constructor. Without a configured name the provider stays null and the statement's own
     * connection is used.
     */
    public void init(DatabaseSupportConfiguration databaseSupportConfiguration) {
        String nativeConnectionProviderName = databaseSupportConfiguration.getNativeConnectionProviderName();
        if (nativeConnectionProviderName != null) {
            try {
                nativeConnectionProvider = (NativeConnectionProvider)Class.forName(nativeConnectionProviderName).newInstance();
                if (D.debugIBO_DATASTORE_JDBC) {
                    D.debug("IBO.DATASTORE.JDBC", "using native connection provider " + nativeConnectionProviderName);
                }

            } catch (Exception e) {
                // Any reflection failure becomes a runtime exception, so a misconfigured class
                // name stops initialization.
                throw ExceptionManager.createRuntimeException("IBO.DATASTORE.JDBC", "[IBO#9102]", e, "cannot create instance for native connection provider class " + nativeConnectionProviderName);
            }
        }
    }

    public boolean insertAcceptLOBFields() {
        return true;
    }

    /**
     * Sent as a BigDecimal because JDBC has no BigInteger setter, and this keeps every digit.
     */
    protected void setBigInteger(PreparedStatement stmt, int column, BigInteger v) throws SQLException {
        stmt.setBigDecimal(column, new BigDecimal(v));
    }

    /**
     * Accepts byte[], InputStream or Blob; null or any other type throws SQLException, so callers
     * must route nulls elsewhere as setObject does.
     */
    public void setBLOB(PreparedStatement stmt, int column, Object value, String tableName, String fieldName) throws SQLException {
        if (D.debugIBO_DBSUPPORT_INTERNAL) {
            D.debug("IBO.DBSUPPORT.INTERNAL", "setBLOB table="+tableName+"; column="+fieldName);
        }
        if (value instanceof byte[]) {
            byte[] b = (byte[])value;
            stmt.setBinaryStream(column, new ByteArrayInputStream(b), b.length);

        } else if (value instanceof InputStream) {
            InputStream ba = (InputStream)value;
            try {
                // The stream is read to its end so the exact length can be passed to
                // setBinaryStream; the caller's stream is consumed.
                byte[] b = ba.readAllBytes();
                stmt.setBinaryStream(column, new ByteArrayInputStream(b), b.length);

            } catch (Exception e) {
                throw new SQLException("InputStream not set: " + e.getMessage());
            }

        } else if (value instanceof Blob) {
            stmt.setBlob(column, (Blob)value);

        } else {
            if (value !=null) {
                throw new SQLException("Java type for clob (write) not supported: " + value.getClass().getName() + " for field " + fieldName + " in table " + tableName);

            } else {
                throw new SQLException("Java type for clob (write) not supported: (value of unknown class) for field " + fieldName  + " in table " + tableName);
            }
        }
    }

    /**
     * String and char[] are sent as character streams with their lengths, byte[] and InputStream
     * as ASCII streams, and Reader and Clob are passed through; null or other types throw
     * SQLException.
     */
    public void setCLOB(PreparedStatement stmt, int column, Object value, String tableName, String fieldName) throws SQLException {
        if (D.debugIBO_DBSUPPORT_INTERNAL) {
            D.debug("IBO.DBSUPPORT.INTERNAL", "setCLOB table="+tableName+"; column="+fieldName);
        }
        if (value instanceof String) {
            String s = (String)value;
            stmt.setCharacterStream(column, new StringReader(s), s.length());

        } else if (value instanceof byte[]) {
            byte[] b = (byte[])value;
            stmt.setAsciiStream(column, new ByteArrayInputStream(b), b.length);

        } else if (value instanceof char[]) {
            CharArrayReader car = new CharArrayReader((char[])value);
            stmt.setCharacterStream(column, car, ((char[])value).length);

        } else if (value instanceof InputStream) {
            InputStream ba = (InputStream)value;
            try {
                byte[] b = ba.readAllBytes();
                stmt.setAsciiStream(column, new ByteArrayInputStream(b), b.length);

            } catch (Exception e) {
                throw new SQLException("InputStream not set: " + e.getMessage());
            }

        } else if (value instanceof char[]) {
            String s = new String((char[])value);
            stmt.setString(column, s);

        } else if (value instanceof Reader) {
            Reader r = (Reader)value;
            // A Reader's length is unknown, so Integer.MAX_VALUE is passed as the length.
            stmt.setCharacterStream(column, r, Integer.MAX_VALUE);

        } else if (value instanceof Clob) {
            stmt.setClob(column, (Clob)value);

        } else {
            if (value !=null) {
                throw new SQLException("Java type for clob (write) not supported: " + value.getClass().getName() + " for field " + fieldName + " in table " + tableName);

            } else {
                throw new SQLException("Java type for clob (write) not supported: (value of unknown class) for field " + fieldName + " in table " + tableName);
            }
        }
    }


    /**
     * Locale values are converted first by sharedSetObject. Null is checked before the LOB
     * branches, so a null LOB is written as SQL NULL rather than failing in setCLOB or setBLOB.
     * Integer.MAX_VALUE means no SQL type is known and lets the driver choose.
     */
    public void setObject(PreparedStatement stmt, int column, Object value, int sqlType, String tableName, String fieldName) throws SQLException {
        boolean handled = sharedSetObject(stmt, column, value, sqlType, tableName, fieldName);
        if (handled) return;

        if (value == null) {
            if (sqlType == Integer.MAX_VALUE) {
                stmt.setObject(column, null);

            } else {
                stmt.setNull(column, sqlType);
            }

        } else if (sqlType == Types.CLOB) {
            setCLOB(stmt, column, value, tableName, fieldName);

        } else if (sqlType == Types.BLOB) {
            setBLOB(stmt, column, value, tableName, fieldName);

        } else if (sqlType == Integer.MAX_VALUE) {
            stmt.setObject(column, value);

        } else {
            stmt.setObject(column, value, sqlType);
        }
    }

    /**
     * The filter string and values are not used; the value is bound like any other.
     */
    public void setObject(PreparedStatement stmt, int column, Object value, int sqlType, String tableName, String fieldName, String filterString, List filterValues) throws SQLException {
        setObject(stmt, column, value, sqlType, tableName, fieldName);
    }

    /**
     * Returns true only when it has written the value itself: a Locale is rebound as its toString
     * form by calling setObject again, which ends because that value is a String.
     */
    protected boolean sharedSetObject(PreparedStatement stmt, int column, Object value, int sqlType, String tableName, String fieldName) throws SQLException {
        if (value != null && value instanceof Locale) {
            setObject(stmt, column, value.toString(), sqlType, tableName, fieldName);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same Locale handling through the eight-argument setObject, which passes the value on to the
     * six-argument one.
     */
    protected boolean sharedSetObject(PreparedStatement stmt, int column, Object value, int sqlType, String tableName, String fieldName, String filterString, List filterValues) throws SQLException {
        if (value != null && value instanceof Locale) {
            setObject(stmt, column, value.toString(), sqlType, tableName, fieldName, filterString, filterValues);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Fixed answer for this base class; it does not depend on the database or the connection.
     */
    public boolean supportsExtendedColumnName() {
        return true;
    }

    /**
     * getObject compares these with ==, so only the exact class matches, while the LOB readers
     * accept subtypes through isAssignableFrom.
     */
    static Class byteArrayClass = byte[].class;
    static Class inputStreamClass = InputStream.class;
    static Class blobClass = Blob.class;
    static Class stringClass = String.class;
    static Class clobClass = Clob.class;
    static Class charArrayClass = char[].class;
    static Class readerClass = Reader.class;
    static Class integerClass = Integer.class;
    static Class doubleClass = Double.class;
    static Class longClass = Long.class;
    static Class floatClass = Float.class;
    static Class shortClass = Short.class;
    static Class booleanClass = Boolean.class;
    static Class byteClass = Byte.class;
    static Class characterClass = Character.class;
    /**
     * This is java.util.Date, the type that both getObject variants convert driver date objects
     * to.
     */
    static Class dateClass = Date.class;
    static Class localeClass = Locale.class;
    /**
     * Matched only by identity, so a javaType that is a subclass of BigInteger or BigDecimal falls
     * through to rs.getObject.
     */
    static Class bigIntegerClass = BigInteger.class;
    static Class bigDecimalClass = BigDecimal.class;
}
