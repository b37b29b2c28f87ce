/*
 * Gives one session its data store: inside a running transaction, the store the shared manager
 * cached under the session's xid; otherwise a fresh non-transactional one. init must run first,
 * because it captures the xid, the transaction service and the manager used here.
 */
package com.norsanor.ibo.core.services.impl.server.datastore;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.DataStoreManagerService;
import com.norsanor.ibo.core.services.DataStoreService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.TransactionService;

import javax.transaction.xa.Xid;

public class DataStoreManagerServiceImpl implements DataStoreManagerService {

    @Override
    public void close() {
        // A null store is enough because the manager picks the entry by xid alone.
        dataStoreManager.removeDataStore(null,virtualXid);
    }

    @Override
    public void releaseAllResources() {
        // nothing
    }

    @Override
    public void init(NamingService namingService) {
        this.virtualXid = namingService.getXid();
        this.namingService = namingService;

        taService = (TransactionService)namingService.getService("SERVICE_TRANSACTION");

        dataStoreManager = (DataStoreManager)namingService.getService(
            "MANAGER_DATASTORE");
    }

    @Override
    public DataStoreService getDataStore() {
        DataStoreServiceImpl dss =null;
        final boolean runningTransaction = taService.isRunningTransaction();
        if(runningTransaction) {
            // Expects the manager to have cached a store for this xid when the transaction was
            // created.
            dss = dataStoreManager.getDataStore(virtualXid);
            if(D.debugIBO_DATASTORE) {
                D.debug("IBO.DATASTORE",this+".getDataStore: returning transactional ds="+dss
                    +" for xid="+virtualXid);
            }
        } else {
            dss = dataStoreManager.getDataStore(null);
            if(D.debugIBO_DATASTORE) {
                D.debug("IBO.DATASTORE",this+".getDataStore: returning non-transactional ds="+dss
                    +" for xid="+virtualXid);
            }
        }
        // A fresh non-transactional store arrives uninitialized and is set up with this session's
        // naming service; a cached transactional store was already initialized by the manager.
        if (!dss.isInitialized()) {
            dss.init(namingService);
        }
        return dss;
    }

    /**
     * original virtual xid for this session
     */
    private Xid virtualXid;

    private NamingService namingService; // keeps the reference to original naming service

    private TransactionService taService;

    private DataStoreManager dataStoreManager;


}
