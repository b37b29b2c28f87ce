package com.norsanor.ibo.core.services.datastore.jdbc.query;

import javax.jdo.Query;

/**
 * Extended JDO Query interface. Common to all the implementors of the JDO Qeuery.
 *
 */
public interface ExtQuery extends Query {
  /**
   * Optimize query for memory utilization.
   */
  int OPT_MEMORY = 0;

  /**
   * Optimize query for execution time (quicker).
   */
  int OPT_TIME = 1;

  /**
   * iterator result set core type.
   */
  int CORE_ITERATOR = 0;

  /**
   * collection result set core type.
   */
  int CORE_COLLECTION = 1;

  /**
   * list iterator result set core type.
   */
  int CORE_LIST_ITERATOR = 2;

  /**
   * list result set core type.
   */
  int CORE_LIST = 3;

  /**
   * Check if the query is closed.
   *
   * @return true if the query is closed.
   */
  boolean isClosed();

  /**
   * By default only a part of the result set is retrieved (see the property prefetch size).
   * <p>
   * Using (before the execution of the query) this option the result set is fetched to an inner
   * cache maintained on the PersistenceManager level.
   * <p>
   * Be carefull when falling this flag on big results, memory will not be released untill the PM is
   * closed or the <code>close()</code> method of this query is called.
   *
   * @param fetchAll use internal PM cache to retrieve all the result set at once.
   */
  void setFetchAll(final boolean fetchAll);

  /**
   * Set the number of the objects to retrieve at once from the DB.
   * <p>
   * Works in both modes i.e., using of the PM cache or not.
   *
   * @param fetchSize number of the objects to fetch at once.
   */
  void setFetchSize(final int fetchSize);

  /**
   * Consult the PersistenceManager cache to return the objects into the result set.
   * <p>
   * If <code>cacheFetchedObjects</code> property is set to true than the newly initialized object(s) are also
   * placed in the internal PM cache.
   *
   * @param useCachedObjects use the PM as cache for the objects in the result set.
   */
  void setUseCachedObjects(final boolean useCachedObjects);

  /**
   * Put the fetched objects into the PM cache.
   *
   * @param cacheFetchedObjects use the PM as cache for the objects in the result set.
   */
  void setCacheFetchedObjects(final boolean cacheFetchedObjects);

  /**
   * Set the order by field name.
   * <p>
   * Used as an order by behind the where clause to accelerate the retrieval of paged result set.
   * <p>
   * Best if a key or indexed field is used.
   *
   * @param partFetchOrderField field name to order the part fetch.
   */
  void setPartFetchOrderField(final String partFetchOrderField);

  /**
   * Forces the include subclasses flag to be constant for this query.
   * If no invocation is needed the parameter
   * <code>com.norsanor.ibo.core.services.datastore.jdbc.QueryExtensions.IncludeSubclasses</code> can be used.
   *
   * @param includeSubclasses true to take into the query all class refferenced objects ignoring hierarchical inheritance level.
   */
  void setIncludeSubclasses(final boolean includeSubclasses);

  /**
   * Set the result set type you would like to use for those queries returning a list result (range of objects).
   * <p>
   * Available values are <code>CORE_COLLECTION</code>, <code>CORE_LIST</code>,
   * <code>CORE_ITERATOR</code>, <code>CORE_LIST_ITERATOR</code>.
   *
   * @param resultSetCoreType the result set type.
   * @see #CORE_COLLECTION
   * @see #CORE_LIST
   * @see #CORE_LIST_ITERATOR
   * @see #CORE_ITERATOR
   */
  void setResultSetCoreType(final int resultSetCoreType);

  /**
   * Set the optimization selection of the rangst values.
   *
   * @param hint the optimization hint.
   * @see #OPT_MEMORY
   * @see #OPT_TIME
   */
  void setOptimizationHint(final int hint);
}
