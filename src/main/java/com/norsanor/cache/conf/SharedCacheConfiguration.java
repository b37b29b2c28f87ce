package com.norsanor.cache.conf;

/**
 * Lets the shared cache inherit all ClassDescriptors, including the default one, from the local
 * cache.
 */
public interface SharedCacheConfiguration extends BaseCacheConfiguration {

  /**
   * If inherit is <code>true</code> than the SharedCache inherits the configured
   * ClassDescriptors (included Default ClassDescriptor) from the LocalCache.
   *
   * @param inherit - the inheritation flag
   */
  public void setInheritClassDescriptors(boolean inherit);

  /**
   * @return <code>true</code> if the SharedCache inherits the configured
   * ClassDescriptors (included Default ClassDescriptor) from the LocalCache
   */
  public boolean isInheritClassDescriptors();
}
