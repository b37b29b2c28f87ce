/*
 * Represents a delete query that checks its own state and passes itself to the datastore service
 * under the "com.norsanor.ibo.query.DELETE_OBJECT" key. It also records which cache cleanup
 * follows the delete. It can be cloned, or turned into a JDOQL query that carries the same class,
 * filter, ordering, parameters and cache-related options.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.client.PersistenceManagerImpl;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.datastore.jdbc.query.DeleteObjectQuery;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDOQLQuery;

public class DeleteObjectQueryImpl extends AbstractQuery implements
                                                         DeleteObjectQuery {

  private final static long serialVersionUID = 7572341140623004598L;

  /**
   * @param config
   */
  public DeleteObjectQueryImpl(QueryConfiguration config) {

    super(config);
  }

  /*
   * (non-Javadoc)
   * @see javax.jdo.Query#execute()
   */
  public Object execute() {

    // The thread synchronization lock is held over validation and the datastore call; unlock sits
    // in finally so an exception from either still releases it.
    try {
      super.getThreadSynchronizationService().lock();
      checkExecuteRequirements();
      return super.getDataStoreService().findByQuery("com.norsanor.ibo.query.DELETE_OBJECT",
                                                                   this);
    }
    finally {
      super.getThreadSynchronizationService().unlock();
    }
  }

  /*
   * (non-Javadoc)
   * @see javax.jdo.Query#clone()
   */
  public Object clone() {
    // The clone receives its own configuration from getClone(). Filter, ordering and declared
    // parameters are copied only when set, then the base class and cache operation are carried
    // over.
    DeleteObjectQueryImpl queryClone = new DeleteObjectQueryImpl(super.getQueryConfiguration().getClone());
    if (getFilter() != null) {
      queryClone.setFilter(getFilter());
    }
    if (getOrdering() != null) {
      queryClone.setOrdering(getOrdering());
    }
    if (getDeclaredParameters() != null) {
      queryClone.declareParameters(getDeclaredParameters());
    }
    queryClone.setClass(getBaseClass());
    queryClone.cacheOperation = cacheOperation;
    return queryClone;
  }

  /**
   * Sets how the cache is cleaned up after the delete has been executed.
   * 
   * @param operation 1 evicts the cached instances matching the query, 2 evicts all cached
   *            instances of the candidate class, 3 clears all caches. Default value is 1.
   */
  public void setCacheOperation(int operation) {
    this.cacheOperation = operation;
  }

  /**
   * Starts at 1; clone copies this value, while asJDOQLQuery does not transfer it.
   */
  private int cacheOperation = 1;

  /**
   * @return the cache operation, see {@link #setCacheOperation(int)}.
   */
  public int getCacheOperation() {

    return this.cacheOperation;
  }

  private void checkExecuteRequirements() {

    // A query without a persistence manager skips the transaction check. With one and no active
    // transaction, execution needs nontransactional reads to be enabled, or [IBO#2005] is thrown.
    PersistenceManagerImpl iboPM = (PersistenceManagerImpl) getPersistenceManager();
    if (iboPM != null) {
      if (!iboPM.currentTransaction().isActive()) {
        if (!iboPM.getConfigurationService().getNontransactionalRead()) {
          throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                        "[IBO#2005]",
                                                        null);
        }
      }
    }

    // After the transaction check, a base class is required ([IBO#3009]) and then the query must
    // have been initialized ([IBO#3021]).
    if (getBaseClass() == null) {
      throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                    "[IBO#3009]",
                                                    null);
    }
    if (!super.isInitialized()) {
      throw ExceptionManager.createRuntimeException("IBO.QUERY.JDBC",
                                                    "[IBO#3021]",
                                                    null);
    }
  }

  public JDOQLQuery asJDOQLQuery() {

    // The JDOQL query gets the configuration returned by getQueryConfiguration rather than a clone
    // as in clone(). It is initialized with the naming service before the settings are copied
    // over.
    JDOQLQueryImpl jdoqlQuery = new JDOQLQueryImpl(getQueryConfiguration());
    jdoqlQuery.init(super.getNamingService());
    jdoqlQuery.setClass(getBaseClass());
    jdoqlQuery.setUseCachedObjects(isUseCachedObjects());
    jdoqlQuery.setCacheFetchedObjects(isCacheFetchedObjects());
    jdoqlQuery.setUseCacheOnly(isUseCacheOnly());
    jdoqlQuery.setFetchAll(isFetchAll());
    jdoqlQuery.setOptimizationHint(getOptimizationHint());
    jdoqlQuery.setResultSetCoreType(getResultSetCoreType());
    jdoqlQuery.setFilter(getFilter());
    jdoqlQuery.setIgnoreCache(getIgnoreCache());
    jdoqlQuery.setOrdering(getOrdering());
    jdoqlQuery.setIncludeSubclasses(isIncludeSubclasses());
    if (getDeclaredParameters() != null) {
      jdoqlQuery.declareParameters(getDeclaredParameters());
    }
    return jdoqlQuery;
  }

}
