package com.norsanor.cache.conf;

import java.io.Serializable;

/**
 * Root of the cache configuration. It holds a version string, the local and shared sections, and
 * its own named ConfProperty entries, with getProperty returning null for an unknown name. It does
 * not extend BaseCacheConfiguration, although it declares the same property methods.
 * DEFAULT_CONFIGURATION_FILE names the default configuration file, and isLogging decides whether
 * logConfiguration runs when the cache is created.
 */
public interface CacheConfiguration extends Serializable {

  /**
   * default configuration file
   */
  public static final String DEFAULT_CONFIGURATION_FILE = "/cache-config.xml";

  /**
   * @return <code>true</code> if the configuration should be logged upon the creation of the cache,
   * <code>false</code> otherwise.
   * @see #logConfiguration()
   */
  public boolean isLogging();

  /**
   * @param theLogging <code>true</code> if the configuration should be logged upon the creation of the cache,
   * <code>false</code> otherwise.
   * @see #logConfiguration()
   */
  public void setLogging(boolean theLogging);

  /**
   * Logs the complete configuration.
   */
  public void logConfiguration();

  /**
   * @return the version of the Configuration
   */
  public String getVersion();

  /**
   * @param version the version of the Configuration
   */
  public void setVersion(String version);

  /**
   * @return the LocalCacheConfiguration
   */
  public LocalCacheConfiguration getLocalCacheConfiguration();

  /**
   * @param localCacheConfiguration the LocalCacheConfiguration
   */
  public void setLocalCacheConfiguration(LocalCacheConfiguration localCacheConfiguration);

  /**
   * @return the SharedCacheConfiguration
   */
  public SharedCacheConfiguration getSharedCacheConfiguration();

  /**
   * @param sharedCacheConfiguration the SharedCacheConfiguration
   */
  public void setSharedCacheConfiguration(SharedCacheConfiguration sharedCacheConfiguration);

  /**
   * Adds a property to the Configuration.
   * 
   * @param configurationProperty the Property
   */
  public void addProperty(final ConfProperty configurationProperty);

  /**
   * @param propName the name of the property
   * @return the Property identified by the name, <code>null</code> if the property cannot be found
   */
  public ConfProperty getProperty(final String propName);

  /**
   * Removes the ConfProperty.
   * 
   * @param configurationProperty the property that should be removed
   */
  public void removeProperty(final ConfProperty configurationProperty);

  /**
   * @return an Array of all Properties
   */
  public ConfProperty[] getProperties();
}
