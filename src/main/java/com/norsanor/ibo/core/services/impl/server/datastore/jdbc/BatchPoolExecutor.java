/*
 * Queues updates into JDBC batches keyed by the exact SQL string, each entry holding one statement
 * and the expected row count of every queued row. When the count reaches the configured size, the
 * batch runs, each result is checked, the statement is closed and the entry is dropped. flush runs
 * all pending batches and empties the pool; close only closes statements. Selects are never
 * pooled. When statement preordering is configured, a new SQL string first flushes the existing
 * batches, so statements run in the order they were submitted.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.query.QueryAttributes;
import com.norsanor.ibo.jdbc.database.ResultSetInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Pools prepared update statements per SQL string and executes them as batches;
 * a statement is executed and closed once its batch size is reached.
 */
public class BatchPoolExecutor
  extends AbstractSQLExecutor
{
  /**
   * Maps each distinct SQL string to its PoolEntry, so there is one open statement per SQL text.
   */
  private Map pool = new HashMap();
  private int batchSize;


  /**
   * Must be called before use; the batch size also sets how many expected counts each entry can
   * hold.
   */
  public void init ( ConfigurationService cs )
  {
    this.configurationService = cs;
    this.batchSize = this.configurationService.getStatementBatchSize();
  }


  /**
   * Closes the pooled statements without running their batches, so queued updates are not sent.
   */
  public void close()
    throws SQLException
  {
    Iterator it = this.pool.values().iterator();

    while ( it.hasNext() )
    {
      PoolEntry entry = (PoolEntry) it.next();

      entry.getStatement().close();
    }

    this.pool.clear();
  }


  public void flush()
    throws SQLException
  {
    Collection values = this.pool.values();

    if ( values.size() > 0 )
    {
      Iterator it = ( new ArrayList( values ) ).iterator();

      while ( it.hasNext() )
      {
        PoolEntry entry = (PoolEntry) it.next();

        if ( entry.getBatchCount() > 0 )
        {
          executeBatch( entry );
        }
      }
    }

    this.pool.clear();
  }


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

    // Integer.MAX_VALUE means no scroll type was asked for, so the default from rsInfo is used.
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

    // On success the statement stays open behind the returned ResultSet; on failure it is closed
    // and the exception rethrown.
    try
    {
    int idx = 1;

    if ( stmtValues != null )
    {
      Iterator it = stmtValues.iterator();

      while ( it.hasNext() )
      {
        FieldSegment fs = (FieldSegment) it.next();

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
    PoolEntry entry = null;

    entry = getPoolEntry( con, sqlStatement );
    stmt = entry.getStatement();

    // Binds this row's values, queues it and records its expected count. With a batch size of 3,
    // the third call for the same SQL runs the batch and removes the entry, and the next call
    // prepares a new statement.
    setUpdateStatementValues(
      stmt,
      target,
      stmtValues,
      filterString,
      filterValues,
      rsInfo
    );

    stmt.addBatch();

    if ( entry.addBatch( rowsToBeAffected ) == this.batchSize )
    {
      executeBatch( entry );

      this.pool.remove( entry.getSqlStatement() );
    }

    // The real row count is not known until the batch runs, where the check happens, so
    // Integer.MAX_VALUE is returned.
    return Integer.MAX_VALUE;
  }


  private void executeBatch ( PoolEntry entry )
    throws SQLException
  {
    if ( D.publicLogIBO_SQL )
    {
      D.info( "IBO.SQL", "[executing batch] " + entry.getSqlStatement() );
    }

    PreparedStatement stmt = entry.getStatement();

    try
    {
      int[] expectedResult = entry.getRowsToBeAffected();
      int[] batchResult = stmt.executeBatch();
      // Compares only the results both arrays cover; the expected array has batchSize slots, so a
      // flushed partial batch of 2 in a size-5 array checks 2 results.
      int loops = ( batchResult.length < expectedResult.length ) ? batchResult.length : expectedResult.length;

      // Warns when the driver's result count differs from the number of queued rows.
      if ( D.publicLogIBO_SQL && ( batchResult.length != entry.batchCount ) )
      {
        D.warn(
          "IBO.SQL",
          "[Warning] the JDBC driver reports a different number of executed statements ("
          + batchResult.length + ")"
          + " than expected (" + expectedResult.length + ")"
        );
      }

      for (int i = 0; i < loops; i++)
      {
        checkOptimisticLockViolation( expectedResult[i], batchResult[i] );
      }
    }
    finally
    {
      // The statement is closed even when a count check throws.
      stmt.close();
    }
  }


  private PoolEntry getPoolEntry ( Connection con, String stmtSQL )
    throws SQLException
  {
    PoolEntry entry = (PoolEntry) this.pool.get( stmtSQL );

    if ( entry == null )
    {
      // Runs the other pending batches before starting a new SQL string, keeping execution order.
      if (this.configurationService.isTXStatementPreorder())
      {
        flush();
      }

      PreparedStatement stmt = prepareStatement( con, stmtSQL );

      entry = new PoolEntry( stmtSQL, stmt, this.batchSize );
      this.pool.put( stmtSQL, entry );
    }

    return entry;
  }


  /**
   * Identity is the SQL string: equals compares it and hashCode is cached from it.
   */
  private class PoolEntry
  {
    private String sqlStatement;
    private int hashCode;
    private PreparedStatement statement;
    private int batchCount = 0;
    private int[] rowsToBeAffected;


    public PoolEntry ( String stmtSQL, PreparedStatement stmt, int batchSize )
    {
      this.sqlStatement = stmtSQL;
      this.statement = stmt;
      this.rowsToBeAffected = new int[batchSize];
      this.hashCode = stmtSQL.hashCode();
    }


    /**
     * Stores the expected count in the next slot and returns the new count, which
     * executeUpdateStatement compares with the batch size.
     */
    public int addBatch ( int rowsToBeAffected )
    {
      this.rowsToBeAffected[this.batchCount] = rowsToBeAffected;
      this.batchCount = this.batchCount + 1;

      return this.batchCount;
    }


    public boolean equals ( Object o )
    {
      if ( o == null )
      {
        return false;
      }

      if ( this == o )
      {
        return true;
      }

      if ( getClass() != o.getClass() )
      {
        return false;
      }

      PoolEntry other = (PoolEntry) o;

      return this.sqlStatement.equals( other.sqlStatement );
    }


    public int getBatchCount()
    {
      return this.batchCount;
    }


    public int[] getRowsToBeAffected()
    {
      return this.rowsToBeAffected;
    }


    public String getSqlStatement()
    {
      return this.sqlStatement;
    }


    public PreparedStatement getStatement()
    {
      return this.statement;
    }


    public int hashCode()
    {
      return this.hashCode;
    }


    public void reset()
    {
      this.batchCount = 0;
    }
  }
}
