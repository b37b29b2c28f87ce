package com.norsanor.cache;

import java.util.Properties;

/**
 * Hooks around the shared cache. The objects returned by prePut and postGet replace the ones
 * passed in.
 */
public interface SharedCacheDataHandler {

  /**
   * Additional actions performed before a put.
   *
   * @param oid the OID of the stored object
   * @param obj the stored object
   * @return the modified object
   */
  public Object prePut(Object oid, Object obj)
  throws CacheException;

  /**
   * Additional actions performed after a get.
   *
   * @param oid the OID of the stored object
   * @param obj the stored object
   * @return the modified object
   */
  public Object postGet(Object oid, Object obj)
  throws CacheException;

  /**
   * Additional sharedCache intialization
   *
   * @param cache the sharedCache
   * @param props the configuration Properties
   */
  public void init(Cache cache, Properties props)
  throws CacheException;

  public boolean isActiveTransaction();
}
