package com.norsanor.cache;

/**
 * Notified with the key, the value and the time to live in milliseconds of each put and get. Each
 * callback may throw CacheException.
 */
public interface CacheOperationCallback {

  /**
   * Callback for 'put' on a cache
   * 
   * @param key the key of the element
   * @param value the value of the element
   * @param msTTL the 'time to live' of the element 
   * @throws CacheException
   */
  public void put(Object key, Object value, int msTTL) 
  throws CacheException;

  /**
   * Callback for 'get' on a cache
   * 
   * @param key the key of the found element
   * @param value the found value
   * @param msTTL the 'time to live' of the element 
   */
  public void get(Object key, Object value, int msTTL)
  throws CacheException;

}
