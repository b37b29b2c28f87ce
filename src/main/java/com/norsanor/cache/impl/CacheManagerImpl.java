/*
 * Hands out cache instances: one per calling thread, one per transaction id, and a single shared
 * cache created on first request. Every construction path ends in internalInit, which creates the
 * two lookup tables, so no cache can be requested before a constructor finishes. New per-thread
 * and per-transaction caches are instances of the local configuration's implementation class,
 * initialised with this manager, the configuration and the current properties. The shared cache is
 * built the same way from the shared configuration's class. Entries are released only through the
 * removeCache methods.
 */
package com.norsanor.cache.impl;

import com.norsanor.cache.Cache;
import com.norsanor.cache.CacheManager;
import com.norsanor.cache.D;
import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.cache.impl._sx.SAXConfigurationReader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.transaction.xa.Xid;

/** Implementation of the CacheManager. The implementation takes care
 *  for the caches and the transactional association.
 */
public class CacheManagerImpl implements CacheManager
{
  public CacheManagerImpl(CacheConfiguration conf)
  {
    m_config = conf;
    internalInit();
  }
  
  public CacheManagerImpl()
  {
    // no config => take default config from xml file
    try
    {
      SAXConfigurationReader confLoader = new SAXConfigurationReader();
      // Passes null to the reader. Any exception while reading falls back to a default
      // CacheConfigurationImpl, so this constructor does not fail because of the configuration
      // source.
      m_config = confLoader.readConfiguration(null);
    }
    catch (Exception e) // fall back to the default configuration
    { 
      e.printStackTrace();
      System.out.println("File not loaded");
      m_config = new CacheConfigurationImpl();
    }
    internalInit();
  }
  
  private void internalInit()
  {
    if (m_config.isLogging())
    {
      D.info(D.CACHE, "Logger for Module Cache started.");
      m_config.logConfiguration();
    }

    m_thread2cache = new Hashtable();
    m_xid2cache = new Hashtable();
  }
  
  /** init put additonal properties */
  public void init(Properties p)
  {
    // Replaces the properties handed to caches created from now on. Caches already created keep
    // the Properties object they were given, which is the initial empty one if init was never
    // called.
    m_cacheProps = p;
  }
  
  public Cache getCache()
  {
    // Keyed by the Thread object, so each thread gets its own cache on its first call. It keeps
    // getting the same cache until it calls removeCache().
    Cache result = (Cache)m_thread2cache.get(Thread.currentThread());
    
    if (result == null)
    {
      result = newCache();
      m_thread2cache.put(Thread.currentThread(), result);
    }

    return result;
  }
  
  /** Used to get an array of managed caches.
   *  0 = all caches, 1 = thread caches, 2 = transaction caches.
   */
  public Cache[] getAllCaches(int type)
  {
    Cache[] caches;
    
    switch (type)
    {
      // Each branch copies the current values into a new array, so later additions or removals do
      // not change the result. TYPE_ALL lists thread caches before transaction caches.
      case TYPE_ALL:
        List al = new ArrayList();
        al.addAll(m_thread2cache.values());
        al.addAll(m_xid2cache.values());
        caches = (Cache[]) al.toArray(new Cache[0]);
        break;
      case TYPE_THREAD:
        caches = (Cache[]) m_thread2cache.values().toArray(new Cache[0]);
        break;
      case TYPE_XID:
        caches = (Cache[]) m_xid2cache.values().toArray(new Cache[0]);
        break;
      default:
        throw new IllegalArgumentException("Type not known.");
    }
    
    return caches;
  }
  
  /**
   * Synchronized so that, among callers of this method, the lookup and the put happen as one step,
   * giving one cache per transaction id.
   */
  public synchronized Cache getCache(Xid xid)
  {
    Cache result = (Cache)m_xid2cache.get(xid);

    if (result == null)	
    {
      result = newCache();

      m_xid2cache.put(xid, result);
    }
		
    return result;
  }
  
  private Cache newCache()
  {
    Cache result = null;
    
    // try to open the local cache implementation
    try
    {
      // Any failure to instantiate or initialise prints the stack trace and then surfaces as a
      // RuntimeException with the message "open".
      result = (Cache)m_config.getLocalCacheConfiguration().getImplClass().newInstance();
      result.init(this, m_config, m_cacheProps);
    }
    catch (Exception e)
    { 
      e.printStackTrace();
      System.err.println("Shared cache not avaliable");
      throw new RuntimeException("open");
    }
    
    return result;
  }
  
  public void removeCache()
  {
    m_thread2cache.remove(Thread.currentThread());
  }

  public void removeCache(Xid xid)
  {
    m_xid2cache.remove(xid);
  }
  
  public synchronized Cache getSharedCache()
  {
    // When the shared configuration is disabled, no cache is created and the current field is
    // returned. That field is null unless a shared cache was created earlier.
    if (m_config.getSharedCacheConfiguration().isEnabled())
    {
      if (m_sharedCache == null)
        try
        {
          m_sharedCache = (Cache)m_config.getSharedCacheConfiguration().getImplClass().newInstance();
          m_sharedCache.init(this, m_config, m_cacheProps);
        }
        catch (Exception e)
        {
          // Left null on failure, so the next call tries to create the shared cache again.
          m_sharedCache = null;
          System.err.println("WARNING: Shared cache not avaliable");
        }
    }

    return m_sharedCache;
  }

  private CacheConfiguration m_config;
  private Cache m_sharedCache;
  private Map m_thread2cache;
  private Map m_xid2cache;
  private Properties m_cacheProps = new Properties();
}
