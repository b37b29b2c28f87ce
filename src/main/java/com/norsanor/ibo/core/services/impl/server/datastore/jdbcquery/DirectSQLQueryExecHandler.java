/*
 * Runs user-written SQL, either as a statement text with optional ordering and user parameters, or
 * as a stored procedure call with registered IN and OUT parameters. execute picks the path: the
 * filter is used when present, the call only when there is no filter, and neither raises
 * [IBO#3011]. Both paths acquire a connection for the base class mapping and apply the inherited
 * statement correction policy to the SQL text. Both close the statement and release the connection
 * in finally, and wrap SQLExceptions as [IBO#3002] with the logged text and other exceptions as
 * [IBO#3003]. The statement path returns a one-element list holding the update count; the call
 * path returns the OUT values.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.jdbc.database.ResultSetInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DirectSQLQueryExecHandler extends AbstractSQLInputQueryExecHandler {

  public DirectSQLQueryExecHandler(JDBCServiceProvider provider) {

    super(provider);
  }

  /**
   * Set on each execute call and read by the private helpers, which take no query argument.
   */
  private DirectSQLQueryImpl query;

  /*
   * (non-Javadoc)
   * @see AbstractQueryExecHandler#execute(java.lang.Object)
   */
  public List execute(Object q) {

    if ((q == null) || !(q instanceof DirectSQLQueryImpl)) {
      throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                    "[IBO#3024]",
                                                    "expected=DirectSQLQueryImpl; provided=" + q);
    }

    query = (DirectSQLQueryImpl) q;
    if (query.getFilter() != null) {
      return executeFilter();
    }
    else if (query.getCall() != null) {
      return executeCall();
    }
    else {
      throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                    "[IBO#3011]",
                                                    null);
    }
  }

  private List executeCall() {

    /* get services. */
    MappingService ms = provider.getMappingService();

    Class baseClass = query.getBaseClass();
    /* fetches the ClassMappingService for the query.baseClass. */
    ClassMappingService cms = ms.getClassMapping(baseClass);

    /* string for debug/exception information. */
    StringBuffer logString = null;

    CallableStatement stmt = null;
    ResourceManager.ConnectionResult con = null;
    try {
      con = provider.acquireConnection(cms);

      // The correction policy is applied before logging, so the debug log shows the exact text
      // passed to prepareCall.
      String callText = super.applyStatementCorrectionPolicy(query.getCall());

      // The log buffer exists only in debug mode; when it stays null, the SQLException wrapper
      // receives no statement text.
      if (D.debugIBO_QUERY_JDBC) {
        /* prepare query string. */
        logString = new StringBuffer(1024);
        logString.append("DirectSQL Query (Function Call): " + callText);
      }

      stmt = con.getConnection().prepareCall(callText);
      /* register out parameter */
      Set param = query.getOutParameters();
      if (param != null) {
        Iterator it = param.iterator();
        while (it.hasNext()) {
          DirectSQLQueryImpl.DirectSQLQueryParameter entry = (DirectSQLQueryImpl.DirectSQLQueryParameter) it.next();
          int pPos = entry.getPosition();
          int pType = entry.getType();
          stmt.registerOutParameter(pPos,
                                    pType);
        }
      }
      /* register in parameter */
      param = query.getInParameters();
      if (param != null) {
        Iterator it = param.iterator();
        while (it.hasNext()) {
          DirectSQLQueryImpl.DirectSQLQueryParameter entry = (DirectSQLQueryImpl.DirectSQLQueryParameter) it.next();
          int pPos = entry.getPosition();
          int pType = entry.getType();
          Object pValue = entry.getValue();
          // A null IN value is bound with setNull and the registered type; through the
          // two-argument registerInParameter, that type is Integer.MAX_VALUE.
          if (pValue != null) {
            stmt.setObject(pPos,
                           pValue);
          }
          else {
            stmt.setNull(pPos,
                         pType);
          }
        }
      }
      if (D.debugIBO_QUERY_JDBC) {
        if (logString != null) {
          D.info("IBO.QUERY.JDBC",
                 logString.toString());
        }
        else {
          D.info("IBO.QUERY.JDBC",
                 "");
        }
      }
      stmt.execute();
      List result = new ArrayList();
      param = query.getOutParameters();
      if (param != null) {
        // The OUT parameters come from a set with no positional order, so they are copied and
        // sorted. For positions registered as 3 then 1, the list holds the value at position 1
        // first, then position 3.
        List sortedParams = new ArrayList(param);
        /* out values are returned in the order of their positions. */
        Collections.sort(sortedParams,
                         new Comparator() {

                           public int compare(Object o1,
                                              Object o2) {

                             int i1 = ((DirectSQLQueryImpl.DirectSQLQueryParameter) o1).getPosition();
                             int i2 = ((DirectSQLQueryImpl.DirectSQLQueryParameter) o2).getPosition();
                             // Ascending by position, returning -1, 0 or 1 by comparison rather
                             // than subtraction, so large positions cannot overflow the result.
                             return (i1 < i2) ? (-1) : ((i1 == i2) ? 0 : 1);
                           }

                           public boolean equals(Object obj) {

                             return obj == this;
                           }

                         });

        Iterator it = sortedParams.iterator();
        while (it.hasNext()) {
          int pPos = ((DirectSQLQueryImpl.DirectSQLQueryParameter) it.next()).getPosition();
          /* get result and fill list */
          result.add(stmt.getObject(pPos));
        }
      }
      // With no OUT parameters registered, this list is empty.
      return result;
    }
    catch (SQLException e) {
      /* set SQL statement */
      throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                    "[IBO#3002]",
                                                    e,
                                                    (logString != null) ? logString.toString()
                                                                                      : null);
    }
    catch (Exception e) {
      throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                    "[IBO#3003]",
                                                    e,
                                                    null);
    }
    finally {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (SQLException ignored) {
        }
      }
      provider.releaseConnection(con);
    }
  }

  private List executeFilter() {

    /* get services. */
    MappingService ms = provider.getMappingService();
    // The resource manager supplies the result set capabilities of the database behind the
    // mapping's data source.
    ResourceManager rm = provider.getResourceManager();

    Class baseClass = query.getBaseClass();
    /* fetches the ClassMappingService for the query.baseClass. */
    ClassMappingService cms = ms.getClassMapping(baseClass);

    /* string for debug/exception information. */
    StringBuffer logString = null;

    PreparedStatement stmt = null;
    ResourceManager.ConnectionResult con = null;
    try {

      con = provider.acquireConnection(cms);

      String filterText = query.getFilter();
      // Ordering is appended first, then user parameters are processed, then the correction policy
      // is applied, so the ORDER BY text also passes through the two later steps.
      filterText = appendOrdering(filterText);
      filterText = createUserParameter(query,
                                       filterText);
      filterText = super.applyStatementCorrectionPolicy(filterText);

      if (D.debugIBO_QUERY_JDBC) {
        /* prepare query string. */
        logString = new StringBuffer(1024);
        logString.append("DirectSQL Query: " + filterText);
      }

      /* choose the result set type of the statement */
      ResultSetInfo rsInfo = rm.lookupDatabaseInfo(cms.getDataSourceName())
                                .getResultSetInfo();
      // A database whose result set type is forward-only always gets a plain prepared statement,
      // whatever the configuration asks for.
      if (rsInfo.getResultSetScrollType() == ResultSet.TYPE_FORWARD_ONLY) {
        stmt = con.getConnection().prepareStatement(filterText);
      }
      else {
        // Otherwise the database's scroll type is the default, replaced by the configured SQL
        // result set type when that is one of the three JDBC constants; any other configured value
        // keeps the database type. The statement is always read-only.
        int rsScrollType = rsInfo.getResultSetScrollType();
        switch (((AbstractQuery) query).getQueryConfiguration()
                                        .getSQLResultSetType()) {
        case ResultSet.TYPE_FORWARD_ONLY:
          rsScrollType = ResultSet.TYPE_FORWARD_ONLY;
          break;
        case ResultSet.TYPE_SCROLL_INSENSITIVE:
          rsScrollType = ResultSet.TYPE_SCROLL_INSENSITIVE;
          break;
        case ResultSet.TYPE_SCROLL_SENSITIVE:
          rsScrollType = ResultSet.TYPE_SCROLL_SENSITIVE;
          break;
        }
        stmt = con.getConnection().prepareStatement(filterText,
                                                    rsScrollType,
                                                    ResultSet.CONCUR_READ_ONLY);
      }
      // Parameters are bound once the statement exists; the log buffer, null outside debug mode,
      // is passed along.
      initFilterParameter(query,
                          logString,
                          stmt);
      if (D.debugIBO_QUERY_JDBC) {
        if (logString != null) {
          D.info("IBO.QUERY.JDBC",
                 logString.toString());
        }
        else {
          D.info("IBO.QUERY.JDBC",
                 "");
        }
      }
      // Only the update count is returned; per JDBC, getUpdateCount gives -1 when the statement
      // produced a result set, and that -1 ends up in the list.
      stmt.execute();
      List result = new ArrayList();
      result.add(new Integer(stmt.getUpdateCount()));
      return result;
    }
    catch (SQLException e) {
      /* set SQL statement */
      throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                    "[IBO#3002]",
                                                    e,
                                                    logString != null ? logString.toString()
                                                                                      : null);
    }
    catch (Exception e) {
      throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                    "[IBO#3003]",
                                                    e,
                                                    null);
    }
    finally {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (Exception ignored) {
        }
      }
      provider.releaseConnection(con);
    }
  }

  public void close() {

  }

  private String appendOrdering(String filterText) {

    // With no order elements, the text is returned unchanged. Otherwise " ORDER BY " is added,
    // then each field name, a space and its SQL order mode, with a bare comma between elements;
    // for fields a and b this gives "text ORDER BY a <mode>,b <mode>".
    QueryOrderElement[] orderElements = query.getOrderElements();
    int length = orderElements.length;
    if (0 != length) {
      StringBuffer orderSB = new StringBuffer(200);
      orderSB.append(filterText);
      for (int i = 0; i < length; i++) {
        if (i == 0) {
          orderSB.append(" ORDER BY ");
        }
        else {
          orderSB.append(',');
        }
        orderSB.append(orderElements[i].getFieldName());
        orderSB.append(' ');
        orderSB.append(orderElements[i].getSQLOrderMode());
      }
      return orderSB.toString();
    }
    else {
      return filterText;
    }
  }

}
