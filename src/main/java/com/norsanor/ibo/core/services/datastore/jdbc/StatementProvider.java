/*
 * Contract for running JDBC statements against mapped tables. It covers setup through init, then
 * update, insert, delete and select calls that take a ClassMappingService and an open Connection,
 * plus commit. A select hands back a SelectResult that bundles the statement, its result set and a
 * translation map, along with a close method. Filters arrive either as lists of segments or as a
 * UserFilter that carries SQL text and ordered parameters.
 */
package com.norsanor.ibo.core.services.datastore.jdbc;

import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.datastore.jdbc.query.QueryAttributes;
import com.norsanor.ibo.mapping.ClassMappingService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface StatementProvider
{
    /**
     * Keeps the Statement together with its ResultSet so that both are released through one close
     * call.
     */
    public static interface SelectResult
    {

        public abstract Statement getStatement()
            throws SQLException;

        public abstract ResultSet getResultSet()
            throws SQLException;

        public abstract Map getResultSetTranslation();

        public abstract void close()
            throws SQLException;
    }

    public abstract void init(NamingService naming, JDBCServiceProvider provider);

    public abstract void commit()
        throws SQLException;

    public abstract void update(ClassMappingService cms, Connection connection, String tableName, Collection targetTable, List whereSegments)
        throws SQLException;

    /**
     * Extends the first update with a UserFilter and an int timeout.
     */
    public abstract void update(ClassMappingService cms, Connection connection, String tableName, Collection targetTable, List whereSegments, UserFilter where, int userTimeout)
        throws SQLException;

    public abstract void insert(ClassMappingService cms, Connection connection, String tableName, Collection row, List allFields)
        throws SQLException;

    public abstract void delete(ClassMappingService cms, Connection connection, String aliasName, Collection relation, List deleteFlds, 
            int userTimeout)
        throws SQLException;

    /**
     * Unlike the first delete, these overloads return an int and take a UserFilter; the last one
     * adds a deleteCounted flag.
     */
    public abstract int delete(ClassMappingService cms, Connection connection, String tableName, Collection targetTable, List deleteFlds, 
            UserFilter where, int userTimeout)
        throws SQLException;

    public abstract int delete(ClassMappingService cms, Connection connection, String tableName, Collection targetTable, List deleteFlds, 
            UserFilter where, int userTimeout, boolean deleteCounted)
        throws SQLException;

    /**
     * Here the timeout arrives as a String, unlike the int timeouts taken by update and delete.
     */
    public abstract SelectResult select(ClassMappingService cms, Connection connection, Collection relation, Collection resultFields, Collection groupByFields, 
            UserFilter where, SQLOrderSegment segments[], String useTimeout, 
            int attr, QueryAttributes queryattrs)
        throws SQLException;
}
