/*
 * Keeps named resource pools and hands out pooled resources cached per transaction id, so repeated
 * requests in one transaction get the same object. Pools are stored under the last segment of a
 * resource name, and a new pool's handler class is chosen by the first segment. Requests go
 * through internal_getResource, which picks the transactional or non-transactional table, caches
 * one ResourceResult per name under an xid key, and adds a lease on every hit. JDBC connections
 * are wrapped with this manager passed in, and connectionClosed drops a lease, closing the
 * resource when none remain and it is not enlisted. init must run first: it loads the
 * configuration that lookups read, binds the configured pools and registers an inner XAResource
 * that clears the transactional table.
 */
package com.norsanor.ibo.core.services.impl.server.rm;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.XidImpl;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.TransactionManager;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.impl.generics.ThreadLock;
import com.norsanor.ibo.core.services.impl.generics.tx.TransactionRegistration;
import com.norsanor.ibo.core.services.impl.server.rm.ntx.NTXTS;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ConfigurableResourcePool;
import com.norsanor.ibo.core.services.impl.server.rm.pool.DataStorePoolHandler;
import com.norsanor.ibo.core.services.impl.server.rm.pool.InternalIBOJDBCPoolHandler;
import com.norsanor.ibo.core.services.impl.server.rm.pool.JCAManagedConnectionFactoryPoolHandler;
import com.norsanor.ibo.core.services.impl.server.rm.pool.JDBCDataSourcePoolHandler;
import com.norsanor.ibo.core.services.impl.server.rm.pool.XADataSourcePoolHandler;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;
import com.norsanor.ibo.core.services.rm.FactoryProperties;
import com.norsanor.ibo.core.services.rm.ResourcePool;
import com.norsanor.ibo.jdbc.database.DatabaseInfo;
import com.norsanor.ibo.jdbc.database.DatabaseSupportConfiguration;
import com.norsanor.ibo.jdbc.database.DefaultDatabaseInfo;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Passes itself to every JDBC connection wrapper it creates and receives pool close events through
 * connectionClosed.
 */
public class ResourceManagerImpl implements ResourceManager, PoolOperationListener {

  /**
   * Single cache key shared by all non-exclusive non-transactional requests when the configuration
   * enables shared NTX, so those callers reuse one set of resources.
   */
  private Xid sharedNTX_Xid = new XidImpl();
  private ConfigurationService config;
  /**
   * Stripped resource name to DatabaseInfo, filled by bindDatabaseInfo and read without the lock.
   */
  private HashMap dataBaseInfos = new HashMap();
  /**
   * Two-level cache: xid to a map of stripped resource name to ResourceResult; also used for
   * non-transactional requests when isUseTXasNTXifNeeded is set.
   */
  private Map m_txResources = new HashMap();
  private Map m_ntxResources = new HashMap();
  /**
   * The same lock object is handed to every pool in init(props, m_lock), so pool code and this
   * manager synchronize on one lock.
   */
  private ThreadLock m_lock = new ThreadLock();
  /**
   * When false, acquireThreadLock and releaseThreadLock do nothing; init overwrites it from the
   * configuration.
   */
  private boolean multiThreaded = true;
  /**
   * Used for every NTX request in place of the caller's TransactionService.
   */
  private TransactionService ntxts = new NTXTS();
  private HashMap poolHandlerTypes = new HashMap();
  private HashMap resources = new HashMap();

  /**
   * Closes each cached value that implements CloseableResource and only logs the others. A null
   * map, as returned by remove for an unknown xid, is ignored. The first close failure is rethrown
   * as a runtime exception and ends the loop.
   */
  private void closeResources(Map requestedResources, String name) {
    if (requestedResources != null) {
      Iterator it = requestedResources.values().iterator();
      while (it.hasNext()) {
        Object resource = ((ResourceManager.ResourceResult) it.next()).getResource();
        if (resource != null) {
          if (resource instanceof CloseableResource) {
            if (D.debugIBO_RM) {
              D.debug("IBO.RM", "RessourceManagagerImpl.close: closing " + name + ", resource=" + resource);
            }
            try {
              ((CloseableResource) resource).closeResource();
            }
            catch (Exception e) {
              throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7010]", e, "error while closing " + name + " connection.");
            }
          }
          else {
            if (D.debugIBO_RM) {
              D.debug("IBO.RM", "RessourceManagagerImpl.close: " + name + " resource type not known, closing is not possible for " + resource.getClass().getName());
            }
          }
        }
      }
    }
  }

  /**
   * Returns the text before the first '/', e.g. "xa/orders" gives "xa"; a name without '/' gives
   * null, which bindResource rejects.
   */
  private static String getPrefix(String s) {
    String result = null;
    int index = s.indexOf("/");
    if (index >= 0) {
      result = s.substring(0, index);
    }
    return result;
  }

  // Strips every prefix up to and including the last '/'.
  private static String internal_getDataSourceNameWithoutPrefix(String s) {
    // Example: "jdbc/app/main" recurses to "app/main" and then to "main"; a name without '/' comes
    // back unchanged, so "main" and "ds/main" address the same entry.
    String result = s;
    int index = s.indexOf("/");
    if (index >= 0) {
      result = s.substring(index + 1, s.length());
      result = internal_getDataSourceNameWithoutPrefix(result);
    }
    return result;
  }

  /**
   * Maps each name prefix to its pool handler class.
   */
  public ResourceManagerImpl() {
    // Only the text before the first '/' is matched, so "jca/x" selects the JCA handler;
    // setPoolHandler can add or replace entries later.
    poolHandlerTypes.put("jdbc", InternalIBOJDBCPoolHandler.class);
    poolHandlerTypes.put("ds", JDBCDataSourcePoolHandler.class);
    poolHandlerTypes.put("xa", XADataSourcePoolHandler.class);
    poolHandlerTypes.put("jca", JCAManagedConnectionFactoryPoolHandler.class);
    poolHandlerTypes.put("datastore", DataStorePoolHandler.class);
  }

  /**
   * A false return from m_lock.lock() is turned into a runtime exception, so callers never proceed
   * unlocked in multithreaded mode.
   */
  protected final void acquireThreadLock() {
    if (multiThreaded) {
      boolean __locked = m_lock.lock();
      if (!__locked) {
        throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#1040]", null);
      }
    }
  }

  /**
   * Runs without the lock and needs init to have set config whenever a support class name is
   * given. Rebinding the same stripped name replaces the earlier DatabaseInfo.
   */
  public void bindDatabaseInfo(String resourceNameWithPrefix, DatabaseSupportConfiguration databaseSupportConfiguration) {
    String resourceName = internal_getDataSourceNameWithoutPrefix(resourceNameWithPrefix);
    String dbSupportClassName = databaseSupportConfiguration.getClassName();
    DatabaseInfo dbInfo = null;
    // The named class is instantiated through the system class loader; with no class name a
    // DefaultDatabaseInfo is used, and either one is initialized with the same configuration.
    if (dbSupportClassName != null) {
      ClassLoader cLoader = config.getSystemClassLoader();
      dbInfo = (DatabaseInfo) JDOUtilities.newInstance(cLoader, null, dbSupportClassName);
    }
    else {
      if (D.publicLogIBO) {
        D.warn("IBO.PMFACTORY", this + " DatabaseInfo (DBSupport) not found, using default.");
      }
      dbInfo = new DefaultDatabaseInfo();
    }
    dbInfo.init(databaseSupportConfiguration);
    if (D.debugIBO_RM) {
      D.debug("IBO.RM", this + ".bindDatabaseInfo: resourceName=" + resourceName + " dbInfo=" + dbInfo);
    }
    this.dataBaseInfos.put(resourceName, dbInfo);
  }

  /**
   * Creates or re-initializes the pool for a name under the lock. The key is the stripped name,
   * while the handler is chosen from the first segment, so "jdbc/a/main" is stored as "main" and
   * handled by the "jdbc" class.
   */
  public void bindResource(String resourceNameWithPrefix, FactoryProperties props, IntelliBOPoolConfiguration _config) {
    String resourceName = internal_getDataSourceNameWithoutPrefix(resourceNameWithPrefix);
    acquireThreadLock();
    try {
      // An existing pool wins over the prefix: binding "ds/main" after "jdbc/main" re-initializes
      // the jdbc handler already stored under "main".
      ResourcePool pool = (ResourcePool) resources.get(resourceName);
      if (pool != null) {
        // Pool already known: re-initialize it
        try {
          if (D.debugIBO_RM) {
            D.debug("IBO.RM", this + ".bindResource: pool " + resourceName + " already known");
          }
          pool.init(props, m_lock);
        }
        catch (Exception ex) {
          throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7005]", ex, "Could not initialize resource handler of class " + pool.getClass().getName() + " for resource " + resourceName);
        }
      }
      else {
        // Look up the handler class by prefix
        String prefix = getPrefix(resourceNameWithPrefix);
        if (prefix == null) {
          throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7005]", "Could not unscramble resource type from resource name " + resourceName);
        }
        // The handler class is instantiated reflectively through its no-argument constructor.
        Class c = (Class) poolHandlerTypes.get(prefix);
        if (c == null) {
          throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7005]", "Did not found a resource handler for resource type " + prefix);
        }
        if (D.debugIBO_RM) {
          D.debug("IBO.RM", this + ".bindResource: " + resourceNameWithPrefix + " is managed by handler " + c.getName());
        }
        try {
          pool = (ResourcePool) c.newInstance();
          pool.init(props, m_lock);
          // Stored only after init succeeds, so a failing init leaves no entry for the name.
          resources.put(resourceName, pool);

          if (D.debugIBO_RM) {
            D.debug("IBO.RM", this + ".bindResource: pool " + resourceName + " initialized");
          }
        }
        catch (Exception ex) {
          throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7005]", ex, "Could not initialize resource handler of class " + c.getName() + " for resource " + resourceName);
        }
      }

      if (D.debugIBO_RM) {
        D.debug("IBO.RM", this + ": attempt to bind resource " + resourceNameWithPrefix);
        D.debug("IBO.RM", this + ": resource name: " + resourceName);
        D.debug("IBO.RM", this + ": pool: " + pool);
        if (pool != null) {
          D.debug("IBO.RM", this + ": pool class: " + pool.getClass());
        }
      }

      // Applies to both new and re-initialized pools; if it fails, the pool stays registered and
      // the exception carries the handler class name.
      if (pool instanceof ConfigurableResourcePool) {
        try {
          ((ConfigurableResourcePool) pool).setPoolConfiguration(_config);
        }
        catch (Exception ex) {
          throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7006]", pool.getClass().getName());
        }
      }
    }
    finally {
      releaseThreadLock();
    }
  }

  /**
   * Convenience overload that packs driver, URL and extra properties into FactoryProperties.
   */
  public void bindResource(String resourceNameWithPrefix, String jdbcDriverName, String jdbcUrl, Properties props, IntelliBOPoolConfiguration _config) {
    FactoryProperties factoryProps = new FactoryProperties();
    factoryProps.setJdbcDriverName(jdbcDriverName);
    factoryProps.setJdbcUrl(jdbcUrl);
    factoryProps.setOtherProperties(props);
    bindResource(resourceNameWithPrefix, factoryProps, _config);
  }

  /**
   * Same as above but with user name and password instead of extra properties.
   */
  public void bindResource(String resourceNameWithPrefix, String jdbcDriverName, String jdbcUrl, String userName, String password, IntelliBOPoolConfiguration _config) {
    FactoryProperties props = new FactoryProperties();
    props.setJdbcDriverName(jdbcDriverName);
    props.setJdbcUrl(jdbcUrl);
    props.setUserName(userName);
    props.setPassword(password);
    bindResource(resourceNameWithPrefix, props, _config);
  }

  public void close() {
    ;
  }

  /**
   * Holds the lock while releaseAllResources(xid) acquires it again on the same thread.
   */
  public void close(Xid xid) {
    if (D.debugIBO_RM) {
      D.debug("IBO.RM", this + ": close xid=" + xid);
    }
    acquireThreadLock();
    try {
      releaseAllResources(xid);
    }
    finally {
      releaseThreadLock();
    }
  }

  /**
   * Looks the resource up in the table named by the event's transactional flag, under the event's
   * xid and name; unknown entries are ignored.
   */
  public void connectionClosed(PoolOperationEvent event) {
    if (D.debugIBO_RM) {
      D.debug("IBO.RM", this + ": connectionClosed: hit event");
    }
    acquireThreadLock();
    Xid xid = event.getXid();
    Map cachedResources = null;
    try {
      if (event.isTransactional()) {
        cachedResources = (Map) m_txResources.get(xid);
      }
      else {
        cachedResources = (Map) m_ntxResources.get(xid);
      }
      ResourceManager.ResourceResult resourceResult = cachedResources == null ? null : (ResourceManager.ResourceResult) cachedResources.get(event.getName());
      if (resourceResult != null) {
        Object resource = resourceResult.getResource();
        if (resource instanceof CloseableResource) {
          CloseableResource closeableResource = (CloseableResource) resource;
          int remainingLeases = closeableResource.releaseResource();
          // Zero remaining leases means every caller that got this result has closed it. Example:
          // two getResource calls for "main" under one xid share one object with two leases; the
          // first close leaves 1, the second reaches 0.
          if (remainingLeases == 0) {
            // Enlisted resources stay cached at zero leases and are closed later by
            // releaseAllResources or forget. The finally removes the entry even when closing
            // throws, so a failed close is never retried from this cache.
            if (!resourceResult.isEnlistedInTransaction()) {
              try {
                closeableResource.closeResource();
              }
              catch (Exception e) {
                throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7010]", e, "unexpected exception during connection.close(): ");
              }
              finally {
                cachedResources.remove(event.getName());
              }
            }
          }
        }
      }
    }
    finally {
      releaseThreadLock();
    }
  }

  /**
   * Builds the whole text under the lock, so the prefix table, bound pools and database infos are
   * read as one consistent state; only InternalIBOJDBCPoolHandler pools add their own dump.
   */
  public String dumpString() {
    StringBuffer result = new StringBuffer();
    result.append("Acme intelliBO - core version 3 - resource manager core dump\n");
    result.append("(c) Acme Software Ltd, Example City\n\n");
    acquireThreadLock();
    try {
      result.append("Prefix dump follows...\n");
      Iterator it = poolHandlerTypes.keySet().iterator();
      while (it.hasNext()) {
        Object key = it.next();
        Object value = poolHandlerTypes.get(key);
        result.append("  " + key + " = " + value + "\n");
      }
      result.append("Bound resources dump follows...\n");
      it = resources.keySet().iterator();
      while (it.hasNext()) {
        Object key = it.next();
        Object value = resources.get(key);
        result.append("  " + key + " = " + value + "\n");
        if (value instanceof InternalIBOJDBCPoolHandler) {
          result.append(((InternalIBOJDBCPoolHandler) value).dumpString());
        }
      }

      result.append("Database info dump follows...\n");
      it = this.dataBaseInfos.keySet().iterator();
      while (it.hasNext()) {
        Object key = it.next();
        Object value = this.dataBaseInfos.get(key);
        result.append("  " + key + " = " + value + "\n");
      }
      result.append("----------- End of resource manager core dump.                        ----- \");                                          ----- \n");
    }
    finally {
      releaseThreadLock();
    }
    return result.toString();
  }

  /**
   * Reads the table under the caller's xid, not the shared NTX key, and creates an empty entry for
   * that xid if none exists.
   */
  public ResourceManager.ResourceResult[] getAllNonTransactionalResources(Xid xid) {
    acquireThreadLock();
    try {
      Map _resources = getOrCreateFirstStageNTX(xid);
      return (ResourceManager.ResourceResult[]) _resources.values().toArray(new ResourceManager.ResourceResult[_resources.size()]);
    }
    finally {
      releaseThreadLock();
    }
  }

  /**
   * Like the NTX variant, this creates an empty transactional entry for an unknown xid as a side
   * effect.
   */
  public ResourceManager.ResourceResult[] getAllTransactionalResources(Xid xid) {
    acquireThreadLock();
    try {
      Map _resources = getOrCreateFirstStageTX(xid);
      return (ResourceManager.ResourceResult[]) _resources.values().toArray(new ResourceManager.ResourceResult[_resources.size()]);
    }
    finally {
      releaseThreadLock();
    }
  }

  /**
   * The result is fetched and cached first; a non-Connection resource then fails the type check
   * with a runtime exception.
   */
  public ResourceManager.ConnectionResult getJDBCResource(String resourceNameWithPrefix, boolean enlistInTransaction, TransactionService ts, Xid xid) {
    ResourceManager.ResourceResult result = getResource(resourceNameWithPrefix, enlistInTransaction, ts, xid);
    if (!(result.getResource() instanceof Connection)) {
      throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7005]", "resource not of type java.sql.Connection");
    }
    return new ConnectionResult(result);
  }

  /**
   * Always requests enlistment, so outside a running transaction it fails in internal_getResource
   * because enlistment requires a transactional request.
   */
  public ResourceManager.ConnectionResult getJDBCResource(String resourceNameWithPrefix, TransactionService ts, Xid xid) {
    return getJDBCResource(resourceNameWithPrefix, true, ts, xid);
  }

  public boolean getMultiThreaded() {
    return multiThreaded;
  }

  /**
   * Non-transactional variant; the ts argument is passed on but not used, since getNTXResource
   * substitutes ntxts.
   */
  public ResourceManager.ConnectionResult getNTXJDBCResource(String resourceNameWithPrefix, TransactionService ts, Xid xid) {
    ResourceManager.ResourceResult result = getNTXResource(resourceNameWithPrefix, ts, xid);
    if (!(result.getResource() instanceof Connection)) {
      throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7005]", "resource not of type java.sql.Connection");
    }
    return new ConnectionResult(result);
  }

  /**
   * Exclusive variant: the resource is cached under the caller's xid even when shared NTX is
   * enabled.
   */
  public ResourceManager.ConnectionResult getExclusiveNTXJDBCResource(String resourceNameWithPrefix, TransactionService ts, Xid xid) {
    ResourceManager.ResourceResult result = getExclusiveNTXResource(resourceNameWithPrefix, ts, xid);
    if (!(result.getResource() instanceof Connection)) {
      throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7005]", "resource not of type java.sql.Connection");
    }
    return new ConnectionResult(result);
  }

  /**
   * Never transactional, never enlisted and not exclusive, so it may use the shared NTX key.
   */
  public ResourceManager.ResourceResult getNTXResource(String resourceNameWithPrefix, TransactionService ts, Xid xid) {
    return internal_getResource(resourceNameWithPrefix, ntxts, xid, false, false, false);
  }

  /**
   * Same as getNTXResource but bypasses the shared key.
   */
  public ResourceManager.ResourceResult getExclusiveNTXResource(String resourceNameWithPrefix, TransactionService ts, Xid xid) {
    return internal_getResource(resourceNameWithPrefix, ntxts, xid, false, false, true);
  }

  // Caller must hold the lock.
  private Map getOrCreateFirstStage(Map map, Xid xid) {
    // Creates the inner map lazily, so every later lookup for the xid finds the same map instance.
    Map m = (Map) map.get(xid);
    if (m == null) {
      m = new HashMap();
      map.put(xid, m);
    }
    return m;
  }

  // acquire lock with m_lock prior to call this method.
  private Map getOrCreateFirstStageNTX(Xid xid) {
    return getOrCreateFirstStage(m_ntxResources, xid);
  }

  // acquire lock with m_lock prior to call this method.
  private Map getOrCreateFirstStageTX(Xid xid) {
    return getOrCreateFirstStage(m_txResources, xid);
  }

  /**
   * Whether the request is transactional follows ts.isRunningTransaction(); asking for enlistment
   * while no transaction runs therefore fails.
   */
  public ResourceManager.ResourceResult getResource(String resourceNameWithPrefix, boolean enlistInTransaction, TransactionService ts, Xid xid) {
    ResourceManager.ResourceResult result = null;
    boolean isRunningTransaction = ts.isRunningTransaction();
    result = internal_getResource(resourceNameWithPrefix, ts, xid, isRunningTransaction, enlistInTransaction, false);
    return result;
  }

  /**
   * Accepts names with or without prefix, since it looks up the stripped name.
   */
  public ResourcePool getResourcePool(String resourceName) {
    acquireThreadLock();
    try {
      return (ResourcePool) this.resources.get(internal_getDataSourceNameWithoutPrefix(resourceName));
    }
    finally {
      releaseThreadLock();
    }
  }

  /**
   * Sets multiThreaded before binding, so every bind runs with the configured locking mode. Each
   * configured resource binds its pool under getRMName and its DatabaseInfo under getName, which
   * are separate names.
   */
  public void init(NamingService namingService) {
    this.config = (ConfigurationService) namingService.getService("MANAGER_CONFIG");
    this.multiThreaded = this.config.getRMMultithreaded();
    ConfigurationService.ConnectionResourceConfiguration[] crc = this.config.getConnectionResources();
    for (int i = 0; i < crc.length; i++) {
      FactoryProperties fp = crc[i].getFactoryProperties();
      bindResource(crc[i].getRMName(), fp, crc[i].getPoolConfiguration());
      bindDatabaseInfo(crc[i].getName(), crc[i].getDatabaseSupportConfiguration());
    }
    // transaction manager registration...
    TransactionRegistration.getInstance((TransactionManager) namingService.getService("MANAGER_TRANSACTION")).addXAResource(new XAResourcepart());
  }

  /**
   * Selects the cache table and key, returns the cached result or creates one from the pool, then
   * leases it, all under the lock.
   */
  private ResourceManager.ResourceResult internal_getResource(String resourceNameWithPrefix, TransactionService ts, Xid xid, boolean transactional, boolean enlistInTransaction, boolean exclusive) {
    acquireThreadLock();
    try {
      ResourceManager.ResourceResult resourceResult = null;
      // Checked under the lock, so the transaction state is re-read after the caller's own check
      // in getResource.
      if (transactional && !ts.isRunningTransaction()) {
        throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7011]", "");
      }
      if (enlistInTransaction && !transactional) {
        throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7012]", "");
      }

      Map cachedResources = null;
      Xid effectiveXid = null;
      // Non-transactional requests use the NTX table unless isUseTXasNTXifNeeded is set; then they
      // share the transactional table under the caller's xid, like transactional requests.
      if (!transactional && !config.isUseTXasNTXifNeeded()) {
        if (config.isUseSharedNTX() && !exclusive) {
          effectiveXid = sharedNTX_Xid;
        }
        else {
          effectiveXid = xid;
        }
        cachedResources = getOrCreateFirstStageNTX(effectiveXid);
      }
      else {
        cachedResources = getOrCreateFirstStageTX(effectiveXid = xid);
      }
      String resourceName = internal_getDataSourceNameWithoutPrefix(resourceNameWithPrefix);
      resourceResult = (ResourceManager.ResourceResult) cachedResources.get(resourceName);
      if (resourceResult == null) {
        if (D.debugIBO_RM) {
          D.debug("IBO.RM", this + ": internal_getResource: resource " + resourceName + " not found in cache");
        }
        ResourcePool p = (ResourcePool) this.resources.get(resourceName);
        Object pooledConnection = null;
        if (p == null) {
          throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7005]", "resource not known: " + resourceName);
        }
        if (D.debugIBO_RM) {
          D.debug("IBO.RM", this + ": getResource: getting connection from resource pool " + resourceName);
        }
        try {
          // The pool receives the caller's TransactionService and the enlist flag; any exception
          // is rethrown as a runtime exception and nothing is cached.
          pooledConnection = p.createConnection(ts, enlistInTransaction, false);
        }
        catch (Exception ex) {
          throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7005]", ex, null);
        }
        if (pooledConnection == null) {
          throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7005]", "Pool class " + p.getClass().getName() + " returned null in createConnection: failed to allocate resource " + resourceName + " with no reason");
        }
        else {
          // JDBC connections are wrapped so that closing them notifies this manager
          if (pooledConnection instanceof Connection) {
            if (D.debugIBO_RM) {
              D.debug("IBO.RM", this + ": internal_getResource: registering event source for pool close events");
            }
            // The wrapper gets the same xid key and a flag that is true exactly when the entry
            // goes into m_txResources, which matches the table connectionClosed searches using the
            // event's xid and flag.
            pooledConnection = new ResourceManagerConnectionWrapper((Connection) pooledConnection, resourceName, effectiveXid, transactional || config.isUseTXasNTXifNeeded(), this);
          }
        }
        // Records the caller's transactional and enlist flags; later hits return this same result
        // even when they pass different flags.
        resourceResult = new ResourceManager.ResourceResult(pooledConnection, transactional, enlistInTransaction);
        cachedResources.put(resourceName, resourceResult);
      }
      else {
        if (D.debugIBO_RM) {
          D.debug("IBO.RM", this + ": internal_getResource: resource " + resourceName + " found in cache");
        }
      }
      // Every call leases once, on a miss and on a hit alike, which balances one release per close
      // in connectionClosed.
      Object resource = resourceResult.getResource();
      if (resource instanceof CloseableResource) {
        ((CloseableResource) resource).leaseResource();
      }
      return resourceResult;
    }
    finally {
      releaseThreadLock();
    }
  }

  /**
   * Runs without the lock and returns null when nothing was bound under the stripped name.
   */
  public DatabaseInfo lookupDatabaseInfo(String resourceNameWithPrefix) {
    String resourceName = internal_getDataSourceNameWithoutPrefix(resourceNameWithPrefix);
    DatabaseInfo dbInfo = (DatabaseInfo) this.dataBaseInfos.get(resourceName);
    if (D.debugIBO_RM) {
      D.debug("IBO.RM", this + ".lookupDatabaseInfo: resourceName=" + resourceName + " result=" + dbInfo);
    }
    return dbInfo;
  }

  public void releaseAllResources() {
    // The key sets are copied because releaseAllResources(xid) removes entries from these same
    // maps during the loop. This walk also reaches resources cached under the shared NTX key,
    // which callers cannot pass in.
    Iterator it = new ArrayList(this.m_txResources.keySet()).iterator();
    while (it.hasNext()) {
      Xid xid = (Xid) it.next();
      releaseAllResources(xid);
    }
    it = new ArrayList(m_ntxResources.keySet()).iterator();
    while (it.hasNext()) {
      Xid xid = (Xid) it.next();
      releaseAllResources(xid);
    }
    // After every cached resource is closed, each bound pool is closed; the pools stay registered
    // in resources.
    it = resources.values().iterator();
    while (it.hasNext()) {
      ResourcePool p = (ResourcePool) it.next();
      p.close();
    }
  }

  /**
   * Removes and closes both the transactional and the non-transactional entry of one xid; an xid
   * with no entries is a no-op.
   */
  public void releaseAllResources(Xid xid) {
    if (D.debugIBO_RM) {
      D.debug("IBO.RM", this + ".releaseAllResources xid=" + xid);
    }
    // Finds transaction-based and  NON transaction-based resources
    // in resource table and closes them.
    acquireThreadLock();
    try {
      closeResources((Map) m_txResources.remove(xid), "tx");
      closeResources((Map) m_ntxResources.remove(xid), "ntx");
    }
    finally {
      releaseThreadLock();
    }
  }

  /**
   * Must pair with acquireThreadLock; if multiThreaded changes between the two calls, the lock and
   * unlock no longer match.
   */
  protected final void releaseThreadLock() {
    if (multiThreaded) {
      m_lock.unlock();
    }
  }

  /**
   * Switch it only while no call holds the lock, because acquire and release each read the current
   * value.
   */
  public void setMultiThreaded(boolean value) {
    this.multiThreaded = value;
  }

  /**
   * Replaces the pool configuration of a bound pool under the lock; the pool must implement
   * ConfigurableResourcePool.
   */
  public void setPoolConfiguration(String resourceNameWithPrefix, IntelliBOPoolConfiguration poolConfig) {
    String resourceName = internal_getDataSourceNameWithoutPrefix(resourceNameWithPrefix);
    acquireThreadLock();
    try {
      ResourcePool handler = (ResourcePool) this.resources.get(resourceName);
      // An unknown name fails here before any type check.
      if (handler == null) {
        if (handler != null)
          throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7005]", "No handler for resource name " + resourceName + " or wrong pool configuration" + "type: " + handler.getClass().getName() + ", could not set pool configuration");
        else
          throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7005]", "No handler for resource name " + resourceName + " or wrong pool configuration" + "type: " + "(handler of unknown class)" + ", could not set pool configuration");
      }
      // A bound pool without the configurable interface fails with an explanatory exception as the
      // cause.
      if (!(handler instanceof ConfigurableResourcePool)) {
        Exception ex = new Exception("Class does not implement interface " + ConfigurableResourcePool.class.getName() + " and by that does not allow to change pool properties.");
        if (handler != null)
          throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7006]", ex, handler.getClass().getName());
        else
          throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7006]", ex, "handler of unknown class");
      }
      try {
        ((ConfigurableResourcePool) handler).setPoolConfiguration(poolConfig);
      }
      catch (Exception ex) {
        throw ExceptionManager.createRuntimeException("IBO.RM", "[IBO#7006]", ex, handler.getClass().getName());
      }
    }
    finally {
      releaseThreadLock();
    }
  }

  /**
   * Runs without the lock and only affects names bound afterwards, because bindResource
   * re-initializes an existing pool without consulting this table.
   */
  public void setPoolHandler(String poolPrefix, Class handler) {
    if (this.poolHandlerTypes.put(poolPrefix, handler) != null) {
      if (D.debugIBO_RM) {
        D.warn("IBO.RM", this + ": new ResourcePoolHandler for known prefix was set!");
      }
    }
  }

  /**
   * Removes the pool for the stripped name; results already cached per xid stay in the caches.
   */
  public void unbindAndCloseResource(String resourceNameWithPrefix) {
    String resourceName = internal_getDataSourceNameWithoutPrefix(resourceNameWithPrefix);
    acquireThreadLock();
    try {
      ResourcePool pool = (ResourcePool) resources.remove(resourceName);
      // Only InternalIBOJDBCPoolHandler pools are closed here; pools of other types are removed
      // without a close call.
      if (pool != null && pool instanceof InternalIBOJDBCPoolHandler) {
        ((InternalIBOJDBCPoolHandler) pool).close();
      }
    }
    finally {
      releaseThreadLock();
    }
  }

  /**
   * XAResource registered with the transaction manager in init; it shares the outer lock and the
   * transactional table.
   */
  private class XAResourcepart implements XAResource {

    /**
     * Discards the transaction's cached map without closing its entries, unlike forget, which
     * closes them through releaseAllResources.
     */
    public void commit(Xid xid, boolean onePhase) throws XAException {
      acquireThreadLock();
      try {
        if (D.debugIBO_RM) {
          D.debug("IBO.RM", "RessourceManagagerImpl.commit: removed ta resources");
        }
        m_txResources.remove(xid);
      }
      finally {
        releaseThreadLock();
      }
    }

    /**
     * Only logs; cached resources stay until commit, rollback or forget.
     */
    public void end(Xid xid, int flags) throws XAException {
      if (D.debugIBO_RM) {
        D.debug("IBO.RM", "RessourceManagagerImpl.end: removed ta resources");
      }
    }

    /**
     * Closes both the transactional and the non-transactional resources of the xid, holding the
     * outer lock while releaseAllResources takes it again.
     */
    public void forget(Xid xid) throws XAException {
      acquireThreadLock();
      try {
        releaseAllResources(xid);
        if (D.debugIBO_RM) {
          D.debug("IBO.RM", "RessourceManagagerImpl.forget: removed ta resources");
        }
      }
      finally {
        releaseThreadLock();
      }
    }

    /**
     * Reports 0; setTransactionTimeout never accepts a new value.
     */
    public int getTransactionTimeout() throws XAException {
      return 0;
    }

    /**
     * Only this exact instance counts as the same resource manager.
     */
    public boolean isSameRM(XAResource other) throws XAException {
      if (other == this) {
        return true;
      }
      return false;
    }

    /**
     * Votes XA_OK without checking the cached resources.
     */
    public int prepare(Xid xid) throws XAException {
      return XAResource.XA_OK;
    }

    /**
     * Returns every xid that currently has a transactional entry, whatever the flag; the map is
     * copied under the lock, so the array length matches the entries read.
     */
    public Xid[] recover(int flag) throws XAException {
      acquireThreadLock();
      try {
        Map copy = new HashMap(m_txResources);
        Xid[] xids = new Xid[copy.size()];
        int count = 0;
        Iterator it = copy.keySet().iterator();
        while (it.hasNext()) {
          xids[count] = (Xid) it.next();
          count++;
        }
        return xids;
      }
      finally {
        releaseThreadLock();
      }
    }

    /**
     * Same effect as commit: the transactional entry is dropped without closing its resources.
     */
    public void rollback(Xid xid) throws XAException {

      acquireThreadLock();
      try {
        if (D.debugIBO_RM) {
          D.debug("IBO.RM", "RessourceManagagerImpl.rollback: removed ta resources");
        }
        m_txResources.remove(xid);
      }
      finally {
        releaseThreadLock();
      }
    }

    /**
     * Returning false tells the transaction manager the timeout was not set.
     */
    public boolean setTransactionTimeout(int seconds) throws XAException {
      return false;
    }

    /**
     * Only logs; resources are cached lazily by internal_getResource rather than on start.
     */
    public void start(Xid xid, int flags) throws XAException {
      if (D.debugIBO_RM) {
        D.debug("IBO.RM", this + ".start: xid=" + xid);
      }
    }

  }

}
