/*
 * Top-level cache configuration: a version string, a logging switch, one local and one shared
 * sub-configuration, and a map of named properties. Both sub-configurations are created with their
 * own defaults when the object is built, so a fresh instance is usable without reading any file.
 * CacheManagerImpl falls back to exactly such an instance when loading fails. logConfiguration
 * reports which cache classes the two sub-configurations name.
 */
package com.norsanor.cache.impl;

import com.norsanor.cache.D;
import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.cache.conf.ConfProperty;
import com.norsanor.cache.conf.LocalCacheConfiguration;
import com.norsanor.cache.conf.SharedCacheConfiguration;

import java.util.HashMap;
import java.util.Map;

/** Configuration implementation Object. */
public class CacheConfigurationImpl implements CacheConfiguration 
{
  public CacheConfigurationImpl() {}
  
  /** Output the contents of this configuration object. */
  public void logConfiguration()
  {
    // Logs nothing while logging is off, so callers may invoke it unconditionally.
    if (!m_logging) return;
    
    D.info(D.CACHE, "Local Cache Properties");
    // Reads through the current sub-configurations, so both must be non-null and have an
    // implementation class set.
    D.info(D.CACHE, "  Class=" + getLocalCacheConfiguration().getImplClass().getName());
    D.info(D.CACHE, "Shared Cache Properties");
    D.info(D.CACHE, "  Class=" + getSharedCacheConfiguration().getImplClass().getName());
  }
  
  public boolean isLogging()             { return m_logging; }
  public void setLogging(boolean logging) { m_logging = logging; }

  public String getVersion()             { return m_version; }
  public void setVersion(String version) { m_version = version; }  

  public LocalCacheConfiguration getLocalCacheConfiguration() { return m_lcConf; }
  public void setLocalCacheConfiguration(LocalCacheConfiguration cacheConf)
  { m_lcConf = cacheConf; }
  
  public SharedCacheConfiguration getSharedCacheConfiguration() { return m_scConf; }
  public void setSharedCacheConfiguration(SharedCacheConfiguration cacheConf)
  { m_scConf = cacheConf; }

  /**
   * Properties are keyed by name. Adding one with an existing name replaces it, and removal looks
   * up only the name of the given property.
   */
  public void addProperty(ConfProperty    p) { m_confProperties.put(p.getName(), p);}
  public ConfProperty getProperty(String name) { return (ConfProperty) m_confProperties.get(name);}
  public void removeProperty(ConfProperty p) { m_confProperties.remove(p.getName()); }

  public ConfProperty[] getProperties()
  {
    // Returns a new array of the current values in the map's iteration order, which is not
    // insertion order.
    return (ConfProperty[]) m_confProperties.values().toArray(new ConfProperty[0]);
  }
  
  private Map m_confProperties = new HashMap();
  
  private static final long serialVersionUID = -2001454637226643992L;
  
  private static final String DEFAULT_VERSION = "x.x";
  private static final boolean DEFAULT_LOGGING = false;
  
  private String m_version = DEFAULT_VERSION;
  private boolean m_logging = DEFAULT_LOGGING;
  private LocalCacheConfiguration m_lcConf = new LocalCacheConfigurationImpl();
  private SharedCacheConfiguration m_scConf = new SharedCacheConfigurationImpl();
}
