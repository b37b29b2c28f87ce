/*
 * Runs SQL over a JDBC connection: selects return an open result set, writes return an
 * affected-row count. In SQLStatementProvider, commit flushes the batch executor and then closes
 * it in a finally block. Any write that is not batched flushes pending batch work first, so
 * statements keep their order.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.datastore.jdbc.query.QueryAttributes;
import com.norsanor.ibo.jdbc.database.ResultSetInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public interface SQLExecutor
{
   public void init(ConfigurationService cs);
   public void close() throws SQLException;
   public void flush() throws SQLException;
   public ResultSet executeSelectStatement(final String sqlString, final Collection stmtValues, final Connection con, final ResultSetInfo rsInfo, final int rsScrollType, final QueryAttributes queryAttributes) throws SQLException;
   /**
    * Insert and delete callers pass null for filterString and filterValues. Only update supplies
    * them.
    */
   public int executeUpdateStatement(final String sqlString, final String target, final Collection stmtValues, final String filterString, final List filterValues, final int rowsToBeAffected, final Connection con, final ResultSetInfo rsInfo) throws SQLException;
}
