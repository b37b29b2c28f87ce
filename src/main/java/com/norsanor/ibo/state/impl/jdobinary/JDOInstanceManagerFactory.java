/*
 * Builds JDOInstanceManager objects that bind a persistence-capable instance to a
 * PersistenceManager, and holds the services those managers use. The constructor looks up ten
 * services by name from the NamingService once; each new manager receives this factory and reads
 * the services through the getters. newManagedInstance creates a fresh instance of a class with
 * its manager already installed, while newInstanceManager attaches a new manager to an existing
 * object.
 */
package com.norsanor.ibo.state.impl.jdobinary;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.DataStoreManagerService;
import com.norsanor.ibo.core.services.LockService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.ObjectIdentityService;
import com.norsanor.ibo.core.services.ThreadSynchronizationService;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.fetchplan.FetchGroupService;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.InstanceManagerFactory;
import com.norsanor.ibo.transfer.TransferService;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;

public class JDOInstanceManagerFactory implements InstanceManagerFactory {

  private CacheService m_cacheServ;

  private TransactionService m_txServ;

  private LockService m_lockServ;

  private ConfigurationService m_confServ;

  private MappingService m_mapServ;

  private FetchGroupService m_fgServ;

  private ObjectIdentityService m_oidServ;

  private ThreadSynchronizationService m_threadServ;

  private DataStoreManagerService m_dsms;

  private TransferService m_transServ;

  /**
   * Each lookup result is cast to its service type, so a name bound to an object of another type
   * fails here with ClassCastException.
   */
  public JDOInstanceManagerFactory(final NamingService naming) {
    m_confServ = (ConfigurationService) naming
        .getService("MANAGER_CONFIG");
    m_txServ = (TransactionService) naming.getService("SERVICE_TRANSACTION");
    m_cacheServ = (CacheService) naming.getService("SERVICE_CACHE");
    m_lockServ = (LockService) naming.getService("SERVICE_LOCK");
    m_mapServ = (MappingService) naming.getService("MANAGER_MAPPING");
    m_fgServ = (FetchGroupService) naming
        .getService("MANAGER_FETCHGROUP");
    m_oidServ = (ObjectIdentityService) naming
        .getService("SERVICE_OBJECTIDENTITY");
    m_threadServ = (ThreadSynchronizationService) naming
        .getService("SERVICE_THREAD");
    m_dsms = (DataStoreManagerService) naming.getService("SERVICE_DSMS");
    m_transServ = (TransferService) naming.getService("SERVICE_TRANSFER");
  }

  /**
   * Creates a new pc instance of the given class managed by a new instance manager
   * bound to the given persistence manager.
   */
  public InstanceManager newManagedInstance(final PersistenceManager pm,
      final Class mic) {
    if (mic == null) {
      throw new IllegalArgumentException("Managed instance class must not null");
    }

    // The manager is created before the instance because JDOImplHelper.newInstance installs it as
    // the new object's state manager.
    JDOInstanceManager im = new JDOInstanceManager(this);

    // JDOImplHelper knows only classes whose static initializer has run and registered them.
    try {
      Class.forName(mic.getName(), true, mic.getClassLoader());
    } catch (ClassNotFoundException e) {
      // A ClassNotFoundException becomes a runtime exception with code IBO#1105 naming the class;
      // the same code is used when no instance is produced.
      throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#1105]", e, "class=" + mic);
    }

    PersistenceCapable pc = JDOImplHelper.getInstance().newInstance(mic, im);
    if (pc == null) {
      throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#1105]",
          "class=" + mic);
    }

    // The manager learns its instance and persistence manager only after creation, because it was
    // needed earlier to build the instance.
    im.setManagedInstance(pc);
    im.setPersistenceManager(pm);

    return im;

  }

  public InstanceManager newInstanceManager(final PersistenceManager pm,
      final Object instance) {
    if (instance == null) {
      throw new IllegalArgumentException("Managed instance must not null");
    }

    PersistenceCapable pc = JDOUtilities.castToPersistenceCapable(instance);

    JDOInstanceManager im = new JDOInstanceManager(this);

    // The instance and persistence manager are set before jdoReplaceStateManager, so the manager
    // is complete by the time the instance uses it. Under the JDO contract, an instance that
    // already has a manager asks that manager to approve the swap.
    im.setManagedInstance(instance);
    im.setPersistenceManager(pm);

    pc.jdoReplaceStateManager(im);

    return im;

  }

  /**
   * Returns null for a null argument; otherwise the id comes from the instance's own
   * jdoGetObjectId.
   */
  public Object getObjectId(final Object instance) {
    if (instance == null) {
      return null;
    }
    PersistenceCapable pc = JDOUtilities.castToPersistenceCapable(instance);
    return pc.jdoGetObjectId();
  }

  /**
   * The getters return the services fetched in the constructor, which this class never reassigns.
   */
  public CacheService getCacheService() {
    return m_cacheServ;
  }

  public TransactionService getTransactionService() {
    return m_txServ;
  }

  public LockService getLockService() {
    return m_lockServ;
  }

  public ConfigurationService getConfigurationService() {
    return m_confServ;
  }

  public MappingService getMappingService() {
    return m_mapServ;
  }

  public FetchGroupService getFetchGroupService() {
    return m_fgServ;
  }

  public ObjectIdentityService getObjectIdentityService() {
    return m_oidServ;
  }

  public ThreadSynchronizationService getThreadSynchronizationService() {
    return m_threadServ;
  }

  public DataStoreManagerService getDataStoreManagerService() {
    return m_dsms;
  }

  public TransferService getJDOTransferService() {
    return m_transServ;
  }

}
