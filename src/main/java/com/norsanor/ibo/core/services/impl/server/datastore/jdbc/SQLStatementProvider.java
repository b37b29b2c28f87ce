package com.norsanor.ibo.core.services.impl.server.datastore.jdbc;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.datastore.jdbc.FieldSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.SQLOrderSegment;
import com.norsanor.ibo.core.services.datastore.jdbc.StatementProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.UserFilter;
import com.norsanor.ibo.core.services.datastore.jdbc.query.QueryAttributes;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql.SQLDeleteStatement;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql.SQLFromSegment;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql.SQLInsertStatement;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql.SQLSelectStatement;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql.SQLUpdateStatement;
import com.norsanor.ibo.jdbc.database.DatabaseInfo;
import com.norsanor.ibo.jdbc.database.ResultSetInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.jdo.JDOException;

/**
 * The SQLStatementProvider class builds SELECT, INSERT, UPDATE and DELETE
 * statements from field and filter segments and executes them, either
 * directly or through the batch executor.
 */
public class SQLStatementProvider implements StatementProvider
{
   protected ResourceManager rm;
   protected ConfigurationService cs;
   protected MappingService ms;
   
   private JDBCServiceProvider provider;
   
   /**
    * Initialialize the statement provider.
    */
   public void init(NamingService ns, JDBCServiceProvider provider)
   {
      // Until init has run, rm, cs, ms and provider are null, so every other method depends on it.
      rm = (ResourceManager)ns.getService("MANAGER_RESOURCE");
      cs = (ConfigurationService)ns.getService("MANAGER_CONFIG");
      ms = (MappingService)ns.getService("MANAGER_MAPPING");
      this.provider = provider;
   }
   
   /**
    * Commit the Provider. Currently this is only used to execute
    * batches which have been scheduled into the internal batch queue.
    * 
    * @throws SQLException
    */
   public void commit() throws SQLException
   {
      try
      {
         provider.getBatchExecutor().flush();
      }
      finally
      {
         // Closed in finally so the batch executor is released even when the flush throws; the
         // flush exception still propagates.
         provider.getBatchExecutor().close();
      }
   }
   
   /**
    * Check if the given SQL type is one which is a large field type
    * such as CLOB or BLOB.
    * 
    * @param sqlType the SQL type to be checked
    * @return true or false if it is a large field type (CLOB or BLOB)
    */
   private boolean isLobType(int sqlType)
   {
      // The long variable types count as large fields as well, not only BLOB and CLOB.
      return (sqlType == Types.BLOB || sqlType == Types.CLOB ||
              sqlType == Types.LONGVARBINARY || sqlType == Types.LONGVARCHAR);
   }
   
   /**
    * Create the String representation of the SQL statement that
    * may be displayed within a log or error message.
    * 
    * @param prefix optional text put in front of the statement
    * @param sqlString the SQL statement with '?' placeholders
    * @param stmtValues the field segments holding the placeholder values
    */
   protected String createSqlLog(String prefix, String sqlString, Collection stmtValues)
   {
      // The text is only for log and error messages; values are not escaped and the result is not
      // executed.
      StringBuffer logSQL = new StringBuffer();
      
      if (prefix != null)
      {
         logSQL.append(prefix)
               .append(" ");
      }
      
      // Each text piece between '?' marks is followed by the next value, in order. Example: "a=?
      // and b=?" with values 5 and "x" gives "a=5 and b='x';". When values run out, later pieces
      // are appended without a value.
      StringTokenizer st = new StringTokenizer(sqlString, "?");
      Iterator dbIt;
      if (stmtValues != null)
      {
         dbIt = stmtValues.iterator();
      }
      else
      {
         // Null values still log the SQL text with nothing filled in.
         dbIt = Collections.EMPTY_LIST.iterator();
      }
      
      while (st.hasMoreTokens())
      {
         String nextToken = st.nextToken();
         logSQL.append(nextToken);
         
         if (dbIt.hasNext())
         {
            FieldSegment dbFs = (FieldSegment)dbIt.next();
            Object value = dbFs.getValue();

            // Numbers and null are written bare; every other value is quoted.
            if (value != null && 
                  !Number.class.isAssignableFrom(value.getClass()))
            {
               logSQL.append("'")
                     .append(value)
                     .append("'");
            }
            else
            {
               logSQL.append(value);
            }
         }
      }

      logSQL.append(";");
      
      return logSQL.toString();
   }
    
   /**
    * Create a select statement and select all objects which belong matches the given filter
    * criterion.
    * 
    * @see StatementProvider#select(ClassMappingService, Connection, Collection, Collection, Collection, UserFilter, SQLOrderSegment[], String, int, QueryAttributes)
    * @param cms the class mapping service of the implementing class
    * @param con the connection to be used to execute the query
    * @param fieldSegments collection of field segments of the result fields
    * @param tables the list of tables to be used within the select statement
    * @param filterSegments the filter segment elements of the user defined filter
    * @param userFilter the user defined user filter which may also include filter elements used to perform a find for an aggregation
    * @param orderSegments the order segements that are used to order the result of the query
    * @param pessimisticLock the lockmode used
    * @param rsScrollType specifies the result set scroll type of the result set
    * @param queryAttributes the query attributes to be used to create the query
    * @returns SelectResult
    * @throws SQLException
    */
   public SelectResult select(ClassMappingService cms, Connection con, Collection fieldSegments, Collection tables, 
                              Collection filterSegments, UserFilter userFilter, SQLOrderSegment[] orderSegments,
                              String pessimisticLock, int rsScrollType, QueryAttributes queryAttributes)
      throws SQLException
   {
      if (D.publicLogIBO_QUERY_JDBC)
      {
         D.info("IBO.QUERY.JDBC", "SQLStatementProvider: select");
         D.info("IBO.QUERY.JDBC", "   fields="+fieldSegments);
         D.info("IBO.QUERY.JDBC", "   filters="+filterSegments);
      }
      
      // The database info is looked up per data source of the class mapping.
      DatabaseInfo dInfo = rm.lookupDatabaseInfo(cms.getDataSourceName());        
      List stmtValues = new ArrayList();
      // Fills stmtValues in placeholder order, and internalSelect binds and logs them in that
      // order.
      String statement = buildSelectStatement(cms, fieldSegments, tables, filterSegments, userFilter, orderSegments,
                                              pessimisticLock, queryAttributes, dInfo, stmtValues);
      return internalSelect(cms, con, rsScrollType, statement, stmtValues, queryAttributes);
   }
   
   /**
    * Build the Select statement based on the give fieldSegment and filterSegment entries.
    * 
    * @param cms the class mapping service of the implementing class
    * @param fieldSegments collection of field segments of the result fields
    * @param tables the list of tables to be used within the select statement
    * @param filterSegments the filter segment elements of the user defined filter
    * @param userFilter the user defined user filter which may also include filter elements used to perform a find for an aggregation
    * @param orderSegments the order segements that are used to order the result of the query
    * @param pessimisticLock the lockmode used
    * @param queryAttributes the query attributes to be used to create the query
    * @param dInfo the database info of the data source
    * @param stmtValues the set to receive the statement values
    * @returns the select statement
    * @throws JDOException
    */
   protected String buildSelectStatement(ClassMappingService cms, Collection fieldSegments, Collection tables, Collection filterSegments, UserFilter userFilter,
                                         SQLOrderSegment[] orderSegments, String pessimisticLock, QueryAttributes queryAttributes,
                                         DatabaseInfo dInfo, List stmtValues)
      throws JDOException
   {
      SQLSelectStatement stmt = new SQLSelectStatement(cms, fieldSegments, tables, filterSegments, userFilter, orderSegments, pessimisticLock, queryAttributes, dInfo, ms, cs);
      StringBuffer sb = new StringBuffer();
      sb.append(stmt.toSQL());
      // The parameter values are appended to the caller's list; earlier entries are kept.
      stmtValues.addAll(stmt.getParameterValues());
      return sb.toString();
   }

   /**
    * @see StatementProvider#update(ClassMappingService, Connection, String, Collection, List)
    */
   public void update(ClassMappingService cms, Connection con, String target, Collection fields, List whereSegments)
      throws SQLException
   {
      // No user filter, and exactly one row is expected to change.
      update(cms, con, target, fields, whereSegments, null, 1);
   }

   /**
    * @see StatementProvider#update(ClassMappingService, Connection, String, Collection, List, UserFilter, int)
    */
   public void update(ClassMappingService cms, Connection con, String target, Collection fields, List whereSegments, UserFilter userFilter, int updateCount)
      throws SQLException
   {
      if (D.publicLogIBO_QUERY_JDBC)
      {
         D.info("IBO.QUERY.JDBC", "SQLStatementProvider: update");
         D.info("IBO.QUERY.JDBC", "   target="+target);
         D.info("IBO.QUERY.JDBC", "   fields="+fields);
         D.info("IBO.QUERY.JDBC", "   whereSegments="+(whereSegments != null ? whereSegments : new ArrayList()));
      }
      
      SQLUpdateStatement update = new SQLUpdateStatement(target, fields, whereSegments, userFilter, cs, cms);
      // The filter string and filter values go to the executor apart from the update values.
      internalExecute(cms, con, update.toSQL(), target, update.getValues(), update.getFilterString(), update.getFilterValues(), updateCount, update.isBatchAllowed(), update.isUseBatch());
   }
   
   /**
    * @see StatementProvider#insert(ClassMappingService, Connection, String, Collection, List)
    */
   public void insert(ClassMappingService cms, Connection con, String target, Collection fields, List whereSegments)
      throws SQLException
   {
      if (D.publicLogIBO_QUERY_JDBC)
      {
         D.info("IBO.QUERY.JDBC", "SQLStatementProvider: insert");
         D.info("IBO.QUERY.JDBC", "   target="+target);
         D.info("IBO.QUERY.JDBC", "   fields="+fields);
         D.info("IBO.QUERY.JDBC", "   whereSegments="+whereSegments);
      }
      
      SQLInsertStatement insert = new SQLInsertStatement(target, fields, cs, cms);
      // An insert always expects one affected row and takes its class mapping from the statement.
      internalExecute(insert.getCMS(), con, insert.toSQL(), insert.getTarget(), insert.getValues(), null, null, 1, insert.isBatchAllowed(), insert.isUseBatch());
   }
   
   /**
    * Execute the given object synchronization statement which must be of type INSERT/UPDATE/DELETE.
    * 
    * @param cms the class metadata
    * @param con the connection used
    * @param sqlString the sql statement
    * @param target the target table name of the statement
    * @param stmtValues the statment values in order of the statement
    * @param filterString the sql string of the filter
    * @param filterValues the list of values to be used within the filter string
    * @param rowsToBeAffected how many rows should be affected by the statement
    * @param batchAllowed true or false
    * @param _useBatch true or false
    * @return the number of affected rows
    * @throws SQLException
    */
   private int internalExecute(ClassMappingService cms, Connection con, String sqlString, String target, Collection stmtValues, String filterString, List filterValues, int rowsToBeAffected, boolean batchAllowed, boolean _useBatch)
      throws SQLException
   {
      // batch type bit 1: locked objects may be batched
      boolean useBatch = (batchAllowed && cs.getStatementBatchSize() > 0 &&
         (cms.getLockMapping() == null || (cs.getStatementBatchTypes() & ConfigurationService.BATCH_OPTIMISTIC_LOCK_FIELDS) != 0));
      
      // With batching, the statement is only queued here, so the log marks it; it runs at a later
      // flush or commit.
      if (D.publicLogIBO_SQL)
      {
         String prefix = null;
         if (useBatch)
         {
            prefix = "[adding to batch]";
         }
         D.info("IBO.SQL", createSqlLog(prefix, sqlString, stmtValues));
      }

      DatabaseInfo dInfo = rm.lookupDatabaseInfo(cms.getDataSourceName());
      ResultSetInfo rsInfo = dInfo.getResultSetInfo();
      
      try
      {
         // Batching needs batchAllowed, a batch size above zero, and either no lock mapping or bit
         // 1 of the batch types.
         if (!useBatch)
         {
            /* if we do not use a batch for an update statement,
             * this means, that we are on the verge leaving this
             * operation (e.g. there will be no additional batch operation)
             * flush all previous batches to maintain serialization in
             * the same order as before.
             */
            provider.getBatchExecutor().flush();
         }
         // getExecutor(useBatch) picks the batching executor or the direct one.
         return provider.getExecutor(useBatch).executeUpdateStatement(sqlString, target, stmtValues, filterString, filterValues, rowsToBeAffected, con, rsInfo);
      }
      catch (SQLException sqle)
      {
         // The SQLException is wrapped into a runtime exception carrying the logged SQL, so
         // callers get no checked SQLException from here.
         throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3002]", sqle, createSqlLog(null, sqlString, stmtValues));
      }
   }

    /**
     * @see StatementProvider#delete(ClassMappingService, Connection, String, Collection, List, UserFilter, int)
     */
    public int delete(ClassMappingService cms, Connection con, String target, Collection fields, List whereSegments, UserFilter userFilter, int updateCount)
        throws SQLException
    {
        // Batching stays allowed for an empty field list; fields must not be null.
        boolean batchAllowed = true;
        for (Iterator it = fields.iterator();it.hasNext();)
        {
            FieldSegment fs = (FieldSegment)it.next();
            // batch type bit 2: large object fields may be batched
            if (!((cs.getStatementBatchTypes() & ConfigurationService.BATCH_LOB_FIELDS) != 0))
            {
                if (isLobType(fs.getSQLType()))
                {
                    batchAllowed = false;
                }
            }
        }
        // The fields are used here only to decide whether batching is allowed.
        return delete(cms, con, target, fields, whereSegments, userFilter, updateCount, batchAllowed);
    }
   
    /**
     * @see StatementProvider#delete(ClassMappingService, Connection, String, Collection, List, UserFilter, int, boolean)
     */
   public int delete(ClassMappingService cms, Connection con, String target, Collection fields, List whereSegments, UserFilter userFilter, int updateCount, boolean batchAllowed)
      throws SQLException
   {
      if (D.debugIBO_QUERY_JDBC)
      {
         D.debug("IBO.QUERY.JDBC", "SQLStatementProvider: delete");
         D.debug("IBO.QUERY.JDBC", "   target="+target);
         D.debug("IBO.QUERY.JDBC", "   fields="+fields);
         D.debug("IBO.QUERY.JDBC", "   whereSegments="+(whereSegments != null ? whereSegments : new ArrayList()));
      }
      
      SQLDeleteStatement delete = new SQLDeleteStatement(target, whereSegments, userFilter, cs, cms, batchAllowed, updateCount);
      // Returns the affected row count reported by the executor.
      return internalExecute(delete.getCMS(), con, delete.toSQL(), delete.getTarget(), delete.getValues(), null, null, delete.getUpdateCount(), delete.isBatchAllowed(), delete.isUseBatch());
   }

   /**
    * @see StatementProvider#delete(ClassMappingService, Connection, String, Collection, List, int)
    */
   public void delete(ClassMappingService cms, Connection con, String target, Collection fields, List whereSegments, int updateCount)
      throws SQLException
   {
      // No user filter; the affected row count is dropped.
      delete(cms, con, target, fields, whereSegments, null, updateCount);
   }

   /**
    * Simple Inner Class which wraps the result as well as the statement. This is required
    * because we want to return a reference to the statement too so that it can be
    * closed when the ResultSet is no longer used.
    */
   private final class SelectResultImpl implements SelectResult
   {
      /**
       * The result set and its statement are owned by this object and are released by close.
       */
      private ResultSet rs;
      private Statement stmt;
      
      /**
       * Create a new instance of the SelectResultImpl.
       * 
       * @param rs the result set of the query
       * @param stmt the active statement the result is based on
       */
      public SelectResultImpl(ResultSet rs, Statement stmt)
      {
         this.rs = rs;
         this.stmt = stmt;
      }
      
      /**
       * @see SelectResult#getResultSet()
       */
      public ResultSet getResultSet()
         throws SQLException
      {
         return rs;
      }
      
      /**
       * @see SelectResult#getStatement()
       */
      public Statement getStatement()
         throws SQLException
      {
         return stmt;
      }
      
      /**
       * @see SelectResult#getResultSetTranslation()
       */
      public Map getResultSetTranslation()
      {
         // This implementation never supplies a translation map.
         return null;
      }
      
      /**
       * @see SelectResult#close()
       */
      public void close()
         throws SQLException
      {
         // The result set is closed before its statement. Each reference is cleared after closing,
         // so a second close does nothing. If closing the result set throws, the statement stays
         // open and the exception propagates.
         try
         {
            if (rs != null)
            {
               rs.close();
            }
            rs = null;
         }
         catch (SQLException e)
         {
            throw e;
         }
         
         try
         {
            if (stmt != null)
            {
               stmt.close();
            }
            stmt = null;
         }
         catch (SQLException e)
         {
            throw e;
         }
      }
      
   }
   
   /**
    * Internal Method to execute a SELECT statement. The SELECT statement
    * is given, the result set is returned.
    * 
    * @param cms the class mapping service used
    * @param con the connection used
    * @param rsScrollType the type of the result set
    * @param sqlString the SQL statement to execute
    * @param stmtValues the values used within the SQL statement
    * @returns the result of the query
    * @throws SQLException
    */
   private SelectResult internalSelect(ClassMappingService cms, Connection con, int rsScrollType, String sqlString, Collection stmtValues, QueryAttributes queryAttributes)
      throws SQLException
   {
      if (D.publicLogIBO_SQL)
      {
         D.info("IBO.SQL", createSqlLog("JDOQLQuery:", sqlString, stmtValues));
      }
      
      ResultSet result = null;
      
      try
      {
         DatabaseInfo dInfo = rm.lookupDatabaseInfo(cms.getDataSourceName());
         ResultSetInfo rsInfo = dInfo.getResultSetInfo();
         // Selects always use the direct executor and never the batch.
         result = provider.getDirectExecutor().executeSelectStatement(sqlString, stmtValues, con, rsInfo, rsScrollType, queryAttributes);
      }
      catch (SQLException sqle)
      {
         throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC", "[IBO#3002]", sqle, createSqlLog(null, sqlString, stmtValues));
      }

      // The statement is taken from the result set so that the caller can close both through
      // SelectResult.
      return new SelectResultImpl(result, result.getStatement());
   }
   
   /**
    * Method which creates a left outer join for all the local tables and combines it with
    * all additional join elements.
    * 
    * @param localTables the tables to be joined
    * @param join the additional join elements
    * @param prefix the text put in front of the join
    * @param suffix the text appended to the join
    * @param stmtValues the list to receive the parameter values
    * @return the SQL of the from segment
    */
   public static String createLeftOuterJoinStatement(List localTables, List join, String prefix, String suffix, List stmtValues)
   {
      // The join's parameter values are appended to the caller's list in the order they occur in
      // the SQL.
      SQLFromSegment fromSegment = new SQLFromSegment(localTables, join, prefix, suffix);
      StringBuffer workBuffer = new StringBuffer();
      workBuffer.append(fromSegment.toSQL());
      stmtValues.addAll(fromSegment.getParameterValues());
      return workBuffer.toString();
   }
}
