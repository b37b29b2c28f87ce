/*
 * Runs each statement at once, without pooling, so flush and close have nothing to do. Selects
 * pick the requested or default scroll type and bind values from index 1. They set a fetch size if
 * one was given and return the result set with its statement still open. Updates prepare, bind and
 * execute, then check the row count against the expected count and close the statement. The real
 * affected count is returned.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.query.QueryAttributes;
import com.norsanor.ibo.jdbc.database.ResultSetInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DirectExecutor
  extends AbstractSQLExecutor
{
  /**
   * Must be called before any statement runs, since configureStatement reads configurationService.
   */
  public void init ( ConfigurationService cs )
  {
    this.configurationService = cs;
  }


  public void close()
    throws SQLException
  {}


  public void flush()
    throws SQLException
  {}


  public ResultSet executeSelectStatement ( String sqlString,
                                        Collection stmtValues,
                                        Connection con,
                                        ResultSetInfo rsInfo,
                                        int rsScrollType,
                                        QueryAttributes queryAttributes
                                      )
    throws SQLException
  {
    PreparedStatement stmt = null;
    int scrollType = rsScrollType;

    // Integer.MAX_VALUE means no scroll type was asked for; the default from rsInfo is used.
    if ( scrollType == Integer.MAX_VALUE )
    {
      scrollType = rsInfo.getResultSetScrollType();
    }

    if ( scrollType == ResultSet.TYPE_FORWARD_ONLY )
    {
      stmt = prepareStatement( con, sqlString );
    }
    else
    {
      stmt = prepareStatement( con, sqlString, scrollType, ResultSet.CONCUR_READ_ONLY );
    }

    // The caller gets the open statement with the ResultSet; it is closed here only when preparing
    // the query fails.
    try
    {
    int idx = 1;

    if ( stmtValues != null )
    {
      Iterator it = stmtValues.iterator();

      while ( it.hasNext() )
      {
        FieldSegment fs = (FieldSegment) it.next();

        // Binds each value with its table and column name only, without the filter data used for
        // updates.
        rsInfo.setObject(
          stmt,
          idx,
          fs.getValue(),
          fs.getSQLType(),
          fs.getTable(),
          fs.getName()
        );

        idx = idx + 1;
      }
    }

    // setting fetchsize if defined
    int fetchSize = queryAttributes.getFetchSize();

    // Integer.MAX_VALUE means no fetch size was set.
    if ( fetchSize != Integer.MAX_VALUE )
    {
      stmt.setFetchSize( fetchSize );
    }

    return stmt.executeQuery();
    }
    catch ( SQLException e )
    {
      try
      {
        stmt.close();
      }
      catch ( SQLException ignored )
      {
      }
      throw e;
    }
  }


  public int executeUpdateStatement ( String sqlStatement,
                                    String target,
                                    Collection stmtValues,
                                    String filterString,
                                    List filterValues,
                                    int rowsToBeAffected,
                                    Connection con,
                                    ResultSetInfo rsInfo
                                  )
    throws SQLException
  {
    PreparedStatement stmt = null;

    try
    {
      stmt = prepareStatement( con, sqlStatement );

      setUpdateStatementValues(
        stmt,
        target,
        stmtValues,
        filterString,
        filterValues,
        rsInfo
      );

      int result = stmt.executeUpdate();

      // Expecting 1 row but getting 0 throws IBO#2023 before returning; the finally block still
      // closes the statement.
      checkOptimisticLockViolation( rowsToBeAffected, result );

      return result;
    }
    finally
    {
      if ( stmt != null )
      {
        stmt.close();
      }
    }
  }
}
