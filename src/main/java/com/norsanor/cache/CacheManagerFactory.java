package com.norsanor.cache;

import com.norsanor.cache.impl.CacheManagerImpl;

public class CacheManagerFactory {

  /**
   * Factory Method: Creates a new CacheManager
   *
   * @return the new CacheManager
   */
  public CacheManager newCacheManager() {
    // Every call builds a new CacheManagerImpl. Managers from separate calls share nothing through
    // this factory.
    return new CacheManagerImpl();
  }
}
