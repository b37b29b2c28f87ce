package com.norsanor.cache;

import javax.transaction.xa.Xid;

/**
 * Hands out caches bound to the current thread, caches bound to a transaction Xid, and one cache
 * shared between threads. TYPE_ALL, TYPE_THREAD and TYPE_XID (0, 1, 2) are the only values
 * documented for getAllCaches.
 */
public interface CacheManager {

  /**
   * Flag for 'getAllCaches'
   */
  public static final int TYPE_ALL = 0;

  /**
   * Flag for 'getAllCaches'
   */
  public static final int TYPE_THREAD = 1;

  /**
   * Flag for 'getAllCaches'
   */
  public static final int TYPE_XID = 2;

  /**
   * @return the Cache associated with the current Thread
   */
  public Cache getCache();

  /**
   * @param theXid the Xid associated with the desired transaction
   * @return the Cache associated with the desired transaction
   */
  public Cache getCache(Xid theXid);

  /**
   * @param theType the Type of the caches:
   *                TYPE_ALL - all caches
   *                TYPE_THREAD - all caches associated with the current Thread
   *                TYPE_XID - all caches associated with an Xid
   * @return the caches.
   */
  public Cache[] getAllCaches(int theType);

  /**
   * Removes the Cache associated with this Thread
   */
  public void removeCache();

  /**
   * @param theXid the Xid associated with the Cache to remove
   */
  public void removeCache(Xid theXid);

  /**
   * @return the Cache that is shared between several Threads
   */
  public Cache getSharedCache();
}
