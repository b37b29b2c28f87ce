/*
 * Shared base for SQL executors. It prepares statements with the configured query timeout and
 * binds update values in order through ResultSetInfo. It also compares the row counts the driver
 * reports with the expected counts to detect concurrent modifications. Subclasses must set
 * configurationService before preparing any statement, because configureStatement reads it.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.jdbc.database.ResultSetInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractSQLExecutor
  implements SQLExecutor
{
  protected ConfigurationService configurationService;

  /**
   * Equals JDBC's Statement.SUCCESS_NO_INFO, the batch result a driver reports when it gives no
   * row count.
   */
  private static final int BATCH_RESULT_SUCCESS_NO_INFO = -2;


  /**
   * A no-info result only logs a warning and skips the check. An expected value of -2 checks
   * nothing, and -1 fails only when no row was affected. Any other value must match exactly:
   * expected 1 with affected 0 throws IBO#2023.
   */
  protected void checkOptimisticLockViolation ( int expected, int affected )
  {
    if ( affected == BATCH_RESULT_SUCCESS_NO_INFO )
    {
      if ( D.publicLogIBO_SQL )
      {
        D.info(
          "IBO.SQL",
          "[Warning] no information about number of affected rows available, "
          + "detection of concurrent modifcations will not work."
        );
      }

      return;
    }

    switch ( expected )
    {
      case BATCH_RESULT_SUCCESS_NO_INFO:
      {
        break;
      }
      case -1: // unknown expectation
      {
        if ( affected == 0 )
        {
          throw ExceptionManager.createRuntimeException(
            "IBO.QUERY.JDBC",
            "[IBO#2023]",
            "expected " + expected + " rows, the database reports " + affected + " rows"
          );
        }
        break;
      }
      default:
      {
        if ( affected != expected )
        {
          throw ExceptionManager.createRuntimeException(
            "IBO.QUERY.JDBC",
            "[IBO#2023]",
            "expected " + expected + " rows, the database reports " + affected + " rows"
          );
        }
      }
    }
  }


  protected void configureStatement ( PreparedStatement stmt )
    throws SQLException
  {
    int datastoreTimeout = this.configurationService.getDatastoreTimeout();

    // Zero or a negative timeout leaves the driver's default in place.
    if ( datastoreTimeout > 0 )
    {
      stmt.setQueryTimeout( datastoreTimeout );
    }
  }


  protected PreparedStatement prepareStatement ( Connection con, String sqlString, int resultSetType, int resultSetConcurrency )
    throws SQLException
  {
    PreparedStatement stmt = con.prepareStatement( sqlString, resultSetType, resultSetConcurrency );

    configureStatement( stmt );

    return stmt;
  }


  protected PreparedStatement prepareStatement ( Connection con, String sqlString )
    throws SQLException
  {
    PreparedStatement stmt = con.prepareStatement( sqlString );

    configureStatement( stmt );

    return stmt;
  }


  /**
   * Binds values from index 1 in iteration order, so stmtValues must follow placeholder order;
   * target and filter data are passed along with each value. A SQLException becomes a runtime
   * exception naming the field, value and SQL type being bound when it occurred.
   */
  protected void setUpdateStatementValues ( PreparedStatement stmt,
                                        String target,
                                        Collection stmtValues,
                                        String filterString,
                                        List filterValues,
                                        ResultSetInfo rsInfo
                                      )
  {
    FieldSegment fs = null;
    int idx = 1;
    Iterator it = stmtValues.iterator();

    try
    {
      while ( it.hasNext() )
      {
        fs = (FieldSegment) it.next();

        rsInfo.setObject(
                stmt,
                idx,
                fs.getValue(),
                fs.getSQLType(),
                target,
                fs.getName(),
                filterString,
                filterValues
              );

        idx++;
      }
    }
    catch ( SQLException e )
    {
      throw ExceptionManager.createRuntimeException(
        "IBO.QUERY.JDBC",
        "[IBO#3002]",
        e,
        "field=" + fs.getName() + "; value=" + fs.getValue() + "; sql-type=" + fs.getSQLType()
      );
    }
  }
}
