/*
 * Implements JDBC DatabaseMetaData as a thin locking layer over a driver's metadata object. Each
 * query method takes the lock inherited from SynchronizedJDBCWrapper, forwards the call with its
 * arguments unchanged, and releases the lock in a finally block whether the driver returns or
 * throws. Methods that yield a ResultSet pass the driver's result to a new
 * SynchronizedJDBCResultSetWrapper built with the same lock from getLock(), so reading rows later
 * can be serialized with other calls made through that lock. Scalar answers (booleans, ints,
 * strings and the RowIdLifetime enum) are returned exactly as the driver produced them.
 * getConnection, isWrapperFor and unwrap are the only overrides that run without taking the lock.
 */
package com.norsanor.ibo.core.services.impl.server.rm.pool.ibods;

import com.norsanor.ibo.core.services.impl.generics.ThreadLock;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Delegates every call to the wrapped metadata while holding the shared thread lock.
 * Result sets are returned wrapped so they use the same lock.
 */
public class SynchronizedJDBCDatabaseMetaDataWrapper extends SynchronizedJDBCWrapper implements DatabaseMetaData {

    /**
     * Connection wrapper returned by getConnection, so code that moves from metadata to its
     * connection stays on the locked wrapper rather than reaching the driver's connection; it is
     * assigned once, in the constructor.
     */
    private SynchronizedJDBCConnectionWrapper con;
    /**
     * Driver-level metadata that receives every forwarded call. Nearly all access happens between
     * aquireLock and releaseLock; isWrapperFor and unwrap are the exceptions and call it directly.
     */
    private DatabaseMetaData metadata;

    /**
     * Package-private, so only classes in this package can create the wrapper. The lock goes to
     * the superclass, where aquireLock, releaseLock and getLock use it. Both references are stored
     * as given with no null check, so a null metadata would only fail when a method first forwards
     * to it.
     */
    SynchronizedJDBCDatabaseMetaDataWrapper(DatabaseMetaData metadata, SynchronizedJDBCConnectionWrapper con, ThreadLock lock) {
        super(lock);
        this.metadata = metadata;
        this.con = con;
    }

    /**
     * Shows the pattern that nearly every method below repeats: lock, forward to the driver,
     * return its answer, and unlock in finally. A change to the locking rules has to be made in
     * each of these methods, because none of them share a helper.
     */
    @Override
    public boolean allProceduresAreCallable() throws SQLException {
        try {
            // The driver call on the next line runs only after this returns, which is what orders
            // this method against other callers of the same ThreadLock.
            aquireLock();
            // The return value is computed while the lock is held; the finally block then runs
            // before the value actually reaches the caller.
            return this.metadata.allProceduresAreCallable();
        } finally {
            // Runs after a normal return and after an SQLException or runtime exception from the
            // driver, so a failing metadata query does not leave the lock held for the next
            // caller.
            releaseLock();
        }
    }

    /**
     * Reports whether the current user may SELECT every table that getTables lists. The boolean
     * passes through unchanged.
     */
    @Override
    public boolean allTablesAreSelectable() throws SQLException {
        try {
            aquireLock();
            return this.metadata.allTablesAreSelectable();
        } finally {
            releaseLock();
        }
    }

    /**
     * This flag and dataDefinitionIgnoredInTransactions report how the database treats DDL inside
     * a transaction. The wrapper adds only locking around the lookup and does not touch
     * transaction state.
     */
    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        try {
            aquireLock();
            return this.metadata.dataDefinitionCausesTransactionCommit();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        try {
            aquireLock();
            return this.metadata.dataDefinitionIgnoredInTransactions();
        } finally {
            releaseLock();
        }
    }

    /**
     * type is a ResultSet type constant such as TYPE_FORWARD_ONLY (1003) or TYPE_SCROLL_SENSITIVE
     * (1005). It is forwarded without validation, so any other value is left to the driver to
     * answer or reject.
     */
    @Override
    public boolean deletesAreDetected(int type) throws SQLException {
        try {
            aquireLock();
            return this.metadata.deletesAreDetected(type);
        } finally {
            releaseLock();
        }
    }

    /**
     * Tells whether the byte limit from getMaxRowSize counts LONGVARCHAR and LONGVARBINARY data.
     * Read under the lock like the limit itself, but as a separate call.
     */
    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        try {
            aquireLock();
            return this.metadata.doesMaxRowSizeIncludeBlobs();
        } finally {
            releaseLock();
        }
    }

    /**
     * scope is bestRowTemporary (0), bestRowTransaction (1) or bestRowSession (2), and nullable
     * true lets nullable columns qualify. The driver's result set is wrapped while the lock is
     * still held, and the wrapper receives that same lock through getLock(), so its own methods
     * can lock on the same object.
     */
    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        try {
            aquireLock();
            // null goes in as the wrapper's second constructor argument, as it does for every
            // result set this class produces. If the driver call throws, no wrapper is built and
            // the exception leaves after the finally block has run.
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getBestRowIdentifier(catalog, schema, table, scope, nullable), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * An empty catalog list from the driver is still wrapped, not replaced with null, so callers
     * always get a locked ResultSet to iterate and close.
     */
    @Override
    public ResultSet getCatalogs() throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getCatalogs(), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Plain strings like the catalog separator are returned directly; they hold no cursor on the
     * connection, so unlike result sets they need no wrapper.
     */
    @Override
    public String getCatalogSeparator() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getCatalogSeparator();
        } finally {
            releaseLock();
        }
    }

    /**
     * The vendor's word for a catalog, returned as the driver gives it, with no default
     * substituted.
     */
    @Override
    public String getCatalogTerm() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getCatalogTerm();
        } finally {
            releaseLock();
        }
    }

    /**
     * catalog, schema and table are exact names here and only columnNamePattern is a LIKE-style
     * pattern. For example, "NAME%" matches every column whose name starts with NAME. All four
     * values reach the driver untouched.
     */
    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getColumnPrivileges(catalog, schema, table, columnNamePattern), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Unlike getColumnPrivileges, the schema and table arguments are patterns here as well, so "%"
     * for all three patterns lists the columns of every matching table. The returned wrapper is
     * the caller's to close.
     */
    @Override
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Reads only a field set at construction, so no lock is taken. Callers receive the
     * synchronized connection wrapper, not whatever connection the driver's metadata would report.
     */
    @Override
    public Connection getConnection() throws SQLException {
        return con;
    }

    /**
     * The first three arguments name the table whose key is referenced, and the last three name
     * the table holding the foreign key. They are forwarded in the same order, so swapping the two
     * groups describes the opposite relationship.
     */
    @Override
    public ResultSet getCrossReference(String primaryCatalog, String primarySchema, String primaryTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getCrossReference(primaryCatalog, primarySchema, primaryTable, foreignCatalog, foreignSchema, foreignTable), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Nothing is cached in this class, so each call to the product name or product version reaches
     * the driver again under the lock.
     */
    @Override
    public String getDatabaseProductName() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getDatabaseProductName();
        } finally {
            releaseLock();
        }
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getDatabaseProductVersion();
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns a Connection isolation constant, for example 2 for TRANSACTION_READ_COMMITTED or 8
     * for TRANSACTION_SERIALIZABLE, exactly as the driver reports it.
     */
    @Override
    public int getDefaultTransactionIsolation() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getDefaultTransactionIsolation();
        } finally {
            releaseLock();
        }
    }

    /**
     * The interface declares no checked exception here. This method compiles only because
     * aquireLock and releaseLock throw no checked exceptions, and the same applies to
     * getDriverMinorVersion.
     */
    @Override
    public int getDriverMajorVersion() {
        try {
            aquireLock();
            return this.metadata.getDriverMajorVersion();
        } finally {
            releaseLock();
        }
    }

    /**
     * Paired with getDriverMajorVersion: a driver at version 4.2 reports 4 there and 2 here. Each
     * number is fetched in its own locked call, so the two reads do not form one atomic step.
     */
    @Override
    public int getDriverMinorVersion() {
        try {
            aquireLock();
            return this.metadata.getDriverMinorVersion();
        } finally {
            releaseLock();
        }
    }

    /**
     * The driver's self-reported name. The wrapper neither prefixes it nor replaces it with a name
     * of its own.
     */
    @Override
    public String getDriverName() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getDriverName();
        } finally {
            releaseLock();
        }
    }

    /**
     * A free-form version string from the driver, returned unparsed. Use getDriverMajorVersion and
     * getDriverMinorVersion for numeric comparisons.
     */
    @Override
    public String getDriverVersion() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getDriverVersion();
        } finally {
            releaseLock();
        }
    }

    /**
     * Lists foreign keys in other tables that point at this table's primary key. It mirrors
     * getImportedKeys and likewise returns a wrapper that shares the lock.
     */
    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getExportedKeys(catalog, schema, table), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Characters beyond letters, digits and underscore that unquoted names may contain. The
     * driver's string is returned without splitting or trimming.
     */
    @Override
    public String getExtraNameCharacters() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getExtraNameCharacters();
        } finally {
            releaseLock();
        }
    }

    /**
     * A single space from the driver means identifier quoting is unsupported. The value is
     * forwarded as is, so callers must test for it themselves before quoting names.
     */
    @Override
    public String getIdentifierQuoteString() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getIdentifierQuoteString();
        } finally {
            releaseLock();
        }
    }

    /**
     * Describes the primary-key columns that this table's foreign keys reference. catalog, schema
     * and table are exact names, not patterns.
     */
    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getImportedKeys(catalog, schema, table), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * unique true limits rows to unique indexes, and approximate true lets the driver report
     * estimated statistics. Both flags go to the driver exactly as passed.
     */
    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getIndexInfo(catalog, schema, table, unique, approximate), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * For this and every getMax method below, a result of 0 means there is no limit or it is
     * unknown, so 0 must not be treated as a cap of zero. The wrapper does not translate it.
     */
    @Override
    public int getMaxBinaryLiteralLength() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxBinaryLiteralLength();
        } finally {
            releaseLock();
        }
    }

    /**
     * Upper bound on catalog name length in characters, forwarded unchanged. The 0-means-unknown
     * rule applies.
     */
    @Override
    public int getMaxCatalogNameLength() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxCatalogNameLength();
        } finally {
            releaseLock();
        }
    }

    /**
     * Maximum characters allowed in a character literal. A result of 4000, for instance, would
     * mean literals up to 4000 characters; the number is not adjusted.
     */
    @Override
    public int getMaxCharLiteralLength() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxCharLiteralLength();
        } finally {
            releaseLock();
        }
    }

    /**
     * Limit on column name length. Callers building DDL can compare a proposed name against it,
     * but 0 must first be treated as no known limit.
     */
    @Override
    public int getMaxColumnNameLength() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxColumnNameLength();
        } finally {
            releaseLock();
        }
    }

    /**
     * The GROUP BY, index, ORDER BY and SELECT column limits that follow are separate driver
     * calls, each with its own lock round trip.
     */
    @Override
    public int getMaxColumnsInGroupBy() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxColumnsInGroupBy();
        } finally {
            releaseLock();
        }
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxColumnsInIndex();
        } finally {
            releaseLock();
        }
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxColumnsInOrderBy();
        } finally {
            releaseLock();
        }
    }

    /**
     * The number of columns allowed in a select list, returned directly from the driver.
     */
    @Override
    public int getMaxColumnsInSelect() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxColumnsInSelect();
        } finally {
            releaseLock();
        }
    }

    /**
     * The table-wide column limit, independent of the select-list limit above.
     */
    @Override
    public int getMaxColumnsInTable() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxColumnsInTable();
        } finally {
            releaseLock();
        }
    }

    /**
     * Concerns concurrent connections to the database as a whole. The number comes straight from
     * the driver and is not adjusted for any connections held through these wrappers.
     */
    @Override
    public int getMaxConnections() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxConnections();
        } finally {
            releaseLock();
        }
    }

    /**
     * The maximum cursor name length, passed through with no local check.
     */
    @Override
    public int getMaxCursorNameLength() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxCursorNameLength();
        } finally {
            releaseLock();
        }
    }

    /**
     * A byte limit that covers all parts of an index, not a character count.
     */
    @Override
    public int getMaxIndexLength() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxIndexLength();
        } finally {
            releaseLock();
        }
    }

    /**
     * The maximum length of procedure names, forwarded as the driver reports it.
     */
    @Override
    public int getMaxProcedureNameLength() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxProcedureNameLength();
        } finally {
            releaseLock();
        }
    }

    /**
     * A byte limit for a single row. Whether LOB data counts toward it is answered by
     * doesMaxRowSizeIncludeBlobs.
     */
    @Override
    public int getMaxRowSize() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxRowSize();
        } finally {
            releaseLock();
        }
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxSchemaNameLength();
        } finally {
            releaseLock();
        }
    }

    /**
     * Maximum length of an SQL statement in characters. The wrapper does not enforce it on
     * statements sent through its connection.
     */
    @Override
    public int getMaxStatementLength() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxStatementLength();
        } finally {
            releaseLock();
        }
    }

    /**
     * How many statements may be open at once, with 0 again meaning no limit or unknown.
     */
    @Override
    public int getMaxStatements() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxStatements();
        } finally {
            releaseLock();
        }
    }

    @Override
    public int getMaxTableNameLength() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxTableNameLength();
        } finally {
            releaseLock();
        }
    }

    /**
     * The table count allowed in one SELECT, returned unchanged.
     */
    @Override
    public int getMaxTablesInSelect() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxTablesInSelect();
        } finally {
            releaseLock();
        }
    }

    @Override
    public int getMaxUserNameLength() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getMaxUserNameLength();
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns a comma-separated list of numeric function names such as "ABS,FLOOR". The string is
     * not split or cached here.
     */
    @Override
    public String getNumericFunctions() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getNumericFunctions();
        } finally {
            releaseLock();
        }
    }

    /**
     * table must be an exact name, not a pattern. Each returned row is one key column with its
     * KEY_SEQ position, so a two-column key yields two rows numbered 1 and 2.
     */
    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getPrimaryKeys(catalog, schema, table), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * schemaPattern, procedureNamePattern and columnNamePattern all accept LIKE patterns, so "%"
     * for each lists the parameters and result columns of every visible procedure.
     */
    @Override
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Lists procedures matching the patterns. Each result set is wrapped with the shared lock
     * before the method returns.
     */
    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getProcedures(catalog, schemaPattern, procedureNamePattern), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * The vendor's term for a procedure, returned as a plain string.
     */
    @Override
    public String getProcedureTerm() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getProcedureTerm();
        } finally {
            releaseLock();
        }
    }

    /**
     * The no-argument form lists every schema. The two-argument overload further down filters by
     * catalog and schema pattern, and both wrap the driver result the same way.
     */
    @Override
    public ResultSet getSchemas() throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getSchemas(), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * The vendor's term for a schema, returned without a lock-free shortcut even though it is a
     * constant-looking value.
     */
    @Override
    public String getSchemaTerm() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getSchemaTerm();
        } finally {
            releaseLock();
        }
    }

    /**
     * The escape for pattern arguments. With a backslash as escape, the pattern A\_B matches a
     * table literally named A_B instead of treating the underscore as a single-character wildcard.
     */
    @Override
    public String getSearchStringEscape() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getSearchStringEscape();
        } finally {
            releaseLock();
        }
    }

    /**
     * Lists only the extra keywords the database reserves, comma-separated, as one string from the
     * driver.
     */
    @Override
    public String getSQLKeywords() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getSQLKeywords();
        } finally {
            releaseLock();
        }
    }

    /**
     * Comma-separated string function names, fetched under the lock on each call.
     */
    @Override
    public String getStringFunctions() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getStringFunctions();
        } finally {
            releaseLock();
        }
    }

    /**
     * Comma-separated system function names, forwarded unchanged.
     */
    @Override
    public String getSystemFunctions() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getSystemFunctions();
        } finally {
            releaseLock();
        }
    }

    /**
     * Privileges apply to tables matching tableNamePattern. Each row describes one grant, so a
     * table with several grants yields several rows.
     */
    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getTablePrivileges(catalog, schemaPattern, tableNamePattern), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * types filters by table type names such as "TABLE" or "VIEW". A null array is forwarded as
     * null, which JDBC treats as no type filter, and the array reference is handed to the driver
     * as is.
     */
    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getTables(catalog, schemaPattern, tableNamePattern, types), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Lists the type names that getTables accepts in its types argument, wrapped with the shared
     * lock.
     */
    @Override
    public ResultSet getTableTypes() throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getTableTypes(), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Comma-separated date and time function names from the driver.
     */
    @Override
    public String getTimeDateFunctions() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getTimeDateFunctions();
        } finally {
            releaseLock();
        }
    }

    /**
     * One row per data type the database supports. The wrapper preserves the driver's row order
     * because it only wraps the result.
     */
    @Override
    public ResultSet getTypeInfo() throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getTypeInfo(), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * types holds codes such as Types.JAVA_OBJECT (2000), Types.DISTINCT (2001) or Types.STRUCT
     * (2002). Null selects every user-defined type, and the array goes to the driver as is.
     */
    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getUDTs(catalog, schemaPattern, typeNamePattern, types), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * May be null when the driver cannot build a URL. That null is returned as is, so callers must
     * handle it.
     */
    @Override
    public String getURL() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getURL();
        } finally {
            releaseLock();
        }
    }

    /**
     * The database user name as the driver knows it. It is read under the lock on every call.
     */
    @Override
    public String getUserName() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getUserName();
        } finally {
            releaseLock();
        }
    }

    /**
     * Lists columns the database updates automatically whenever any value in a row changes. table
     * is an exact name.
     */
    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getVersionColumns(catalog, schema, table), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Like the deletes and updates variants, type is a ResultSet type constant such as 1004 for
     * TYPE_SCROLL_INSENSITIVE, passed without checking.
     */
    @Override
    public boolean insertsAreDetected(int type) throws SQLException {
        try {
            aquireLock();
            return this.metadata.insertsAreDetected(type);
        } finally {
            releaseLock();
        }
    }

    /**
     * Tells whether the catalog comes first in a qualified name, which affects the order in which
     * callers join it with getCatalogSeparator.
     */
    @Override
    public boolean isCatalogAtStart() throws SQLException {
        try {
            aquireLock();
            return this.metadata.isCatalogAtStart();
        } finally {
            releaseLock();
        }
    }

    /**
     * Reports whether the database is in read-only mode, not whether the wrapping connection has
     * been set read-only.
     */
    @Override
    public boolean isReadOnly() throws SQLException {
        try {
            aquireLock();
            return this.metadata.isReadOnly();
        } finally {
            releaseLock();
        }
    }

    /**
     * Boolean from the driver about NULL concatenation, forwarded unchanged.
     */
    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException {
        try {
            aquireLock();
            return this.metadata.nullPlusNonNullIsNull();
        } finally {
            releaseLock();
        }
    }

    /**
     * nullsAreSortedAtEnd, nullsAreSortedAtStart, nullsAreSortedHigh and nullsAreSortedLow are
     * four independent driver calls. Reading them together does not happen under a single lock
     * hold.
     */
    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException {
        try {
            aquireLock();
            return this.metadata.nullsAreSortedAtEnd();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException {
        try {
            aquireLock();
            return this.metadata.nullsAreSortedAtStart();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException {
        try {
            aquireLock();
            return this.metadata.nullsAreSortedHigh();
        } finally {
            releaseLock();
        }
    }

    /**
     * The last of the null-ordering flags, read under the lock in its own call.
     */
    @Override
    public boolean nullsAreSortedLow() throws SQLException {
        try {
            aquireLock();
            return this.metadata.nullsAreSortedLow();
        } finally {
            releaseLock();
        }
    }

    /**
     * The other-transaction visibility checks take a ResultSet type. For example,
     * othersUpdatesAreVisible(1005) asks about TYPE_SCROLL_SENSITIVE result sets.
     */
    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        try {
            aquireLock();
            return this.metadata.othersDeletesAreVisible(type);
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException {
        try {
            aquireLock();
            return this.metadata.othersInsertsAreVisible(type);
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        try {
            aquireLock();
            return this.metadata.othersUpdatesAreVisible(type);
        } finally {
            releaseLock();
        }
    }

    /**
     * The own-change visibility checks mirror the others-change ones but concern changes made
     * through the same result set. The type value is again forwarded raw.
     */
    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException {
        try {
            aquireLock();
            return this.metadata.ownDeletesAreVisible(type);
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException {
        try {
            aquireLock();
            return this.metadata.ownInsertsAreVisible(type);
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        try {
            aquireLock();
            return this.metadata.ownUpdatesAreVisible(type);
        } finally {
            releaseLock();
        }
    }

    /**
     * For example, when this is true, an unquoted name written as Orders is stored as orders. The
     * six stores flags are each fetched separately.
     */
    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException {
        try {
            aquireLock();
            return this.metadata.storesLowerCaseIdentifiers();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        try {
            aquireLock();
            return this.metadata.storesLowerCaseQuotedIdentifiers();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException {
        try {
            aquireLock();
            return this.metadata.storesMixedCaseIdentifiers();
        } finally {
            releaseLock();
        }
    }

    /**
     * The quoted-identifier counterpart of storesMixedCaseIdentifiers, forwarded unchanged.
     */
    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        try {
            aquireLock();
            return this.metadata.storesMixedCaseQuotedIdentifiers();
        } finally {
            releaseLock();
        }
    }

    /**
     * When true, an unquoted name written as Orders is stored as ORDERS, which matters when
     * callers pass exact names to getPrimaryKeys or getImportedKeys.
     */
    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException {
        try {
            aquireLock();
            return this.metadata.storesUpperCaseIdentifiers();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        try {
            aquireLock();
            return this.metadata.storesUpperCaseQuotedIdentifiers();
        } finally {
            releaseLock();
        }
    }

    /**
     * The capability flags from here onward are all plain booleans with no wrapping, each computed
     * by the driver under the lock.
     */
    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsAlterTableWithAddColumn();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsAlterTableWithDropColumn();
        } finally {
            releaseLock();
        }
    }

    /**
     * The three ANSI92 level flags are queried separately, so checking all three costs three lock
     * round trips.
     */
    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsANSI92EntryLevelSQL();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsANSI92FullSQL();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsANSI92IntermediateSQL();
        } finally {
            releaseLock();
        }
    }

    /**
     * Tells whether Statement.addBatch and executeBatch are supported by the driver. The wrapper
     * adds no batching of its own.
     */
    @Override
    public boolean supportsBatchUpdates() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsBatchUpdates();
        } finally {
            releaseLock();
        }
    }

    /**
     * The catalogs-in-X flags here and the schemas-in-X flags further down each come from a
     * separate forwarded call.
     */
    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsCatalogsInDataManipulation();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsCatalogsInIndexDefinitions();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsCatalogsInPrivilegeDefinitions();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsCatalogsInProcedureCalls();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsCatalogsInTableDefinitions();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsColumnAliasing();
        } finally {
            releaseLock();
        }
    }

    /**
     * The no-argument overload asks about CONVERT support in general, while the two-argument
     * overload below asks about one type pair.
     */
    @Override
    public boolean supportsConvert() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsConvert();
        } finally {
            releaseLock();
        }
    }

    /**
     * The arguments are java.sql.Types codes. For example, (4, 12) asks whether INTEGER converts
     * to VARCHAR. The values are not validated here.
     */
    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsConvert(fromType, toType);
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsCoreSQLGrammar();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsCorrelatedSubqueries();
        } finally {
            releaseLock();
        }
    }

    /**
     * This flag and supportsDataManipulationTransactionsOnly describe how DDL and DML mix within a
     * transaction, and are read in separate calls.
     */
    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsDataDefinitionAndDataManipulationTransactions();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsDataManipulationTransactionsOnly();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsDifferentTableCorrelationNames();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsExpressionsInOrderBy();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsExtendedSQLGrammar();
        } finally {
            releaseLock();
        }
    }

    /**
     * Full outer join support implies limited outer joins, but the wrapper forwards each question
     * separately and does not derive one answer from another.
     */
    @Override
    public boolean supportsFullOuterJoins() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsFullOuterJoins();
        } finally {
            releaseLock();
        }
    }

    /**
     * The three GROUP BY flags, like the others, are independent driver calls.
     */
    @Override
    public boolean supportsGroupBy() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsGroupBy();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsGroupByBeyondSelect();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsGroupByUnrelated();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsIntegrityEnhancementFacility();
        } finally {
            releaseLock();
        }
    }

    /**
     * Indicates whether a LIKE escape clause is accepted. Pattern escaping for metadata arguments
     * is governed by getSearchStringEscape instead.
     */
    @Override
    public boolean supportsLikeEscapeClause() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsLikeEscapeClause();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsLimitedOuterJoins();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsMinimumSQLGrammar();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsMixedCaseIdentifiers();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsMixedCaseQuotedIdentifiers();
        } finally {
            releaseLock();
        }
    }

    /**
     * Answers only whether one execution can yield several results. It says nothing about multiple
     * open ResultSet wrappers sharing this lock.
     */
    @Override
    public boolean supportsMultipleResultSets() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsMultipleResultSets();
        } finally {
            releaseLock();
        }
    }

    /**
     * Asks whether different connections can have transactions open at once. The wrapper's lock
     * has no effect on the answer.
     */
    @Override
    public boolean supportsMultipleTransactions() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsMultipleTransactions();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsNonNullableColumns();
        } finally {
            releaseLock();
        }
    }

    /**
     * The open-across-commit and open-across-rollback flags describe the driver's cursors and
     * statements, which sit under the wrappers this class hands out.
     */
    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsOpenCursorsAcrossCommit();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsOpenCursorsAcrossRollback();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsOpenStatementsAcrossCommit();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsOpenStatementsAcrossRollback();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsOrderByUnrelated();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsOuterJoins();
        } finally {
            releaseLock();
        }
    }

    /**
     * Positioned delete and update flags describe cursor-based SQL support, each fetched in its
     * own locked call.
     */
    @Override
    public boolean supportsPositionedDelete() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsPositionedDelete();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsPositionedUpdate();
        } finally {
            releaseLock();
        }
    }

    /**
     * type and concurrency are ResultSet constants. For example, (1004, 1008) asks whether
     * scroll-insensitive updatable result sets work.
     */
    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsResultSetConcurrency(type, concurrency);
        } finally {
            releaseLock();
        }
    }

    /**
     * A single ResultSet type constant such as 1003 for forward-only, forwarded unchecked.
     */
    @Override
    public boolean supportsResultSetType(int type) throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsResultSetType(type);
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsSchemasInDataManipulation();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsSchemasInIndexDefinitions();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsSchemasInPrivilegeDefinitions();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsSchemasInProcedureCalls();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsSchemasInTableDefinitions();
        } finally {
            releaseLock();
        }
    }

    /**
     * Tells whether SELECT FOR UPDATE is supported. Statements themselves still run through the
     * connection wrapper, not through this class.
     */
    @Override
    public boolean supportsSelectForUpdate() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsSelectForUpdate();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsStoredProcedures();
        } finally {
            releaseLock();
        }
    }

    /**
     * The four subquery flags cover comparisons, EXISTS, IN and quantified expressions, each read
     * separately under the lock.
     */
    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsSubqueriesInComparisons();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsSubqueriesInExists();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsSubqueriesInIns();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsSubqueriesInQuantifieds();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsTableCorrelationNames();
        } finally {
            releaseLock();
        }
    }

    /**
     * level is a Connection isolation constant. For example, 8 asks about
     * TRANSACTION_SERIALIZABLE, and 0 (TRANSACTION_NONE) is passed through too.
     */
    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsTransactionIsolationLevel(level);
        } finally {
            releaseLock();
        }
    }

    /**
     * Reports whether transactions are supported at all. When it is false, commit and rollback are
     * no-ops at the driver level according to JDBC.
     */
    @Override
    public boolean supportsTransactions() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsTransactions();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsUnion() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsUnion();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsUnionAll() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsUnionAll();
        } finally {
            releaseLock();
        }
    }

    /**
     * The third of the change-detection checks, taking a ResultSet type constant just like
     * deletesAreDetected and insertsAreDetected.
     */
    @Override
    public boolean updatesAreDetected(int type) throws SQLException {
        try {
            aquireLock();
            return this.metadata.updatesAreDetected(type);
        } finally {
            releaseLock();
        }
    }

    /**
     * This flag and usesLocalFiles describe database storage only and are forwarded without
     * interpretation.
     */
    @Override
    public boolean usesLocalFilePerTable() throws SQLException {
        try {
            aquireLock();
            return this.metadata.usesLocalFilePerTable();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean usesLocalFiles() throws SQLException {
        try {
            aquireLock();
            return this.metadata.usesLocalFiles();
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns attribute rows for user-defined types matching the patterns. As with getUDTs, the
     * driver's result is wrapped with the shared lock.
     */
    @Override
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * The database major and minor versions are two separate calls. A database at 12.3 would
     * report 12 here and 3 from getDatabaseMinorVersion.
     */
    @Override
    public int getDatabaseMajorVersion() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getDatabaseMajorVersion();
        } finally {
            releaseLock();
        }
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getDatabaseMinorVersion();
        } finally {
            releaseLock();
        }
    }

    /**
     * The JDBC major and minor versions the driver claims are likewise fetched one per call. A
     * driver claiming 4.3 yields 4 here and 3 from getJDBCMinorVersion.
     */
    @Override
    public int getJDBCMajorVersion() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getJDBCMajorVersion();
        } finally {
            releaseLock();
        }
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getJDBCMinorVersion();
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns 1 for HOLD_CURSORS_OVER_COMMIT or 2 for CLOSE_CURSORS_AT_COMMIT. This default
     * applies to the driver result sets beneath the wrappers.
     */
    @Override
    public int getResultSetHoldability() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getResultSetHoldability();
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns sqlStateXOpen (1) or sqlStateSQL (2), telling callers how to read SQLState codes in
     * exceptions that pass through the wrapper.
     */
    @Override
    public int getSQLStateType() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getSQLStateType();
        } finally {
            releaseLock();
        }
    }

    /**
     * Lists the direct supertable of each matching table. The wrapped result is empty when no
     * hierarchy exists.
     */
    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getSuperTables(catalog, schemaPattern, tableNamePattern), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Lists supertypes for matching user-defined types, wrapped like every other metadata result
     * set here.
     */
    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getSuperTypes(catalog, schemaPattern, typeNamePattern), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Tells whether LOB changes affect a copy or the database value, forwarded unchanged.
     */
    @Override
    public boolean locatorsUpdateCopy() throws SQLException {
        try {
            aquireLock();
            return this.metadata.locatorsUpdateCopy();
        } finally {
            releaseLock();
        }
    }

    /**
     * Tells whether generated keys can be retrieved after an insert. How those keys are then
     * fetched depends on the statement wrappers, not on this class.
     */
    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsGetGeneratedKeys();
        } finally {
            releaseLock();
        }
    }

    /**
     * Concerns several ResultSets from one CallableStatement being open at once. Each wrapper
     * around them still shares the same lock.
     */
    @Override
    public boolean supportsMultipleOpenResults() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsMultipleOpenResults();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsNamedParameters();
        } finally {
            releaseLock();
        }
    }

    /**
     * holdability is 1 (HOLD_CURSORS_OVER_COMMIT) or 2 (CLOSE_CURSORS_AT_COMMIT), passed to the
     * driver without a range check.
     */
    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsResultSetHoldability(holdability);
        } finally {
            releaseLock();
        }
    }

    /**
     * Savepoint support flag. Savepoints themselves are created through the connection, not here.
     */
    @Override
    public boolean supportsSavepoints() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsSavepoints();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsStatementPooling();
        } finally {
            releaseLock();
        }
    }

    /**
     * Applies to the driver's result sets. When it is true, a failed autocommit statement closes
     * them even while callers still hold wrappers around them.
     */
    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        try {
            aquireLock();
            return this.metadata.autoCommitFailureClosesAllResultSets();
        } finally {
            releaseLock();
        }
    }

    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        try {
            aquireLock();
            return this.metadata.generatedKeyAlwaysReturned();
        } finally {
            releaseLock();
        }
    }

    /**
     * Lists the client-info property names the driver accepts, wrapped with the shared lock like
     * the other result-set methods.
     */
    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getClientInfoProperties(), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Describes the parameters and return columns of functions matching the patterns. All four
     * arguments are forwarded unchanged.
     */
    @Override
    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Lists functions matching the patterns. The wrapper is built under the lock, before the
     * finally block releases it.
     */
    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getFunctions(catalog, schemaPattern, functionNamePattern), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Lists hidden columns such as row identifiers for matching tables. columnNamePattern filters
     * by name as a LIKE pattern.
     */
    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns an enum constant rather than a result set, so nothing needs wrapping and the value
     * stays valid after the lock is released.
     */
    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException {
        try {
            aquireLock();
            return this.metadata.getRowIdLifetime();
        } finally {
            releaseLock();
        }
    }

    /**
     * Filtered overload of getSchemas: catalog is an exact name, and schemaPattern is a LIKE
     * pattern such as "APP%".
     */
    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        try {
            aquireLock();
            return new SynchronizedJDBCResultSetWrapper(this.metadata.getSchemas(catalog, schemaPattern), null, super.getLock());
        } finally {
            releaseLock();
        }
    }

    /**
     * Runs without the lock and asks only the driver's metadata, so the answer reflects the driver
     * object's interfaces rather than this wrapper's class.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return this.metadata.isWrapperFor(iface);
    }

    /**
     * Tells whether functions can be invoked with stored-procedure escape syntax, read under the
     * lock like the other flags.
     */
    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        try {
            aquireLock();
            return this.metadata.supportsStoredFunctionsUsingCallSyntax();
        } finally {
            releaseLock();
        }
    }

    /**
     * Runs without the lock and returns whatever the driver's unwrap gives. That object is not
     * wrapped by this class, so calls made on it do not go through the shared lock.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return this.metadata.unwrap(iface);
    }
}
