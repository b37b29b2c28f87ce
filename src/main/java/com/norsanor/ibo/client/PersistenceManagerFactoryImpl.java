/*
 * Implements a JDO PersistenceManagerFactory that collects connection and behaviour settings
 * through setters until its first PersistenceManager is requested. Most settings are written into
 * a ConfigurationService, and the connection fields are kept on the factory itself. The first
 * getPersistenceManager call checks the license and initializes the factory once under its lock.
 * That step finds or creates a FactoryNamingService, registers a cache manager, binds the
 * connection resources, builds a pool of PersistenceManagers and seals the factory, after which
 * guarded setters throw. Each manager handed out gets its own ClientSystemImpl, normally with a
 * cloned configuration, and is returned to the pool through close(pm). equals and hashCode compare
 * binding data: URL plus user, then connection factory name, then the JNDI name of the default
 * resource.
 */
package com.norsanor.ibo.client;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.cache.DatastoreCacheManager;
import com.norsanor.ibo.client.impl.ClientSystemImpl;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.conf.IBOConfiguration;
import com.norsanor.ibo.conf.impl.ConfigurationServiceImpl;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.ClientSystem;
import com.norsanor.ibo.core.services.FactoryNamingService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.impl.server.rm.pool.ibods.IntelliBOPoolConfiguration;
import com.norsanor.ibo.core.services.rm.FactoryProperties;
import com.norsanor.ibo.jdbc.SupportedOptions;
import com.norsanor.ibo.jdbc.database.DatabaseSupportConfiguration;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.license.Edition;
import com.norsanor.license.LicenseException;
import com.norsanor.license.LicenseManager;
import com.norsanor.license.LicenseManagerFactory;
import com.norsanor.util.StringUtils;
import com.norsanor.util.VendorProperties;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.jdo.JDOException;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.datastore.DataStoreCache;
import javax.jdo.listener.InstanceLifecycleListener;
import javax.jdo.spi.JDOPermission;
import javax.resource.spi.ManagedConnectionFactory;
import javax.sql.DataSource;

/**
 * Transient fields (seal flag, pool, class loader, license factory, naming service) are not
 * serialized, so a deserialized instance starts unsealed with no pool and no naming service.
 */
public class PersistenceManagerFactoryImpl implements IBOPersistenceManagerFactory {
  /**
   * Nested class to define a pool of PersistenceManagers for one PersistenceManagerFactory
   *
   */
  private final class PersistenceManagerPool {
    /**
     * Upper bound on idle plus used managers; zero or less switches pooling off, so each request
     * creates a manager and recycling shuts it down.
     */
    private int maxSize;
    /**
     * How long a request blocks when the pool is exhausted; zero or less makes it return null at
     * once.
     */
    private int msWait;
    private LinkedList availablePM = new LinkedList();
    private Set usedPM = new HashSet();
    /**
     * Counts threads blocked in getManagerFromPool, so recycle only notifies when someone is
     * waiting.
     */
    private int waitingThreads = 0;
    
    public PersistenceManagerPool(int minSize, int maxSize, int msWait) {
      this.maxSize = maxSize;
      this.msWait = msWait;
      // A nonpositive maxSize (no pooling) passes this check only when minSize is not larger, so
      // unpooled mode never runs the warm-up loop with a positive count.
      if (maxSize < minSize) {
        throw ExceptionManager.createRuntimeException("IBO.PMFACTORY", "[IBO#1024]", null);
      }
      // Each round takes a manager through getManagerFromPool and hands it back through recycle,
      // so whatever the loop created ends up idle in availablePM.
      for (int i = 0; i < minSize; i++) {
        PersistenceManagerImpl pm = getManagerFromPool();
        recycle(pm);
      }
    }

    public synchronized void close() {
      // A copy is iterated so the loop stays valid even if closing a manager removes it from
      // usedPM.
      Iterator iter = new LinkedList(usedPM).iterator();
      List exceptions = new LinkedList();
      while (iter.hasNext()) {
        PersistenceManager pm = (PersistenceManager) iter.next();
        // A manager with an open transaction is left open and reported; the others are closed.
        if (pm.currentTransaction().isActive()) {
          RuntimeException ex = ExceptionManager.createRuntimeException("IBO.PMFACTORY", "[IBO#1044]", 
              "Open transaction found for " + pm.toString());
          exceptions.add(ex);
        } else {
          pm.close();
        }
      }
      // If any transaction was open, the method throws here. The idle managers are then not shut
      // down and neither set is cleared, so the pool stays usable.
      if (exceptions.size() > 0) {
        JDOException[] exs = (JDOException[]) exceptions.toArray(new JDOException[exceptions.size()]);
        throw ExceptionManager.createRuntimeException("IBO.PMFACTORY", "[IBO#1043]", exs, "Active transaction");
      }
      
      // The idle managers are shut down in order; the first failure is wrapped and thrown, leaving
      // the rest and both sets untouched.
      Iterator it = availablePM.iterator();
      try {
        while (it.hasNext()) {
          PersistenceManagerImpl pm = (PersistenceManagerImpl) it.next();
          pm.shutdown();
          if (D.debugIBO_PMFACTORY) {
            D.debug("IBO.PMFACTORY", this 
              + ".PMPool.close: PersistenceManager closed: " + pm);
          }
        }
      } catch (Exception e) {
        throw ExceptionManager.createRuntimeException("IBO.PMFACTORY", "[IBO#1025]", e, null);
      }
      // Both sets are emptied only after every idle manager has shut down.
      usedPM.clear();
      availablePM.clear();
    }

    /**
     * Returns null when the pool is at maxSize and no manager came back within msWait. Example:
     * maxSize 2, both used, msWait 500: the caller blocks up to about 500 ms and gets null if
     * nothing is recycled in that time.
     */
    public synchronized PersistenceManagerImpl getManagerFromPool() {
      PersistenceManagerImpl pm = null;
      if (maxSize > 0) {
        //check if more PMs could be created
        if (availablePM.size() == 0) {
          //if maximum is not reached make a new one
          if (availablePM.size() + usedPM.size() < maxSize) {
            if (D.debugIBO_PMFACTORY) {
              D.debug("IBO.PMFACTORY", this 
                  + ".PMPool: adding new PersistenceManager to pool: " + pm);
            }
            // The new manager is put into the idle list and taken out below, so new and reused
            // managers share one hand-out path.
            availablePM.add(new PersistenceManagerImpl(PersistenceManagerFactoryImpl.this));
          } else if (msWait > 0) {
            if (D.debugIBO_PMFACTORY) {
              D.debug("IBO.PMFACTORY", this 
                  + ".PMPool: waiting " + msWait + "ms for PersistenceManager from pool.");
            }
            waitingThreads++;
            try {
              // A manager returned meanwhile may be taken by a thread that did not wait, so the
              // waiter waits again for the rest of msWait.
              long end = System.currentTimeMillis() + msWait;
              // The loop re-checks after each wake-up, including spurious ones. Example: msWait
              // 500, woken after 200 ms with the list still empty, so it waits about 300 ms more.
              for (long left = msWait; availablePM.size() == 0 && left > 0; left = end - System.currentTimeMillis())
                this.wait(left);
            } catch (InterruptedException ie) {
              // The interrupt flag is restored before the JDOException is thrown; the finally
              // block still decrements waitingThreads.
              Thread.currentThread().interrupt();
              throw new JDOException("interrupted while waiting for PersistenceManager from pool", ie);
            } finally {
              waitingThreads--;
            }
          }
        }
        //get PM
        if (availablePM.size() > 0) {
          // After a timed-out wait the list can still be empty, leaving pm null.
          pm = (PersistenceManagerImpl) availablePM.removeFirst();
        }
      } else {
        //make a new one
        pm = new PersistenceManagerImpl(PersistenceManagerFactoryImpl.this);
      }
    
      if(pm == null) {
        return null;
      }
    
      if (D.debugIBO_PMFACTORY) {
        D.debug("IBO.PMFACTORY", this + ".PMPool: Using PersistenceManager from pool: " + pm);
      }
      // Every manager handed out is recorded, so close() can check its transaction and recycle can
      // remove it.
      usedPM.add(pm);
      return pm;
    }

    public synchronized void recycle(PersistenceManagerImpl pm) {
      // Removing first keeps a manager from being both used and idle.
      usedPM.remove(pm);
      if (maxSize > 0) {
        if (D.debugIBO_PMFACTORY) {
          D.debug("IBO.PMFACTORY", this + ".PMPool: Recycle PersistenceManager and reuse: " + pm);
        }
        // A single notify is enough, because one returned manager can satisfy only one waiter.
        availablePM.add(pm);
        if (waitingThreads > 0) {
          if (D.debugIBO_PMFACTORY) {
            D.debug("IBO.PMFACTORY", this + ".PMPool: notifying waiting threads");
          }
          this.notify();
        }
      } else {
        // Without pooling, a returned manager is shut down instead of kept.
        pm.shutdown();
        if (D.debugIBO_PMFACTORY) {
          D.debug("IBO.PMFACTORY", this + ".PMPool: Recycle PersistenceManager and close: " + pm);
        }
      }
    }
  }  
  
  private static final long serialVersionUID = -8408996503013437704L;
  
  /**
   * Checks the JDO close permission only when a SecurityManager is installed; a denied check
   * throws SecurityException and the factory stays open.
   */
  private static void checkAuthorizedClosePersistenceManagerFactory() {
    SecurityManager scm = System.getSecurityManager();
    if (scm == null)
      return;
    scm.checkPermission(JDOPermission.CLOSE_PERSISTENCE_MANAGER_FACTORY);
  }

  public static PersistenceManagerFactory getPersistenceManagerFactory(Properties props) {
    // Uses the loader of the Properties object's class. For a plain java.util.Properties that is
    // the bootstrap loader, reported as null, so getSystemClassLoader later falls back to this
    // class's loader.
    return getPersistenceManagerFactory(props, props.getClass().getClassLoader());
  }

  public static PersistenceManagerFactory getPersistenceManagerFactory(Map props) {
    PersistenceManagerFactoryProperties p = new PersistenceManagerFactoryProperties(props);
    PersistenceManagerFactoryImpl pmf = p.newPersistenceManagerFactory(null);
    // With a null loader, getSystemClassLoader lazily uses the loader that loaded this class.
    pmf.setSystemClassLoader(null);
    return pmf;
  }

  public static PersistenceManagerFactory getPersistenceManagerFactory(
      Properties props,
      ClassLoader cLoader) 
  {
    PersistenceManagerFactoryProperties p = new PersistenceManagerFactoryProperties(props);
    PersistenceManagerFactoryImpl pmf = p.newPersistenceManagerFactory(cLoader);
    // The same loader is given to the builder and stored as the factory's system class loader.
    pmf.setSystemClassLoader(cLoader);
    return pmf;
  }

  /**
   * Filled on the first hashCode call and never recomputed, so later changes to URL or user do not
   * change the hash.
   */
  private Integer cachedHashCode = null;
  /**
   * Set by close(); checkClosed makes setters and getPersistenceManager throw afterwards.
   */
  private boolean closed = false;
  // Persistent Properties
  private String connectionDriverName;
  /**
   * Connection factory object or class name for the nontransactional resource, bound by
   * initNontransactionalConnection.
   */
  private Object connectionFactory2;
  private String connectionFactory2Name;

  /**
   * Only its class name is set here; it is bound as database info under jdbc/SJDO_DEFAULT during
   * initialization.
   */
  private DatabaseSupportConfiguration databaseSupportConfiguration = new DatabaseSupportConfiguration();

  private String connectionPassword;
  private IntelliBOPoolConfiguration connectionPoolConfig;
  private Properties connectionProperties;
  private String connectionURL;
  private String connectionUserName;
  /**
   * Transactional connection factory: a DataSource or a ManagedConnectionFactory, with its class
   * name as an alternative, used by initTransactionalConnection.
   */
  private Object m_connectionFactory;
  private String m_connectionFactoryName;
  /**
   * Holds most settings; init replaces it with the configuration of the factory already registered
   * at the naming service, if there is one.
   */
  private ConfigurationService masterConfig;
  // Transient
  private transient boolean sealed;
  private transient PersistenceManagerPool pmPool;
  private transient ClassLoader systemClassLoader;
  /**
   * Passed unchanged to FactoryProperties for URL-based connections; -1 is the value when no level
   * was set.
   */
  private int transactionIsolationLevel = -1;
  
  private transient LicenseManagerFactory lmf = null;
  
  private transient FactoryNamingService namingService;
  
  public PersistenceManagerFactoryImpl() {
    this.masterConfig = new ConfigurationServiceImpl();
  }

  public PersistenceManagerFactoryImpl(String config) {
    this.masterConfig = new ConfigurationServiceImpl(config);
  }

  /**
   * Checks the same binding data in the same order as equals. Example: URL set and user null gives
   * url.hashCode(); no URL but a factory name gives that name's hash; with neither, the JNDI name
   * of the default resource; otherwise the identity hash.
   */
  private int calcHashCode() {
    String url = getConnectionURL();
    if (url != null) {
      int hashCode = url.hashCode();
      String user = getConnectionUserName();
      if (user != null) {
        hashCode += user.hashCode();
      } else if (D.debugIBO_PMFACTORY) {
        D.debug("IBO.PMFACTORY", this + " URL hashCode: url=" + url + "; user=" + user + "; hashCode=" + hashCode);
      }
      return hashCode;
    }
    String cfn = getConnectionFactoryName();
    if (cfn != null) {
      if (D.debugIBO_PMFACTORY) {
        D.debug("IBO.PMFACTORY", this + " CFN hashCode: cfn=" + cfn + "; hashCode=" + cfn.hashCode());
      }
      return cfn.hashCode();
    }
    if(getDefaultResource() != null) {
      String jndi = getDefaultResource().getFactoryProperties().getJndiName();
      if (jndi != null) {
        if (D.debugIBO_PMFACTORY) {
          D.debug("IBO.PMFACTORY", this + " JNDI hashCode: name=" + jndi + "; hashCode=" + jndi.hashCode());
        }
        return jndi.hashCode();
      }
    }
    return super.hashCode();
  }

  private void checkClosed() {
    if (closed) {
      throw ExceptionManager.createRuntimeException("IBO.PMFACTORY", "[IBO#1045]", null);
    }
  }  
  
  private void checkFactoryStateForSetMethod() {
    if (sealed) {
      throw ExceptionManager.createRuntimeException("IBO.PMFACTORY", "[IBO#1023]", null);
    }
  }

  /**
   * The LicenseManagerFactory is created on first use and reused; a LicenseException is wrapped as
   * a runtime exception, so every manager request fails while the license is invalid.
   */
  private final void checkLicence() {
    try {
      if (lmf == null) {
        lmf = new LicenseManagerFactory();
      }
      LicenseManager lm = lmf.getLicenseManager();
      lm.validate("ibo.core", Edition.TYPE_RUNTIME);
    } catch (LicenseException ex) {
      throw ExceptionManager.createRuntimeException("IBO.PMFACTORY", "[IBO#9104]", ex, null);
    }
    
  }

  
  public void close() {
    // Calling close again after a successful close does nothing.
    if (closed) {
      // if PMF is already closed just finish it silently
      return;
    }
    // The permission check comes before any state change, so a denied caller leaves the factory
    // fully open.
    checkAuthorizedClosePersistenceManagerFactory();
    //close pm pool
    if (pmPool != null) {
      // The pool closes first. If it throws because a transaction is open, the naming service is
      // untouched and closed stays false, so close can be retried.
      pmPool.close();
    }
    
    //if this factory is the factory at the naming service
    FactoryNamingService otherNamingService = FactoryNamingService.getInstance(this);
    // Resources are released only when the registered naming service's factory is this exact
    // instance (identity, not equals).
    if ( (otherNamingService != null) &&
        (otherNamingService.getPersistenceManagerFactory() == this) ) 
    {
      //release resources
      namingService.releaseAllResources();
      //close naming service
      namingService.close();
    }
    closed = true;
  }
  

  /**
   * Returns a closed manager to the pool; before the first initialization there is no pool and the
   * call does nothing.
   */
  public void close(PersistenceManagerImpl pm) {
    //put pm back into pm pool
    if (pmPool != null)
      pmPool.recycle(pm);
  }
  
  /**
   * equals
   * 
   * <p>equals() checks to see if 2 instances of this factory are referring to the same set of data.
   * For this check the pmf's binding data is used, because this data remains constant over
   * the objects lifetime, in contrary to connection or configuration data which may change.
   * Therefor the fields referring to binding data are checked one by one. If the fields which carry
   * binding data for this instance are not set, the equal is delegated to Object-base class. 
   * The same is true, if the other objects fields for caring the respective binding data are unset.
   * </p>
   * 
   * <p>Binding data may be (in order of referring) 
   * <ul>
   * <li> connection url,
   * <li> connection factory name
   * <li> resource name
   * </ul>
   * </p>
   */
  public boolean equals(Object o) {
    if (o == null)
      return false;
    if (o == this)
      return true;
    
    if (o instanceof PersistenceManagerFactoryImpl) {
      PersistenceManagerFactoryImpl other = (PersistenceManagerFactoryImpl) o;
      // The other factory's URL decides: when it is set, equalsURL gives the answer with no
      // fallback to the later checks.
      String url = other.getConnectionURL();
      if (url != null) {
        return equalsURL(other, url);
      }
   
      // Factory names are compared only when both factories have one; otherwise the JNDI check
      // follows.
      String cfn = other.getConnectionFactoryName();
      if (cfn != null) {
        String cfn2 = this.getConnectionFactoryName();
        if (cfn2 != null)
          return cfn.equals(cfn2);
      }
      if(this.getDefaultResource() != null && other.getDefaultResource() != null) {
        String jndi = other.getDefaultResource().getFactoryProperties().getJndiName();
        if (jndi != null) {
          String jndi2 = this.getDefaultResource().getFactoryProperties().getJndiName();
          if (jndi2 != null)
            return jndi.equals(jndi2);
        }
      }
    }
    // Object.equals is identity, and o == this was handled above, so reaching here means false.
    return super.equals(o);
  }

  /**
   * Equal only when both URLs match and the users are both null or equal. Example: same URL, this
   * user "a", other user null gives false.
   */
  private boolean equalsURL(PersistenceManagerFactoryImpl other, String url) {
    String url2 = this.getConnectionURL();
    if (url2 != null && url.equals(url2)) {
      String user = this.getConnectionUserName();
      String user2 = other.getConnectionUserName();
      if (user == null && user2 == null) {
        return true;
      } else if (user != null && user2 != null) {
        return user.equals(user2);
      }
    }
    return false;
  }
  
  public ConfigurationService getConfigurationService() {
    return masterConfig;
  }
  
  public String getConnectionDriverName() {
    // When a resource named jdbc/SJDO_DEFAULT or SJDO_DEFAULT is configured, its values take
    // precedence over fields set through setters; the getters below follow the same rule.
    if (getDefaultResource() != null)
      return getDefaultResource().getFactoryProperties().getJdbcDriverName();
    return connectionDriverName;
  }

  public Object getConnectionFactory() {
    return m_connectionFactory;
  }

  public Object getConnectionFactory2() {
    return connectionFactory2;
  }

  public String getConnectionFactory2Name() {
    if(getDefaultResource() != null)
      return getDefaultResource().getFactoryProperties().getNonTXJcaConnectionFactoryClassName();
    return connectionFactory2Name;
  }

  public String getConnectionFactoryName() {
    if(getDefaultResource() != null)
      return getDefaultResource().getFactoryProperties().getJcaConnectionFactoryClassName();
    return m_connectionFactoryName;
  }

  public String getConnectionInfoName() {
    if(getDefaultResource() != null)
      return getDefaultResource().getDBSupportName();
    return databaseSupportConfiguration.getClassName();
  }

  public String getDatabaseSupportClassName() {
    return getConnectionInfoName();
  }
  
  public String getDatabaseSupportRules() {
    // TODO implement database support load and loading by proper keyword id
    return null;
  }
  
  public IntelliBOPoolConfiguration getConnectionPoolConfiguration() {
    return connectionPoolConfig;
  }

  public Properties getConnectionProperties() {
    if (connectionProperties != null) {
      // A copy is returned, so the caller's changes do not reach the factory's connection
      // properties.
      return (Properties) connectionProperties.clone();
    }
    return null;
  }

  public String getConnectionURL() {
    if(getDefaultResource() != null)
      return getDefaultResource().getFactoryProperties().getJdbcUrl();
    return connectionURL;
  }

  public String getConnectionUserName() {
    if(getDefaultResource() != null)
      return getDefaultResource().getFactoryProperties().getUserName();
    return connectionUserName;
  }
  
  public String getConnectionPassword() {
    if(getDefaultResource() != null)
      return getDefaultResource().getFactoryProperties().getPassword();
    return connectionPassword;
  }

  /**
   * Searches the configured resources on every call and returns the first one with either default
   * name, or null.
   */
  private ConfigurationService.ConnectionResourceConfiguration getDefaultResource() {
    if(masterConfig != null) {
      ConfigurationService.ConnectionResourceConfiguration[] res = 
        masterConfig.getConnectionResources();
      for (int i = 0; i < res.length; i++) {
        ConfigurationService.ConnectionResourceConfiguration crc = res[i];
        if(crc.getName().equals("jdbc/SJDO_DEFAULT") || 
           crc.getName().equals("SJDO_DEFAULT") )
        {
          return res[i];
        }
      }
    }
    return null;
  }

  public boolean getIgnoreCache() {
    return masterConfig.getQueryConfiguration().isIgnoreCache();
  }

  public int getMaxPool() {
    return masterConfig.getPMPoolMax();
  }

  public int getMinPool() {
    return masterConfig.getPMPoolMin();
  }
  
  public int getMsWait() {
    return masterConfig.getPMPoolWait();
  }

  public boolean getMultithreaded() {
    return masterConfig.getMultithreaded();
  }

  public boolean getNontransactionalRead() {
    return masterConfig.getNontransactionalRead();
  }

  public boolean getNontransactionalWrite() {
    return masterConfig.getNontransactionalWrite();
  }

  public boolean getOptimistic() {
    return masterConfig.getOptimistic();
  }
  
  public PersistenceManager getPersistenceManager() {
    // A closed factory throws before any license or pool work.
    checkClosed();
    return getPersistenceManager0();
  }

  public PersistenceManager getPersistenceManager(String userid, String passwd) {
    checkClosed();
    // These fields are read by initTransactionalConnection, which runs only during the first
    // initialization, and by the getters when no default resource exists. Unlike the setters, this
    // path has no seal check.
    this.connectionUserName = userid;
    this.connectionPassword = passwd;
    return getPersistenceManager0();
  }

  private final PersistenceManager getPersistenceManager0() {
    // The license is validated on every request, outside the factory lock.
    checkLicence();
    
    synchronized(this) {
      //if not with naming service
      if (namingService == null) {
        if (D.publicLogIBO_CORE) {
          D.info("IBO.CORE", "Norsanor intelliBO Core-System");
          D.info("IBO.CORE", "   Vendor:  " + this.getProperties().get("VendorName"));
          D.info("IBO.CORE", "   Version: " + this.getProperties().get("VersionNumber"));
          D.info("IBO.CORE", "   Edition: " + this.getProperties().get("Edition"));
          masterConfig.logSettings();
        }
        //init factory
        init();
        //seal this factory
        sealed = true;
      }
    }
    
    // Checked after init, so resources bound from a configuration file also count as a valid
    // connection.
    boolean hasValidConnection = isValidConnection();
    if (hasValidConnection == false) {
      throw ExceptionManager.createRuntimeException("IBO.PMFACTORY", 
          "[IBO#1039]", "invalid connection data");
    }
    //get pm from pool if there is or more can be created
    PersistenceManagerImpl pm = pmPool.getManagerFromPool();
    if (pm == null) {
      throw ExceptionManager.createRuntimeException("IBO.PMFACTORY", 
          "[IBO#1039]", "please adjust pool size or wait time");
    }
    
    //ensure that the special configuration of the pm regarding setter methods never
    //changes the factory configuration.
    ConfigurationServiceImpl csi = null;
    ClientSystem clientSystem = null;
    try {
      // The configuration is cloned so that per-manager setters never alter the factory's
      // settings; if cloning fails, the manager shares masterConfig.
      csi = (ConfigurationServiceImpl) this.masterConfig.clone();
      clientSystem = new ClientSystemImpl(this, pm, csi);
    } catch (CloneNotSupportedException ex) {
      D.warn("IBO.CORE", "cloning of pmf configuration to pm failed, falling back to pmf configuration.", ex);
      clientSystem = new ClientSystemImpl(this, pm, this.masterConfig);
    }
    // The manager is initialized with its client system before that system's configuration is
    // bound to the naming service.
    pm.init(clientSystem);
    clientSystem.getConfigurationService().init(clientSystem.getNamingService());
    //update pm specific configuration aspects
    pm.setIgnoreCache(masterConfig.getQueryConfiguration().isIgnoreCache());
    clientSystem.getConfigurationService().setSystemClassLoader(getSystemClassLoader());
    if (csi != null) {
      //ensure that all fixed configuration settings of the pmf are not touched accidently by this PM;
      csi.setMode(1);
    }
    
    if (D.debugIBO_PMFACTORY) {
      D.debug("IBO.PMFACTORY", this + " PM from factory pm=" + ((Object)pm));
    }
    return pm;
  } //getPersistenceManager0()
  

  public boolean getPessimisticWait() {
    return masterConfig.getPessimisticWait();
  }

  public Properties getProperties() {
    // A new VendorProperties is built per call; the startup log reads VendorName, VersionNumber
    // and Edition from it.
    return new VendorProperties();
  }

  public boolean getRestoreValues() {
    return masterConfig.getRestoreValues();
  }

  public boolean getRetainValues() {
    return masterConfig.getRetainValues();
  }

  public ClassLoader getSystemClassLoader() {
    // When no loader was set or null was passed, this falls back to the loader of this class and
    // stores it.
    if (systemClassLoader == null) {
      systemClassLoader = this.getClass().getClassLoader();
    }
    return systemClassLoader;
  }

  public int getTransactionIsolation() {
    return transactionIsolationLevel;
  }

  public int hashCode() {
    // Computed once from calcHashCode and then cached; see cachedHashCode.
    if (cachedHashCode == null) 
      cachedHashCode = new Integer(calcHashCode());
    return cachedHashCode.intValue();
  }

  private void init() {
    //try to get registered FactoryNamingService
    namingService = FactoryNamingService.getInstance(this);
    if (namingService != null) {
      //naming service already available; 
      //it may be configured or activated, anyway proceed.
      //Nevertheless this PM Factory will be configured for its ignoring further setter invocations.
      //This is done by synching this factory to its naming service.
      PersistenceManagerFactoryImpl otherFactory = 
        (PersistenceManagerFactoryImpl) namingService.getPersistenceManagerFactory();
      // Sharing the registered factory's configuration means settings made on this instance before
      // initialization are replaced. No connections are bound in this branch either.
      this.masterConfig = otherFactory.masterConfig;
    } else {
      //new Naming-Service, but to be configured, manual initiated
      namingService = new FactoryNamingService(this, masterConfig);
      
      //register CacheManager
      int context = -1;
      // The cache manager lives in the factory context when the cache location is CACHE_PMF,
      // otherwise in the VM context.
      if (masterConfig.getCacheLocation() == IBOConfiguration.CACHE_PMF) {
        context = NamingService.CONTEXT_FACTORY;
      } else {
        context = NamingService.CONTEXT_VM;
      }
      namingService.registerService(
          context, 
          "ibo:CacheManager", 
          new DatastoreCacheManager(masterConfig.getCacheConfiguration()));
      
      //this PMFactory ist not initialized from configuration file
      if (!masterConfig.isInitFromConfigurationFile()) {
        //init transactional datastore connection resource
        initTransactionalConnection();
        //init nontransactional datastore connection resource
        initNontransactionalConnection();
      }
    }
    
    // initialize a pool of PersistenceManagers
    this.pmPool = new PersistenceManagerPool(masterConfig.getPMPoolMin(), 
        masterConfig.getPMPoolMax(), masterConfig.getPMPoolWait());
  }

  private void initNontransactionalConnection() {
    FactoryProperties fp = new FactoryProperties();
    fp.setClassLoader(masterConfig.getSystemClassLoader());
    ResourceManager rm =
      (ResourceManager) namingService.getService("MANAGER_RESOURCE");
    // An empty Properties is created so FactoryProperties never receives null;
    // getConnectionProperties then returns a copy of it.
    if (connectionProperties == null) {
      connectionProperties = new Properties();
    }
    // A factory object takes precedence over a class name. The cast throws ClassCastException if
    // the object is not a ManagedConnectionFactory.
    if (connectionFactory2 != null) {
      fp.setOtherProperties(connectionProperties);
      fp.setNonTXJcaConnectionFactory((ManagedConnectionFactory) connectionFactory2);
      rm.bindResource("jca/SJDO_DEFAULT", fp, null);
    } else if (connectionFactory2Name != null) {
      fp.setNonTxOtherProperties(connectionProperties);
      fp.setNonTXJcaConnectionFactoryClassName(connectionFactory2Name);
      rm.bindResource("jca/SJDO_DEFAULT", fp, null);
    }
    // Database support info is bound whether or not a nontransactional factory was configured.
    rm.bindDatabaseInfo("jdbc/SJDO_DEFAULT", databaseSupportConfiguration);
  }

  private void initTransactionalConnection() {
    FactoryProperties fp = new FactoryProperties();
    fp.setClassLoader(masterConfig.getSystemClassLoader());
    ResourceManager rm =
      (ResourceManager) namingService.getService("MANAGER_RESOURCE");
    if (connectionProperties == null) {
      connectionProperties = new Properties();
    }
    // Precedence is factory object (a DataSource is bound under ds/, anything else as JCA), then
    // factory class name, then URL; with none of them, only database info is bound.
    if (m_connectionFactory != null) {
      if (m_connectionFactory instanceof DataSource) {
        fp.setOtherProperties(connectionProperties);
        fp.setJdbcDataSource((DataSource) m_connectionFactory);
        rm.bindResource("ds/SJDO_DEFAULT", fp, null);
      } else {
        fp.setOtherProperties(connectionProperties);
        fp.setJcaConnectionFactory((ManagedConnectionFactory) m_connectionFactory);
        rm.bindResource("jca/SJDO_DEFAULT", fp, null);
      }
    } else if (m_connectionFactoryName != null) {
      fp.setOtherProperties(connectionProperties);
      fp.setJcaConnectionFactoryClassName(m_connectionFactoryName);
      rm.bindResource("jca/SJDO_DEFAULT", fp, null);
    } else if (connectionURL != null) {
      fp.setOtherProperties(connectionProperties);
      fp.setJdbcUrl(connectionURL);
      fp.setJdbcDriverName(connectionDriverName);
      fp.setUserName(connectionUserName);
      fp.setPassword(connectionPassword);
      fp.setCloneNTXConnectionOnDemand(masterConfig.isCloneNTXConnectionOnDemand());
      fp.setUseTXasNTXifNedded(masterConfig.isUseTXasNTXifNeeded());
      fp.setTransactionIsolationLevel(transactionIsolationLevel);
      // A URL without "jdbc" is treated as needing a handler: the class named by
      // connectionDriverName is instantiated, and if it is a ResourceHandler it sets itself up
      // from fp. Nothing is bound to jdbc/SJDO_DEFAULT with the pool configuration in that case.
      if (this.connectionURL.indexOf("jdbc") == -1) {
        //try to load connection handler class
        Object o = JDOUtilities.newInstance(getSystemClassLoader(), null, connectionDriverName);
        if (o != null && (o instanceof ResourceHandler) ) {
          //init additional data, because the handler acts as factory
          ResourceHandler rh = (ResourceHandler) o;
          rh.init(namingService, fp);
          //possible init database support from handler
          if (rh instanceof DataStoreResourceHandler) {
            // A data store handler's class becomes the default data store service provider in
            // masterConfig.
            Class c = ((DataStoreResourceHandler) rh).getDataStoreClass();
            masterConfig.setDefaultDataStoreServiceProvider(c);
          }
        }
      }else {
        // Example: a URL such as jdbc:x:y contains "jdbc", so it is bound as a JDBC resource with
        // the connection pool configuration.
        rm.bindResource("jdbc/SJDO_DEFAULT", fp, connectionPoolConfig);
      }
    }
    rm.bindDatabaseInfo("jdbc/SJDO_DEFAULT", databaseSupportConfiguration);
  }

  public void registerClass(Class pcc) {
    // Before initialization the class is queued in the configuration; afterwards the mapping
    // service resolves its mapping at once, and the result is discarded.
    if (namingService != null) {
      MappingService ms = (MappingService) namingService.getService("MANAGER_MAPPING");
      ms.getClassMapping(pcc);
    } else {
      masterConfig.registerPersistenceCapableClass(pcc);
    }
    if (D.debugIBO_PMFACTORY) {
      D.debug("IBO.PMFACTORY", this 
        + ".registerClass(): class="
        + pcc.getName());
    }
  }

  public void setConnectionDriverName(String connectionDriverName) {
    // Each guarded setter checks closed first, then sealed, so a closed factory reports closed
    // even when it is also sealed.
    checkClosed();
    checkFactoryStateForSetMethod();
    this.connectionDriverName = connectionDriverName;
  }

  public void setConnectionFactory(Object connectionFactory) {
    checkClosed();
    checkFactoryStateForSetMethod();
    this.m_connectionFactory = connectionFactory;
  }

  public void setConnectionFactory2(Object connectionFactory) {
    checkClosed();
    checkFactoryStateForSetMethod();
    this.connectionFactory2 = connectionFactory;
  }

  public void setConnectionFactory2Name(String connectionFactoryName) {
    checkClosed();
    checkFactoryStateForSetMethod();
    this.connectionFactory2Name = connectionFactoryName;
  }

  public void setConnectionFactoryName(String connectionFactoryName) {
    checkClosed();
    checkFactoryStateForSetMethod();
    this.m_connectionFactoryName = connectionFactoryName;
  }

  /**
   * Stores only the class name; initialization binds it as database info.
   */
  public void setConnectionInfoName(String connectionInfoName) {
    checkClosed();
    checkFactoryStateForSetMethod();
    databaseSupportConfiguration.setClassName(connectionInfoName);
  }

  public void setDatabaseSupportClassName(String databaseSupportClassName) {
    setConnectionInfoName(databaseSupportClassName);
  }

  public void setDatabaseSupportRules(String location) {
    // TODO implement database support load and saving
  }
  
  
  
  public void setConnectionPassword(String password) {
    checkClosed();
    checkFactoryStateForSetMethod();
    this.connectionPassword = password;
  }
  
  public void setConnectionPoolConfiguration(IntelliBOPoolConfiguration connectionPoolConfig) {
    // This setter has no seal check, but the pool configuration is only read when the
    // transactional URL resource is bound during the first initialization.
    checkClosed();
    this.connectionPoolConfig = connectionPoolConfig;
  }

  public void setConnectionProperties(Properties connectionProperties) {
    checkClosed();
    checkFactoryStateForSetMethod();
    this.connectionProperties = connectionProperties;
  }

  public void setConnectionURL(String connectionURL) {
    checkClosed();
    checkFactoryStateForSetMethod();
    this.connectionURL = connectionURL;
  }

  public void setConnectionUserName(String connectionUserName) {
    checkClosed();
    checkFactoryStateForSetMethod();
    this.connectionUserName = connectionUserName;
  }
    
  /**
   * Changes the shared query configuration, which each new manager's ignoreCache value is copied
   * from.
   */
  public void setIgnoreCache(boolean ignoreCache) {
    checkClosed();
    checkFactoryStateForSetMethod();
    masterConfig.getQueryConfiguration().setIgnoreCache(ignoreCache);
  }

  /**
   * Unguarded by the seal, like the other setters without checkFactoryStateForSetMethod, so it
   * also changes masterConfig after initialization.
   */
  public void setLogging(boolean logging) {
    checkClosed();
    masterConfig.setLogging(logging);
  }
  
  /**
   * Pool limits are read only when init builds the pool; a maximum below the minimum makes that
   * build throw.
   */
  public void setMaxPool(int maxPool) {
    checkClosed();
    checkFactoryStateForSetMethod();
    masterConfig.setPMPoolMax(maxPool);
  }

  public void setMinPool(int minPool) {
    checkClosed();
    checkFactoryStateForSetMethod();
    masterConfig.setPMPoolMin(minPool);
  }

  public void setMsWait(int msWait) {
    checkClosed();
    checkFactoryStateForSetMethod();
    masterConfig.setPMPoolWait(msWait);
  }

  public void setMultithreaded(boolean multithreaded) {
    checkClosed();
    checkFactoryStateForSetMethod();
    masterConfig.setMultithreaded(multithreaded);
  }
  
  public void setNontransactionalRead(boolean nontransactionalRead) {
    checkClosed();
    checkFactoryStateForSetMethod();
    masterConfig.setNontransactionalRead(nontransactionalRead);
  }

  /**
   * No seal check, so this stays changeable on the factory configuration after the first manager.
   */
  public void setNontransactionalWrite(boolean nontransactionalWrite) {
    checkClosed();
    masterConfig.setNontransactionalWrite(nontransactionalWrite);
  }

  public void setOptimistic(boolean optimistic) {
    checkClosed();
    checkFactoryStateForSetMethod();
    masterConfig.setOptimistic(optimistic);
  }

  public void setPessimisticWait(boolean pessimisticWait) {
    checkClosed();
    masterConfig.setPessimisticWait(pessimisticWait);
  }

  public void setRestoreValues(boolean restoreValues) {
    checkClosed();
    checkFactoryStateForSetMethod();
    masterConfig.setRestoreValues(restoreValues);
  }

  public void setRetainValues(boolean retainValues) {
    checkClosed();
    checkFactoryStateForSetMethod();
    masterConfig.setRetainValues(retainValues);
  }
  
  public boolean isEnableSharedCache() {
    return masterConfig.getCacheConfiguration().getSharedCacheConfiguration().isEnabled();
  } 
  
  public void setEnableSharedCache(boolean enabledSharedCache) {
    checkClosed();
    masterConfig.getCacheConfiguration().getSharedCacheConfiguration().setEnabled(enabledSharedCache);
  }
  
  public boolean isQueryFetchAll() {
    return masterConfig.getQueryConfiguration().isFetchAll();
  }
  
  public void setQueryFetchAll(boolean queryFetchAll) {
    checkClosed();
    masterConfig.getQueryConfiguration().setFetchAll(queryFetchAll);
  }
  
  public int getStatementBatchSize() {
    return masterConfig.getStatementBatchSize();
  }
  
  public void setStatementBatchSize(int batchSize) {
    checkClosed();
    masterConfig.setStatementBatchSize(batchSize);
  }
  
  public int getStatementBatchTypes() {
    return masterConfig.getStatementBatchTypes();
  }
  
  public void setStatementBatchTypes(int batchTypes) {
    checkClosed();
    masterConfig.setStatementBatchTypes(batchTypes);
  }
  
  public void setJoinStyle(int joinStyle) {
    checkClosed();
    masterConfig.setJoinStyle(joinStyle);
  }

  /**
   * Unsealing lets guarded setters work again, but init does not run a second time because
   * namingService is already set, so changed connection fields are not rebound.
   */
  public void setSealed(boolean sealed) {
    checkClosed();
    this.sealed = sealed;
  }

  public void setSystemClassLoader(ClassLoader systemClassLoader) {
    checkClosed();
    this.systemClassLoader = systemClassLoader;
  }

  /**
   * Read only when the transactional URL resource is bound during initialization.
   */
  public void setTransactionIsolation(int txIsolation) {
    checkClosed();
    checkFactoryStateForSetMethod();
    this.transactionIsolationLevel = txIsolation;
  }

  public Collection supportedOptions() {
    return new SupportedOptions();
  }

  /**
   * Works only after the first getPersistenceManager; before that namingService is null and the
   * call throws NullPointerException.
   */
  public DataStoreCache getDataStoreCache() {
    return (DataStoreCache) namingService.getService("ibo:CacheManager");
  }

  private boolean isValidConnection() {
    // Any configured connection resource is enough. Otherwise at least one connection setting must
    // be present, and empty strings or empty properties do not count.
    ConfigurationService.ConnectionResourceConfiguration[] conres = masterConfig.getConnectionResources();
    if (conres != null && conres.length > 0)
      return true;
    
    // After initialization connectionProperties may be an empty Properties created by the init
    // methods, which counts as absent here.
    return (
      !StringUtils.isEmpty(connectionURL) || m_connectionFactory != null
        || !StringUtils.isEmpty(m_connectionFactoryName)
        || connectionFactory2 != null
        || !StringUtils.isEmpty(connectionFactory2Name)
        || (connectionProperties != null && connectionProperties.size() != 0));
  }

  /**
   * @return Returns the closed.
   */
  public boolean isClosed() {
    return closed;
  }
  
  /**
   * Guarded by the seal; each manager's configuration is cloned from this value when the manager
   * is handed out.
   */
  public void setDetachAllOnCommit(boolean flag) {
    checkClosed();
    checkFactoryStateForSetMethod();
    masterConfig.setDetachAllOnCommit(flag);
  }
  
  public boolean getDetachAllOnCommit() {
    return masterConfig.getDetachAllOnCommit();
  }
  
  //JDO 2.0 methods
  public void setMapping(String mapping) {
    // Always throws; mapping cannot be set on this factory.
    throw ExceptionManager.createRuntimeException("IBO.PMFACTORY", 
        "[IBO#1041]", 
        "This JDO 2.0 specific feature is not supported yet.");
  }
  
  public String getMapping() {
    // Always throws, so there is no mapping name to read.
    throw ExceptionManager.createRuntimeException("IBO.PMFACTORY", 
        "[IBO#1041]", 
        "This JDO 2.0 specific feature is not supported yet.");
  }
  
  public void addInstanceLifecycleListener(
      InstanceLifecycleListener listener, Class[] classes) 
  {
    // Always throws; lifecycle listeners cannot be registered on this factory.
    throw ExceptionManager.createRuntimeException("IBO.PMFACTORY", 
        "[IBO#1041]", 
        "This JDO 2.0 specific feature is not supported yet.");
  }
  
  public void removeInstanceLifecycleListener(InstanceLifecycleListener listener) {
    // Always throws, like the add method above.
    throw ExceptionManager.createRuntimeException("IBO.PMFACTORY", 
        "[IBO#1041]", 
        "This JDO 2.0 specific feature is not supported yet.");
  }
}
