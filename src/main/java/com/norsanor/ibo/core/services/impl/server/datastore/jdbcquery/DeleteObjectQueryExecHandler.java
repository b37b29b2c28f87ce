/*
 * Runs a bulk delete query against the database and then updates the object caches to match. The
 * JDOQL filter is compiled to the intermediate IQL form and then to SQL filter segments and a
 * table list. The inherited requirement check is run on these, and the first table becomes the
 * delete target. The delete runs through the class's statement provider on a connection acquired
 * for the base class mapping. When no transaction is active, the method opens and commits its own,
 * which requires nontransactional writes to be enabled. Afterwards the same compiled IQL query
 * picks out the matching cached instances in memory.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionHelper;
import com.norsanor.exception.ExceptionManager;
import com.norsanor.exception.IBOException;
import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.Closeable;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.datastore.jdbc.query.DeleteObjectQuery;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.Query2IQLCompiler;
import com.norsanor.ibo.core.services.impl.server.query.QueryCompilerFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.jdoql_1_0.JDOQLParserFactory;
import com.norsanor.ibo.core.services.impl.server.query.memory.InMemoryQuery;
import com.norsanor.ibo.core.services.impl.server.query.sql_92.IQL2SQLCompiler;
import com.norsanor.ibo.exception.IBOJDOFatalUserException;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.parser.jdoql.v1_0.ASTCompilationUnit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.jdo.JDOException;
import javax.jdo.spi.PersistenceCapable;
import javax.transaction.Transaction;

public class DeleteObjectQueryExecHandler extends AbstractBulkQueryExecHandler {

  /**
   * An ArrayList that also meets the Closeable contract; close has no effect, so closing such a
   * list leaves its contents in place.
   */
  static class DefaultList extends ArrayList implements
                                            Closeable {

    private static final long serialVersionUID = 943634416161554926L;

    private final DeleteObjectQueryExecHandler owner;

    public DefaultList(DeleteObjectQueryExecHandler owner) {
      this.owner = owner;
    }

    public DefaultList(DeleteObjectQueryExecHandler owner,
                       Collection c) {
      super(c);
      this.owner = owner;
    }

    /**
     * @see com.norsanor.ibo.core.Closeable#close()
     */
    public void close() {
    }

  }

  public DeleteObjectQueryExecHandler(JDBCServiceProvider provider) {

    super(provider);
  }

  public void close() {

  }

  /**
   * Holds the query of the most recent execute call; it is assigned before any later step reads
   * it.
   */
  private DeleteObjectQueryImpl query;

  /*
   * (non-Javadoc)
   * @see AbstractQueryExecHandler#execute(java.lang.Object)
   */
  public Integer execute(Object q) {

    // Anything other than a DeleteObjectQueryImpl, including null, is rejected with [IBO#3024]
    // before any service is used.
    if ((q == null) || !(q instanceof DeleteObjectQueryImpl)) {
      throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                    "[IBO#3024]",
                                                    "expected=DeleteObjectQuery; provided=" + q);
    }

    query = (DeleteObjectQueryImpl) q;

    MappingService ms = provider.getMappingService();
    ConfigurationService cs = provider.getConfigurationService();
    CacheService cacheService = provider.getCacheService();

    Class baseClass = query.getBaseClass();
    /* fetches the ClassMappingService for the query.baseClass. */
    ClassMappingService cms = ms.getClassMapping(baseClass);
    /* reset aliasing */
    query.getQueryConfiguration().setAliasing(false);

    /* transforms the query into an IQLQuery. */
    Query2IQLCompiler query2iql = (Query2IQLCompiler) QueryCompilerFactory.getQueryCompiler("jdoql_1_0_simple",
                                                                                                   provider.getNamingService());
    IQLQuery iqlQuery;
    try {
      ASTCompilationUnit astCUnit = null;
      // A null or empty filter is not parsed, so the IQL compiler receives a null syntax tree in
      // that case.
      String jdoqlFilter = query.getFilter();
      if (jdoqlFilter != null && jdoqlFilter.length() > 0) {
        astCUnit = JDOQLParserFactory.parseJDOQL(jdoqlFilter);
      }
      iqlQuery = query2iql.compile(query,
                                              astCUnit);

    }
    catch (JDOException jdoException) {
      /* unpack exception. */
      Throwable t = jdoException.getCause();
      // Parse and compile failures are unwrapped by cause. A fatal user exception with code 26
      // becomes an [IBO#1041] runtime exception, and any other fatal user exception is rethrown on
      // its own. Any other cause lets the original JDOException propagate.
      if (t instanceof IBOJDOFatalUserException) {
        IBOJDOFatalUserException ex = (IBOJDOFatalUserException) t;
        /* convert. */
        if (ExceptionHelper.getExceptionCode(ex) == 26) {
          throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                        "[IBO#1041]",
                                                        ex,
                                                        null);
        }
        throw ex;
      }
      throw jdoException;
    }

    // Passed unchanged as the last argument of the statement provider's delete call; the row count
    // that this method returns comes from that call's return value instead.
    int updateCount = -2;
    /* initializes the iql2sql compiler. */
    IQL2SQLCompiler iql2sql = (IQL2SQLCompiler) QueryCompilerFactory.getQueryCompiler("sql_92",
                                                                                           provider.getNamingService());
    iql2sql.isBulkQuery(true);

    IQL2SQLCompiler.RawSQL rawSQL = (IQL2SQLCompiler.RawSQL) iql2sql.compile(iqlQuery,
                                                                                  query.getQueryConfiguration(),
                                                                                  query.getQueryParameters());
    // The local part of the compiled SQL is the intermediate query that the requirement check
    // inspects and that receives the filter parameters below.
    IntermediateQuery local = (IntermediateQuery) rawSQL.getLocalQuery();
    /*
     * some requirement checks for the iql query generated from the query.
     */
    super.checkExecutionRequirements(local,
                                     ms,
                                     rawSQL.getTables());

    /* => we checked that we have only one table in the domain. */
    String target = (String) rawSQL.getTables().get(0);

    // Parameter values are bound and their conversions checked before any transaction or
    // connection is taken, so parameter errors cost no database work.
    initFilterParameter(local,
                        iqlQuery);
    checkParameterValueConversions(local);

    // A delete collects no fields; this list stays empty and is passed through to the statement
    // provider as is.
    List fields = new ArrayList();
    List whereSegments = rawSQL.getFilterSegments();

    ResourceManager.ConnectionResult con = null;
    Transaction tx = null;
    try {
      TransactionService ts = provider.getTransactionService();
      // Without an active transaction, the delete runs in one opened here, but only if the
      // configuration allows nontransactional writes; otherwise [IBO#2006] is thrown before a
      // connection is acquired.
      boolean inactiveTransaction = !ts.isActiveTransaction();
      if (inactiveTransaction) {
        if (!cs.getNontransactionalWrite()) {
          throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                        "[IBO#2006]",
                                                        null);
        }
        tx = ts.beginTransaction();
      }
      con = provider.acquireConnection(cms);
      // The statement provider receives the target table, the compiled where segments and the user
      // filter; the int it returns is what this method finally returns as an Integer.
      int rows = provider.getStatementProvider(cms).delete(cms,
                                                           con.getConnection(),
                                                           target,
                                                           fields,
                                                           whereSegments,
                                                           rawSQL.getUserFilter(),
                                                           updateCount);
      // Only a transaction begun here is committed here. Clearing tx afterwards keeps the catch
      // block from rolling back a committed transaction. If commit itself throws, tx is still set
      // and a rollback is attempted.
      if (inactiveTransaction) {
        if (tx == null) {
          throw new IBOException("Transaction is inactive.");
        }
        tx.commit();
        tx = null;
      }
      // Cache cleanup runs only after the delete, and after the commit when this method owns the
      // transaction; a caller's outer transaction is still open at this point.
      int cacheOperation = query.getCacheOperation();
      /*
       * remove those affected instances from the cache. execute the query on the "database" in
       * memory.
       */
      InMemoryQuery imq = new InMemoryQuery(InMemoryQuery.DENY_ALL);
      switch (cacheOperation) {
      case DeleteObjectQuery.CACHE_REMOVE_OBJECTS: {
        // Shared and local cache contents are each narrowed to the base class, plus subclasses
        // when the query includes them, and merged into one candidate collection.
        Collection coll = JDOUtilities.filterByBaseClass(cacheService.getAllFromShared(),
                                                         query.getBaseClass(),
                                                         query.isIncludeSubclasses());
        Collection coll2 = JDOUtilities.filterByBaseClass(cacheService.getAll(),
                                                          query.getBaseClass(),
                                                          query.isIncludeSubclasses());
        coll.addAll(coll2);
        Object o = imq.execute(coll,
                               iqlQuery);
        // Only a List result is walked, and each matching instance in it is evicted.
        if (o != null & o instanceof List) {
          for (Iterator iter = ((List) o).iterator(); iter.hasNext();) {
            PersistenceCapable elem = (PersistenceCapable) iter.next();
            cacheService.evict(elem);
          }
        }
        break;
      }
      case DeleteObjectQuery.CACHE_REMOVE_CLASS: {
        Collection coll = JDOUtilities.filterByBaseClass(cacheService.getAllFromShared(),
                                                         query.getBaseClass(),
                                                         query.isIncludeSubclasses());
        Collection coll2 = JDOUtilities.filterByBaseClass(cacheService.getAll(),
                                                          query.getBaseClass(),
                                                          query.isIncludeSubclasses());
        coll.addAll(coll2);
        // Every cached instance of the base class, and of its subclasses when included, is evicted
        // with no filter applied.
        for (Iterator iter = coll.iterator(); iter.hasNext();) {
          PersistenceCapable elem = (PersistenceCapable) iter.next();
          cacheService.evict(elem);
        }
        break;
      }
      // Clears every cache regardless of class; a cache operation that matches none of the three
      // cases leaves the caches untouched.
      case DeleteObjectQuery.CACHE_EVICT_ALL:
        cacheService.clearAllCaches();
        break;
      }
      return new Integer(rows);
    }
    catch (Exception e) {
      // A rollback is attempted only while tx is still set, that is, when this method began a
      // transaction that has not committed. A rollback failure is swallowed so the original
      // exception is the one reported.
      if (tx != null) {
        try {
          tx.rollback();
        }
        catch (Exception rollbackException) {
          // the original failure is reported below
        }
      }
      // Any Exception raised in the try block is wrapped as [IBO#3025] with the original as its
      // cause.
      throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                    "[IBO#3025]",
                                                    e,
                                                    null);
    }
    finally {
      // The connection is released only if it was acquired, whether the delete succeeded or
      // failed.
      if (con != null) {
        provider.releaseConnection(con);
      }
    }
  }
}
