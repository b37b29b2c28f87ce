package com.norsanor.ibo.core.services.datastore.jdbc.query;

import javax.jdo.Query;

/**
 * <code>DeleteObjectQuery</code> class.
 */
public interface DeleteObjectQuery extends Query {

  /**
   * remove the deleted objects from the cache.
   */
  int CACHE_REMOVE_OBJECTS = 1;

  /**
   * remove the class from the cache.
   */
  int CACHE_REMOVE_CLASS = 2;

  /**
   * evict the whole cache.
   */
  int CACHE_EVICT_ALL = 3;

  /**
   * no operation.
   */
  int CACHE_NOP = 4;

  /**
   * Set the persistent cache operation.
   * 
   * @param cacheOperation where the cacheOperation could be one of {@link #CACHE_REMOVE_OBJECTS},
              {@link #CACHE_REMOVE_CLASS}, {@link #CACHE_EVICT_ALL}, {@link #CACHE_NOP}
   */
  void setCacheOperation(final int cacheOperation);

  /**
   * Wraps the JDO query to JDOQLQuery interface.
   * 
   * @return (JDOQLQuery)this
   */
  JDOQLQuery asJDOQLQuery();
}
