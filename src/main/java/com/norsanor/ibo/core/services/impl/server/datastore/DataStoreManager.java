/*
 * Owns one data store per transaction xid. init subscribes this manager through the transaction
 * manager's shared registration, so each new transaction reaches transactionCreated. That method
 * builds the store for the xid, initializes it, caches it and attaches it to the transaction.
 * Callers then fetch it by xid and remove it when done.
 */
package com.norsanor.ibo.core.services.impl.server.datastore;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.ClientNamingService;
import com.norsanor.ibo.core.services.DataStoreService;
import com.norsanor.ibo.core.services.IBOTransaction;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.PostTransactionCreationListener;
import com.norsanor.ibo.core.services.Service;
import com.norsanor.ibo.core.services.TransactionManager;
import com.norsanor.ibo.core.services.impl.generics.tx.TransactionRegistration;

import java.util.HashMap;
import java.util.Map;

import javax.transaction.xa.Xid;

/**
 * Implements a DataStoreManager. Contains a Map between xids and
 * datastores. Default behavior lets every tx (and xid) have an
 * unique datastore.
 */
public class DataStoreManager
implements Service, PostTransactionCreationListener {

    public void close() {
    }

    public void releaseAllResources() {
    }

    /* (non-Javadoc)
     * @see com.norsanor.ibo.core.services.Service#init(
     *      com.norsanor.ibo.core.services.NamingService)
     */
    @Override
    public void init(NamingService naming) {
        // Later calls return at once; the registration would ignore a second subscription of this
        // same manager anyway.
        if(initialized) { //init may be invoked many times
            return;
        }
        TransactionManager tm = (TransactionManager)naming.getService(
            "MANAGER_TRANSACTION");
        TransactionRegistration reg = TransactionRegistration.getInstance(tm);
        reg.addPostTransactionCreationListener(this);
        initialized = true;
    }

    public DataStoreManager() {
        if(D.debugIBO_DATASTORE) D.debug("IBO.DATASTORE",this+" constructed");
    }

    /**
     * A null xid returns a new store that is neither cached nor initialized, so each call gets a
     * different one. An xid with no cached store yields null.
     */
    public DataStoreServiceImpl getDataStore(Xid xid) {
        if(xid == null) {
            if(D.debugIBO_DATASTORE) {
                D.info("IBO.DATASTORE",this+".getDataStore("+xid
                    +"): returning nontransactional datastore");
            }
            return new DataStoreServiceImpl();
        }
        if(D.debugIBO_DATASTORE) {
            D.debug("IBO.DATASTORE",this
                +".getDataStoreForXid: returning transactional datastore for xid="
                +xid);
        }
        return dsMap.get(xid);
    }

    /**
     * Only the xid selects the entry; ds appears only in the log text, so the store removed need
     * not be the one passed.
     */
    public void removeDataStore(DataStoreService ds, Xid xid) {
        if(xid!=null) {
            Object result = dsMap.remove(xid);
            if(D.debugIBO_DATASTORE) {
                if (result == null) {
                    D.warn("IBO.DATASTORE",this+".removeDataStore failed "
                        +" dataStore for tx="+xid+": "+ds);
                } else {
                    D.debug("IBO.DATASTORE",this+".removeDataStore removed"
                        +" dataStore="+ds+" for tx="+xid);
                }
            }
        } else {
            if(D.debugIBO_DATASTORE) {
                D.warn("IBO.DATASTORE",this+".removeDataStore failed - xid = null");
            }
        }
    }

    @Override
    public void transactionCreated(IBOTransaction ta) {
        if(D.debugIBO_DATASTORE) {
            D.debug("IBO.DATASTORE",this+".transactionCreated, tx="+ta);
        }
        // for this tx the data store may be already created
        DataStoreServiceImpl dss = dsMap.get(ta.getXid());
        if (dss == null){
            if(D.debugIBO_DATASTORE) {
                D.debug("IBO.DATASTORE", "transactionCreated, creating new data store");
            }
            dss = new DataStoreServiceImpl();
            dss.init(ClientNamingService.getInstance(ta.getXid()));
            dsMap.put(ta.getXid(), dss);
        }

        try {
            if(D.debugIBO_DATASTORE) {
                D.debug("IBO.DATASTORE",this+" added ds="+dss+" as data store sync");
            }
            // Failures here are printed and rethrown. The store remains in the map even if it was
            // never attached as a synchronization.
            ta.addDataStoreSynchronization(dss);
        } catch(Exception e) { //SYSTEM EXCEPTION!?
            e.printStackTrace();
            throw new IllegalStateException("Could not add data store synchronization for tx="+ta, e);
        }
    }


    /**
     * Keyed by Xid equals and hashCode; entries stay until removeDataStore.
     */
    private Map<Xid,DataStoreServiceImpl> dsMap
        = new HashMap<Xid,DataStoreServiceImpl>();

    private boolean initialized;
}
