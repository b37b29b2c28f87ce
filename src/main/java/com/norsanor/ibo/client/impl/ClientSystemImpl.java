/*
 * Gives one persistence manager its own set of core services, tied to a transaction id (Xid)
 * created for each instance. The constructor builds a ClientNamingService around that id, the
 * factory, the manager and the configuration, and fetches the mapping service and resource manager
 * at once. The other services are looked up by name on first request and cached in fields. Most
 * getters call checkIfClosed, so they throw after close. getTransaction hands out a transaction
 * wrapper that is reinitialized whenever the previous transaction has completed.
 */
package com.norsanor.ibo.client.impl;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.client.JDOTransactionWrapperImpl;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.ClientNamingService;
import com.norsanor.ibo.core.services.ClientSystem;
import com.norsanor.ibo.core.services.DataStoreManagerService;
import com.norsanor.ibo.core.services.LockService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.ObjectIdentityService;
import com.norsanor.ibo.core.services.QueryService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.impl.server.datastore.DataStoreManager;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.state.StateService;
import com.norsanor.ibo.transfer.TransferService;

import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.transaction.xa.Xid;

public class ClientSystemImpl implements ClientSystem {

    /**
     * The Xid must exist before the naming service is created, because it is passed to it. The
     * mapping service and resource manager are then looked up from that naming service.
     */
    public ClientSystemImpl(PersistenceManagerFactory pmf, PersistenceManager pm, ConfigurationService configurationService) {
        m_pm = pm;
        m_configService = configurationService;
        xid = getNewXid();
        namingService = new ClientNamingService(xid, pmf, pm, configurationService);
        mappingService = (MappingService)namingService.getService("MANAGER_MAPPING");
        resManager = (ResourceManager)namingService.getService("MANAGER_RESOURCE");
    }

    public final void close() {
        if (D.debugIBO_CORE) {
            D.debug("IBO.CORE", this + ".close");
        }
        // A second close only logs; xid is still cleared below.
        if (closed) {
            if (D.debugIBO_CORE) {
                D.debug("IBO.CORE", this + ".close: ServerSystem closed before");
            }
        } else {
            // Order: the resource manager is closed for this xid, then the data store registered
            // under it is removed, and only then is the naming service closed. getResourceManager
            // still passes its closed check here because closed is set last.
            getResourceManager().close(xid);

            DataStoreManager dsm = (DataStoreManager)namingService.getService("MANAGER_DATASTORE");
            dsm.removeDataStore(null, xid);

            namingService.close();
            closed = true;
        }
        // Runs on every call, whether or not this call did the closing.
        this.xid = null;
    }

    public final CacheService getCacheService() {
        checkIfClosed();
        // Each lazily fetched service follows this pattern: it is looked up by name once, then
        // served from its field.
        if (cacheService == null) {
            cacheService = (CacheService)namingService.getService("SERVICE_CACHE");
        }
        return cacheService;
    }

    public final com.norsanor.ibo.conf.ConfigurationService getConfigurationService() {
        checkIfClosed();
        return m_configService;
    }

    public final com.norsanor.ibo.core.services.DataStoreManagerService getDataStoreManagerService() {
        checkIfClosed();
        if (dsms == null) {
            dsms = (DataStoreManagerService)namingService.getService("SERVICE_DSMS");
        }
        return dsms;
    }

    public final com.norsanor.ibo.core.services.LockService getLockService() {
        checkIfClosed();
        if (lockService == null) {
            lockService = (LockService)namingService.getService("SERVICE_LOCK");
        }
        return lockService;
    }

    public final com.norsanor.ibo.mapping.MappingService getMappingService() {
        checkIfClosed();
        return mappingService;
    }

    public final com.norsanor.ibo.core.services.ObjectIdentityService getObjectIdentityService() {
        checkIfClosed();
        if (objectIdentityService == null) {
            objectIdentityService = (ObjectIdentityService)namingService.getService("SERVICE_OBJECTIDENTITY");
        }
        return objectIdentityService;
    }

    public final com.norsanor.ibo.state.StateService getStateService() {
        checkIfClosed();
        if (objectService == null) {
            objectService = (StateService)namingService.getService("SERVICE_STATE");
        }
        return objectService;
    }

    public final com.norsanor.ibo.transfer.TransferService getTransferService() {
        checkIfClosed();
        if (m_jdoTransferService == null) {
            m_jdoTransferService = (TransferService)namingService.getService("SERVICE_TRANSFER");
        }
        return m_jdoTransferService;
    }

    public final QueryService getQueryService() {
        checkIfClosed();
        if (queryService == null) {
            queryService = (QueryService)namingService.getService("SERVICE_QUERY");
        }
        return queryService;
    }

    /**
     * Fetched in the constructor, unlike the lazily fetched services.
     */
    public final ResourceManager getResourceManager() {
        checkIfClosed();
        return resManager;
    }

    public final TransactionService getTransactionService() {
        checkIfClosed();
        if (taService == null) {
            taService = (TransactionService)namingService.getService("SERVICE_TRANSACTION");
        }
        return taService;
    }

    /**
     * Guards every service getter. getPersistenceManager, getTransactionObject and
     * getNamingService skip this check and keep answering after close.
     */
    private void checkIfClosed() {
        if (closed) {
            throw ExceptionManager.createRuntimeException("IBO.CORE", "[IBO#1031]", "ServerSystem");
        }
    }

    private com.norsanor.ibo.core.services.NamingService namingService;

    private Xid xid;

    private CacheService cacheService;

    /**
     * Set only by close and never reset, so a closed instance cannot be reopened.
     */
    private boolean closed = false;

    private ConfigurationService m_configService;

    private DataStoreManagerService dsms;

    private LockService lockService;

    private MappingService mappingService;

    private ObjectIdentityService objectIdentityService;

    private StateService objectService;

    private TransferService m_jdoTransferService;

    private QueryService queryService;

    private ResourceManager resManager;

    private TransactionService taService;

    /**
     * Each call creates a new XidImpl. Only the constructor calls it, so an instance holds one id
     * until close clears it.
     */
    private Xid getNewXid() {
        if (D.debugIBO_CORE) {
            D.debug("IBO.CORE", "getNewXid called");
        }
        return new com.norsanor.ibo.core.XidImpl();
    }

    private PersistenceManager m_pm;

    public final PersistenceManager getPersistenceManager() {
        return m_pm;
    }

    private JDOTransactionWrapperImpl m_ta;

    /**
     * Creates the wrapper on first use and reinitializes the same object once isCompleted reports
     * true, so the returned wrapper has been initialized at least once. The getters it calls throw
     * after close.
     */
    public final JDOTransactionWrapperImpl getTransaction() {
        if (m_ta == null) {
            m_ta = new JDOTransactionWrapperImpl();
            m_ta.init(getConfigurationService(), getTransactionService(), m_pm);
        }
        if (m_ta.isCompleted()) {
            m_ta.init(getConfigurationService(), getTransactionService(), m_pm);
        }
        return m_ta;
    }

    /**
     * Returns the current wrapper without creating or reinitializing it, so it is null before the
     * first getTransaction call.
     */
    public JDOTransactionWrapperImpl getTransactionObject() {
        return m_ta;
    }

    /**
     * The naming service releases its resources first, then the resource manager releases them for
     * this xid. After close, the naming service step still runs before getResourceManager throws.
     */
    public void releaseAllResources() {
        if (D.debugIBO_CORE) {
            D.debug("IBO.CORE", this + ".releaseAllResources");
        }
        namingService.releaseAllResources();
        getResourceManager().releaseAllResources(xid);
        if (D.debugIBO_CORE) {
            D.debug("IBO.CORE", this + ".releaseAllResources: ServerSystem  " + xid + "finished");
        }

    }

    public NamingService getNamingService() {
        return namingService;
    }
}
