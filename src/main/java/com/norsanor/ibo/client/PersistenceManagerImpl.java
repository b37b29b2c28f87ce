package com.norsanor.ibo.client;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.client.impl.JDOConnectionImpl;
import com.norsanor.ibo.client.impl.JDORUserJDOConnectionImpl;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.ClientSystem;
import com.norsanor.ibo.core.services.DataStoreManagerService;
import com.norsanor.ibo.core.services.DataStoreService;
import com.norsanor.ibo.core.services.ResourceManager;
import com.norsanor.ibo.core.services.ThreadSynchronizationService;
import com.norsanor.ibo.core.services.impl.server.datastore.DataStoreServiceImpl;
import com.norsanor.ibo.mapping.fetchplan.IBOFetchPlan;
import com.norsanor.ibo.mapping.fetchplan.impl.IBOFetchPlanImpl;

import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jdo.Extent;
import javax.jdo.FetchPlan;
import javax.jdo.JDOException;
import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.Query;
import javax.jdo.Transaction;
import javax.jdo.datastore.JDOConnection;
import javax.jdo.datastore.Sequence;
import javax.jdo.listener.InstanceLifecycleListener;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * Every public operation except a few getters runs under the client's thread synchronization lock
 * and checks isClosed first. Most work is delegated to the state, cache, query, mapping and
 * transfer services of the client system.
 */
public class PersistenceManagerImpl implements IBOPersistenceManager {

  private ClientSystem client;
  private PersistenceManagerFactoryImpl factory;
  protected boolean isClosed;
  protected ThreadSynchronizationService threadSynchronizationService;
  private Object userObject;
  private Map m_userObjects;

    /**
     * A null argument also fails here, because null is not an instance of PersistenceCapable.
     */
    private static final PersistenceCapable castToPersistenceCapable(Object pc) {
        if (!(pc instanceof PersistenceCapable)) {
            throw ExceptionManager.createRuntimeException("IBO.PM", "[IBO#2010]", "pc=" + pc);
        }
        return (PersistenceCapable) pc;
    }

    /**
     * Null elements are dropped rather than rejected, so the result can be shorter than the input.
     * For example, {a, null, b} yields {a, b}. Non-null elements keep their order.
     */
    private static final PersistenceCapable[] castToPersistenceCapableAll(Object[] objects) {
        List al = new ArrayList();
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null) al.add(castToPersistenceCapable(objects[i]));
        }
        return (PersistenceCapable[])al.toArray(new PersistenceCapable[0]);
    }
/*This utility method is used for throwing an exception if the Collection argument is null 
 * */

    private static final void checkIfNull(Object o, String message) {
        if (o == null)
            throw new NullPointerException(message);
    }

    /**
     * The manager is usable only after init supplies the client system and lock service.
     */
    public PersistenceManagerImpl(PersistenceManagerFactoryImpl factory) {
        this.factory = factory;
        isClosed = false;
    }
/**
 * Raises an error if the argument persistence-capable instance is actively managed by a different persistence manager.
 *
 * @param pc The persistence-capable instance to check.
 */
/*Raises an error if the argument persistence-capable instance is actively managed by a different persistence manager.  */
    private final void checkSamePersistenceManager(PersistenceCapable pc) {
        // An instance with no manager, or one already managed by this manager, is always accepted.
        if (pc.jdoGetPersistenceManager() == null//null is allowed
         || pc.jdoGetPersistenceManager() == this//also same PMs allowed
        ) {
            return;
        }

	PersistenceManager other = pc.jdoGetPersistenceManager();
	/*two persistence managers are equal if the have the same Name-XID value. That is most likely the case if the are from
	* the same factory. But is not necessarily the case if two factories are used that connect to the same data store (RAR).
*/
	if (other instanceof PersistenceManagerImpl &&
		((PersistenceManagerImpl)other).getClientSystem().getNamingService().getXid().equals(
		getClientSystem().getNamingService().getXid())) {
            return;
        }
        throw ExceptionManager.createRuntimeException("IBO.PM", "[IBO#2024]", null);
    }

    private final void checkSamePersistenceManagerAll(PersistenceCapable[] pcs) {
        for (int i = 0; i < pcs.length; i++) {
            checkSamePersistenceManager(pcs[i]);
        }
    }
/**
 * Closes the PersistenceManager. Before closing a PersistenceManager, the application must end all transactions in progress. If an active transaction is detected while attempting to close the PersistenceManager, an exception is thrown.
 * 
 * After closing a PersistenceManager, invoking most of its methods will result in an exception.
 * 
 * The <code>close</code> method is reentrant.<br>
 * 
 */
    public void close() {
		// The lock must be taken before isClosed is read, so that two concurrent close calls
		// cannot both release resources. The lock is also taken again by currentTransaction and
		// releaseAllResources while it is held here, so it has to allow the holding thread to
		// re-enter.
		try{
			threadSynchronizationService.lock();

			if (isClosed) {
				return;
			}
			// An active transaction makes close throw before anything is released, so the manager
			// stays open and usable.
			if (currentTransaction().isActive()) {
				throw ExceptionManager.createRuntimeException("IBO.PM", "[IBO#1047]", null);
			}

			if (D.debugIBO_PM) {
				D.debug("IBO.PM", this + ".close: PM in non managed environment");
			}

			// The order matters. releaseAllResources and getClientSystem both call checkIfClosed,
			// so they must run before isClosed is set. client is cleared only after the client
			// system has been closed. The factory is notified last.
			releaseAllResources();
			getClientSystem().close();

			client = null;
			isClosed = true;
			if (factory != null) {
				factory.close(this);
			}
		}finally{
			threadSynchronizationService.unlock();
		}
    }
/**
 * Returns the Transaction instance associated with this PersistenceManager.
 *
 * @return the current Transaction instance associated with this PersistenceManager
 */
    public Transaction currentTransaction() {
    	try{
    		threadSynchronizationService.lock();
		checkIfClosed();
	        return getClientSystem().getTransaction();
    	}finally{
    		threadSynchronizationService.unlock();
    	}
    }
/*Deletes the persistent instance from the data store. A null parameter is ignored.
* */
    public void deletePersistent(Object pc) {
    	if (pc == null)
    		return;
    	try{
    		// The lock is taken only for non-null arguments, so a null call costs nothing and
    		// never fails, even after close.
    		threadSynchronizationService.lock();
    		// Order of checks: closed, type, owning manager, then persistence. A transient
    		// instance throws IBO#1037 with its object id.
    		checkIfClosed();
    		PersistenceCapable pcc = castToPersistenceCapable(pc);
    		checkSamePersistenceManager(pcc);
    		if (!pcc.jdoIsPersistent()) {
    			throw ExceptionManager.createRuntimeException("IBO.PM", "[IBO#1037]", "oid=" + pcc.jdoGetObjectId());
    		}
    		//Delegate the PersistenceManager call to StateService
    		getClientSystem().getStateService().deletePersistent(pcc);
    	}finally{
    		threadSynchronizationService.unlock();
    	}
    }

    public void deletePersistentAll(Collection pcs) {
        checkIfNull(pcs, "Parameter Collection [0] must not be null");
        //delete each instance in the collection
	try{
		threadSynchronizationService.lock();

		checkIfClosed();
		//Delegate the PersistenceManager call to StateService collection
		getClientSystem().getStateService().deletePersistentAll(pcs);
	}finally{
		threadSynchronizationService.unlock();
	}
    }
/*Deletes the persistent instances from the data store. Null elements of the array are ignored.
* */


    public void deletePersistentAll(Object[] pcs) {
        checkIfNull(pcs, "Parameter Collection [0] must not be null");
		try{
			threadSynchronizationService.lock();
			checkIfClosed();
			// Null elements vanish in the cast step. Every remaining element must be persistence
			// capable and belong to this manager or an equivalent one before anything is deleted.
			PersistenceCapable[] pcsArray = castToPersistenceCapableAll(pcs);
			checkSamePersistenceManagerAll(pcsArray);
			getClientSystem().getStateService().deletePersistentAll(Arrays.asList(pcsArray));
		}finally{
			threadSynchronizationService.unlock();
		}
    }
/*Closes the PersistenceManager without releasing its resources or checking for an active transaction.
* */

    public void destroy() {
    	try{
    		threadSynchronizationService.lock();
    		if (isClosed) {
		    return;
		}
		client = null;
		isClosed = true;
		if (factory != null) {
		    factory.close(this);
		}
    	}finally{
    		threadSynchronizationService.unlock();
    	}
    }
/*Removes the instance from the cache managed by this PersistenceManager. If the instance is dirty, new, or deleted, then the cache is not changed. A null parameter is ignored.
* */
    public void evict(Object pc) {
        if (pc != null) {
			try{
				threadSynchronizationService.lock();

				checkIfClosed();

				// spec says: if it is dirty, new, or deleted,
	    			//then the cache is not changed
				PersistenceCapable pcc = castToPersistenceCapable(pc);
				// Dirty, new and deleted instances are left in the cache. Evicting them would
				// discard changes not yet flushed.
				if (pcc.jdoIsDeleted() || pcc.jdoIsDirty() || pcc.jdoIsNew()) {
					return;
				}
				getClientSystem().getCacheService().evict(castToPersistenceCapable(pc));
			}finally{
				threadSynchronizationService.unlock();
			}
        }else{
        	return;
        }

    }
/* Removes all persistent instances controlled by this PersistenceManager from the cache managed by this PersistenceManager.
* */

    public void evictAll() {
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	// Evicts every instance the cache service returns. Each one still goes through the
        	// per-instance check in evict, so dirty, new and deleted instances remain.
        	evictAll(getClientSystem().getCacheService().getAll());
        }finally{
        	threadSynchronizationService.unlock();
        }
    }

    public void evictAll(Collection pcs) {
        checkIfNull(pcs, "Parameter Collection [0] must not be null");
        //Evict each instance in the collection
	try{
		threadSynchronizationService.lock();
		checkIfClosed();
		evictAll(pcs.toArray());
	}finally{
		threadSynchronizationService.unlock();
	}
    }

    public void evictAll(Object[] pcs) {
        checkIfNull(pcs, "Parameter Object[] [0] must not be null");
        //evict each instance in the array
	try{
		threadSynchronizationService.lock();

		checkIfClosed();
        	for (int i = 0; i < pcs.length; i++) {
            		evict(pcs[i]);
        	}
	}finally{
		threadSynchronizationService.unlock();
	}
    }

    /**
     * Every delegating method goes through this getter. After close or shutdown it throws IBO#2008
     * instead of returning the cleared client.
     */
    public ClientSystem getClientSystem() {
        checkIfClosed();
        return client;
    }

    public ConfigurationService getConfigurationService() {
        return getClientSystem().getConfigurationService();
    }
/*Returns an Extent instance for the specified parameters.
 * By default, subclasses are included.
 *
 */

    public Extent getExtent(Class persistenceCapableClass) {
        return getExtent(persistenceCapableClass, true);
    }
//Returns an Extent instance for the specified parameters.
    public Extent getExtent(Class persistenceCapableClass, boolean subclasses) {
        checkIfNull(persistenceCapableClass, "Parameter Class [0] must not be null");

	try{
		threadSynchronizationService.lock();
		checkIfClosed();
	    	//Delegate to the query service
		return getClientSystem().getQueryService().getExtend(
		    this, persistenceCapableClass, subclasses);
	}finally{
		threadSynchronizationService.unlock();
	}
    }
/* Returns whether this PersistenceManager ignores the cache when executing Query instances.<br>
 *
 */
    public boolean getIgnoreCache() {
        try{
        	threadSynchronizationService.lock();
        	return getClientSystem().getConfigurationService().getQueryConfiguration().isIgnoreCache();
        }finally{
        	threadSynchronizationService.unlock();
        }
    }

    /**
     * This is read without the lock, and it fails after close through getClientSystem.
     */
    public boolean getMultithreaded() {
        return getConfigurationService().getMultithreaded();
    }
/*Returns a persistence-capable instance corresponding to the oid.
The validate parameter specifies whether the instance must be validated in the data store. 
A null oid raises an exception.
 */
    public Object getObjectById(Object oid, boolean validate) {
        // A null oid is rejected before the lock is taken. Lookup goes through the cache service
        // with the currently configured fetch plan.
        if (oid == null)
            throw ExceptionManager.createRuntimeException("IBO.PM", "[IBO#0012]", "null");
         try{
         	threadSynchronizationService.lock();
         	//Delegate call to the cache service
         	checkIfClosed();
		Object o = getClientSystem().getCacheService().getObjectById(oid,validate,getConfigurationService().getQueryConfiguration().getFetchPlan());
		if (D.debugIBO_PM) {
		    D.debug("IBO.PM", this + ".getObjectById: result=" + D.getClassNameAndHash(o));
		}
        	return o;
        }finally{
        	threadSynchronizationService.unlock();
        }
    }


    public Object getObjectById(Object oid) {
        return getObjectById(oid, true);
    }
//Returns a persistence-capable instance corresponding to the class
    public Object getObjectById(Class cls, Object key) {
        // The oid is built from the class mapping of cls, and the instance is always validated.
        return getObjectById(newObjectIdInstance(cls, key), true);
    }
/**
 * Returns a Collection of persistence-capable instances corresponding to the Collection of oids.
 *
 * Ordering is preserved: iterating over the returned collection gives the instances in the order of the oid parameter.
 */

    public Collection getObjectsById(Collection oids) {
        return getObjectsById(oids, true);
    }
/*Returns an array of persistence-capable instances corresponding to the array of oids.
The validate parameter specifies whether each instance must be validated in the data store. 
Ordering is preserved: iterating over the returned array gives the instances in the order of the oid parameter.
 */

    public Object[] getObjectsById(Object[] oids) {
        return getObjectsById(oids, true);
    }
    /**
     * The result list follows the iteration order of oids, one entry per oid. The lock is held
     * across all lookups, so the batch runs without other threads acting in between.
     */
    public Collection getObjectsById(Collection oids, boolean validate) {
        try{
        	threadSynchronizationService.lock();

        	Iterator it = oids.iterator();
		Collection objects = new ArrayList();
		while (it.hasNext()) {
		    Object obj = getObjectById(it.next(), validate);
		    objects.add(obj);
        	}
        	return objects;
        }finally{
        	threadSynchronizationService.unlock();
        }
    }

    /**
     * The array is viewed as a list, so element order and count are preserved in the returned
     * array.
     */
    public Object[] getObjectsById(Object[] oids, boolean validate) {
        // Null oids inside the array reach getObjectById, which rejects them with IBO#0012.
        return getObjectsById(Arrays.asList(oids), validate).toArray();
    }

    /**
     * Null, non-persistence-capable and non-persistent arguments all return null rather than
     * throwing. Only the last of these takes the lock.
     */
    public Object getObjectId(Object o) {
        if (o == null) {
            return null;
        }
        if (!(o instanceof PersistenceCapable))
	    return null;
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	PersistenceCapable pc = castToPersistenceCapable(o);
		if (!pc.jdoIsPersistent()) {
		    return null;
		}
		return pc.jdoGetObjectId();
        }finally{
        	threadSynchronizationService.unlock();
        }

    }

    public Class getObjectIdClass(Class cls) {
        if (cls == null || Modifier.isAbstract(cls.getModifiers())) {
            return null;
        }
        // Abstract classes, null and classes that do not implement PersistenceCapable return null
        // before the lock is taken.
        if (!PersistenceCapable.class.isAssignableFrom(cls)) {
	    return null;
	 }
	try{
		threadSynchronizationService.lock();
		checkIfClosed();
	    //Delegate call to the mappingService
		return getClientSystem().getMappingService().getClassMapping(cls).getObjectIdClass();
	}finally{
		threadSynchronizationService.unlock();
	}
    }
/*
 Returns the PersistenceManagerFactory responsible for creating this PersistenceManager instance.
 */
    public PersistenceManagerFactory getPersistenceManagerFactory() {
        checkIfClosed();
        return factory;
    }
/*Returns the oid of the instance, the same as getObjectId.
* */
    public Object getTransactionalObjectId(Object pc) {
        return getObjectId(pc);
    }
/*Returns the user object for this PersistenceManager instance.
 */
    public Object getUserObject() {
        try{
        	threadSynchronizationService.lock();
		checkIfClosed();
        	return userObject;
        }finally{
        	threadSynchronizationService.unlock();
        }
    }

    /**
     * threadSynchronizationService stays null until init runs, so every method that locks fails
     * before init. init also reopens the manager by clearing isClosed.
     */
    public void init(ClientSystem client) {
        //Set the client system to the environment
        this.client = client;
	isClosed = false;
	//Remember the threadSynchronication service to allow the sync in the close routine
	threadSynchronizationService = (ThreadSynchronizationService)client.getNamingService().
				getService("SERVICE_THREAD");
    }
/*invalidate the state of an instance. A null parameter is ignored.
 */
    public void invalidate(Object obj) {
        if (obj != null) {
			try{
				threadSynchronizationService.lock();
				checkIfClosed();
				// Transient instances are silently ignored, so only persistent state is
				// invalidated.
				PersistenceCapable pc = castToPersistenceCapable(obj);
				if (!pc.jdoIsPersistent()) {
					return;
				}
				//Delegate to the state service
				getClientSystem().getStateService().invalidate(pc);
			}finally{
				threadSynchronizationService.unlock();
			}
        }else{
        	return;
        }

    }
/*Returns whether this PersistenceManager is closed.
 */
    public boolean isClosed() {
        return isClosed;
    }
/*Causes the instance to transition to persistent-nontransactional. A null parameter is ignored.
 */

    public void makeNontransactional(Object pc) {
        if (pc != null) {
		try{
			threadSynchronizationService.lock();
       			checkIfClosed();
	        	//Delegate to the state service
	        	getClientSystem().getStateService().makeNontransactional(pc);
		}finally{
			threadSynchronizationService.unlock();
		}
        }else{
        	return;
        }

    }
//Causes the instances to transition to persistent-nontransactional.
    public void makeNontransactionalAll(Collection pcs) {
        checkIfNull(pcs, "Parameter Collection [0] must not be null");
        //Call each instance in the collection
	try{
		threadSynchronizationService.lock();
		checkIfClosed();
		//Delegate call to the state service
		getClientSystem().getStateService().makeNontransactionalAll(pcs);
	}finally{
		threadSynchronizationService.unlock();
	}
    }

    public void makeNontransactionalAll(Object[] pcs) {
        checkIfNull(pcs, "Parameter Object[] [0] must not be null");
        //Call each instance in the array
	try{
		threadSynchronizationService.lock();
		checkIfClosed();
 		//Delegate to the state service
		getClientSystem().getStateService().makeNontransactionalAll(Arrays.asList(pcs));
	}finally{
		threadSynchronizationService.unlock();
	}
    }
/*immediately makes it persistent in the datastore.
* */
    public Object makePersistent(Object pc) {
        try{
        	threadSynchronizationService.lock();
		checkIfClosed();
        	return makePersistent0(pc);
        }finally{
        	threadSynchronizationService.unlock();
        }
    }


    public Collection makePersistentAll(Collection pcs) {
        checkIfNull(pcs, "Parameter Collection [0] must not be null");
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	// Results keep the iteration order of pcs. Each entry is either the argument itself
        	// or, for a detached instance, its attached copy.
        	List resultList = new ArrayList(pcs.size());
        	Iterator it = pcs.iterator();
		while (it.hasNext()) {
		    Object element = it.next();
	        resultList.add(makePersistent0(element));
        	}
        	return resultList;
        }finally{
        	threadSynchronizationService.unlock();
        }
    }
/*immediately makes them persistent in the datastore. There must be a currently active Transaction.
* */
    public Object[] makePersistentAll(Object[] pcs) {
        checkIfNull(pcs, "Parameter Object[] [0] must not be null");
    	try{
    		threadSynchronizationService.lock();
		checkIfClosed();
    		Object[] resultArray = new Object[pcs.length];
		for (int i = 0; i < pcs.length; i++) {
		    resultArray[i] = makePersistent0(pcs[i]);
        	}
        	return resultArray;
    	}finally{
    		threadSynchronizationService.unlock();
    	}
    }

    /**
     * Null is returned unchanged, so in the bulk variants a null element yields null in the same
     * result position.
     */
    private Object makePersistent0(Object o) {
        if (o == null)
            return o;
        // The checks run in this order: type, owning manager, active transaction. A
        // non-persistence-capable argument therefore fails with IBO#2010 even when no transaction
        // is active.
        PersistenceCapable pc = castToPersistenceCapable(o);
        checkSamePersistenceManager(pc);
        checkActiveTransaction();
        // A detached instance is attached through the transfer service. The copy it returns goes
        // back to the caller instead of the argument, so callers must use the return value.
        if (JDOHelper.isDetached(pc)) {
            //Delegate to the transferservice
            return getClientSystem().getTransferService().attachCopy(pc);
        }
        //Delegate to the state service
        getClientSystem().getStateService().makePersistent(pc, false);
        //The spec says, we must return the same object we got...
        return o;
    }

    private void checkIfClosed() {
        if (isClosed)
            throw ExceptionManager.createRuntimeException("IBO.CORE", "[IBO#2008]", "");
    }

    /**
     * This calls currentTransaction, which locks again and checks isClosed, so callers may invoke
     * it while already holding the lock.
     */
    private final void checkActiveTransaction() {
        if (!currentTransaction().isActive())
            throw ExceptionManager.createRuntimeException("IBO.CORE", "[IBO#2103]", "");
    }
/*transitions instance to transactional. There must be a currently active Transaction.
* */
    public void makeTransactional(Object pc) {
        if (pc != null) {
		try{
			threadSynchronizationService.lock();
			checkIfClosed();
        		checkActiveTransaction();
	        	//Delegate to the state service
	        	getClientSystem().getStateService().makeTransactional(pc);
		}finally{
			threadSynchronizationService.unlock();
		}
        }else{
        	return;
        }

    }

    public void makeTransactionalAll(Collection pcs) {
        checkIfNull(pcs, "Parameter Collection [0] must not be null");
        //Call each instance in the collection
	try{
		threadSynchronizationService.lock();
		checkIfClosed();
		checkActiveTransaction();
 		//Delegate call to the state service
		getClientSystem().getStateService().makeTransactionalAll(pcs);
	}finally{
		threadSynchronizationService.unlock();
	}
    }

    public void makeTransactionalAll(Object[] pcs) {
    	try{
    		threadSynchronizationService.lock();
		checkIfClosed();
 		// Unlike the collection overload, the null check here runs after the lock is taken and the
 		// closed check has passed.
 		checkIfNull(pcs, "Parameter Object[] [0] must not be null");
        	checkActiveTransaction();
		//Delegate to the state service
		getClientSystem().getStateService().makeTransactionalAll(Arrays.asList(pcs));
    	}finally{
    		threadSynchronizationService.unlock();
    	}
    }
/*Transitions a persistent instance to transient. Dirty instances raise an exception.
* */
    public void makeTransient(Object pc) {
        if (pc != null) {
		try{
			threadSynchronizationService.lock();
       			checkIfClosed();
	        	PersistenceCapable _pc = castToPersistenceCapable(pc);
		if (!_pc.jdoIsPersistent()) {
		    return;
		}
		// Only persistent instances reach this check, because transient ones return early as a
		// no-op.
		if (_pc.jdoIsDirty()) {
		    throw ExceptionManager.createRuntimeException("IBO.CORE", "[IBO#2104]", "oid=" + _pc.jdoGetObjectId());
		}
        	//Delegate to the state service
        	getClientSystem().getStateService().makeTransient(pc);
		}finally{
			threadSynchronizationService.unlock();
		}
        }else{
        	return;
        }

    }


    public void makeTransient(Object pc, boolean useFetchPlan) {
        if (pc != null) {
		// With useFetchPlan the configured fetch plan is applied first and the transfer service
		// performs the transition. Without it, the plain makeTransient path and its dirty check
		// are used.
		if(!useFetchPlan){
			makeTransient(pc);
		}else{
			try{
				threadSynchronizationService.lock();
				//Apply the given fetch plan
				getClientSystem().getTransferService().applyFetchPlan(
					getConfigurationService().getQueryConfiguration().getFetchPlan(), pc);
				getClientSystem().getTransferService().makeTransient(pc);
			}finally{
				threadSynchronizationService.unlock();
			}
		}
	}
    }

    public void makeTransientAll(Collection pcs) {
        checkIfNull(pcs, "Parameter Collection [0] must not be null");
        //Call each instance in the collection
	try{
		threadSynchronizationService.lock();
		checkIfClosed();
		checkDirtyStateForMakeTransient(pcs);
		if (D.debugIBO_PM) {
		    for (Iterator it = pcs.iterator(); it.hasNext();) {
			Object o = it.next();
			PersistenceCapable pcc = castToPersistenceCapable(o);
		    }
		}
 		//Delegate call to the state service
		getClientSystem().getStateService().makeTransientAll(pcs);
	}finally{
		threadSynchronizationService.unlock();
	}
    }

    /**
     * The whole collection is checked before the state service is called. One dirty persistent
     * element makes the call throw IBO#2104 before any element becomes transient. Null and
     * transient elements are skipped.
     */
    private void checkDirtyStateForMakeTransient(Collection col) {
        for (Iterator it = col.iterator(); it.hasNext();) {
	    Object pc = it.next();
	    if (pc != null && JDOHelper.isPersistent(pc) && JDOHelper.isDirty(pc))
                throw ExceptionManager.createRuntimeException("IBO.CORE", "[IBO#2104]", "oid=" + JDOHelper.getObjectId(pc));
        }
    }

    public void makeTransientAll(Object[] pcs) {
        checkIfNull(pcs, "Parameter Object[] [0] must not be null");
        //Call each instance in the array
	try{
		threadSynchronizationService.lock();
		checkIfClosed();
		List al = Arrays.asList(pcs);
		checkDirtyStateForMakeTransient(al);
		if (D.debugIBO_PM) {
		    for (int i = 0; i < pcs.length; i++) {
				PersistenceCapable pcc = castToPersistenceCapable(pcs[i]);
			}
		}
		getClientSystem().getStateService().makeTransientAll(al);
	}finally{
		threadSynchronizationService.unlock();
	}
    }

    /**
     * With useFetchPlan the dirty-state check of the plain overload is not applied. The whole
     * collection goes to the transfer service after the fetch plan is applied.
     */
    public void makeTransientAll(Collection pcs, boolean useFetchPlan) {
	if(!useFetchPlan){
		makeTransientAll(pcs);
	}else{
		try{
			threadSynchronizationService.lock();
			//Apply the given fetch plan
			getClientSystem().getTransferService().applyFetchPlan(
					getConfigurationService().getQueryConfiguration().getFetchPlan(), pcs);
			getClientSystem().getTransferService().makeTransient(pcs);
		}finally{
			threadSynchronizationService.unlock();
		}
	}
    }

    /**
     * The array is viewed as a list, so the fetch-plan path sees the same elements in the same
     * order.
     */
    public void makeTransientAll(Object[] pcs, boolean useFetchPlan) {
    	if(!useFetchPlan){
    		makeTransientAll(pcs);
    	}else{
    		makeTransientAll(Arrays.asList(pcs), useFetchPlan);
    	}
    }
//Returns an ObjectId instance constructed from its String representation.
    public Object newObjectIdInstance(Class cls, Object s) {
        try{
        	threadSynchronizationService.lock();
		checkIfClosed();
	    	//Delegate to the mapping service
		return getClientSystem().getMappingService().getClassMapping(cls).newObjectIdInstance(s);
        }finally{
        	threadSynchronizationService.unlock();
        }
    }
//Returns a new query instance without parameters.
    public Query newQuery() {
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	//Delegate to the query service
        	return getClientSystem().getQueryService().newQuery();
        }finally{
        	threadSynchronizationService.unlock();
        }
    }
//Returns a new query instance with candidate class. The candidate class is used as the class of the result.
    public Query newQuery(Class cls) {
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	//Delegate to the query service
        	return getClientSystem().getQueryService().newQuery(cls);
        }finally{
        	threadSynchronizationService.unlock();
        }

    }
/*Returns a new query instance with candidate Collection. The candidate collection is used as a source of instance of the result..
 */
    public Query newQuery(Class cls, Collection cln) {
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	//Delegate to the query service
        	return getClientSystem().getQueryService().newQuery(cls, cln);
        }finally{
        	threadSynchronizationService.unlock();
        }
    }
/*Returns a new query instance with candidate class and filter. See the Query interface for a description of a filter. The candidate class is used as the class of the result.
 */
    public Query newQuery(Class cls, Collection cln, String filter) {
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	//Delegate to the query service
        	return getClientSystem().getQueryService().newQuery(cls, cln, filter);
        }finally{
        	threadSynchronizationService.unlock();
        }
    }
//Returns a new query instance with candidate class and filter. See the Query interface for a description of a filter. The candidate class is used as the class of the result.
    public Query newQuery(Class cls, String filter) {
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	//Delegate to the query service
        	return getClientSystem().getQueryService().newQuery(cls, filter);
        }finally{
        	threadSynchronizationService.unlock();
        }
    }
/*Returns a new query instance with candidate Extent. Each instance in the Extent is compared with the filter to determine whether it is in the result. See the Query interface for a description of a filter.
 */
    public Query newQuery(Extent cln) {
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	//Delegate to the query service
        	return getClientSystem().getQueryService().newQuery(cln);
        }finally{
        	threadSynchronizationService.unlock();
        }
    }
    public Query newQuery(Extent cln, String filter) {
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	//Delegate to the query service
        	return getClientSystem().getQueryService().newQuery(cln, filter);
        }finally{
        	threadSynchronizationService.unlock();
        }
    }
//Returns a new query instance with query properties specified by the compiled parameter. See the Query interface for a description of the operation of the Query instance.
    public Query newQuery(Object compiled) {
        // A null compiled query returns null without taking the lock or checking isClosed.
        if (compiled == null) {
	    return null;
	}
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	//Delegate to the query service
        	return getClientSystem().getQueryService().newQuery(compiled);
        }finally{
        	threadSynchronizationService.unlock();
        }
    }
/**
 * <p>Returns a new query instance with filter in the specified language.
 *
 * <p>The query parameter specifies a language-specific instance, typically an instance of String, but specific to the query language specified by the language parameter.
 *
 * @param language The language of the query required by the query parameter.
 */
    public Query newQuery(String language, Object query) {
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	//Delegate to the query service
        	return getClientSystem().getQueryService().newQuery(language, query);
        }finally{
        	threadSynchronizationService.unlock();
        }
    }
/*refresh the values of the instance from the data store using the current fetch plan. A null parameter is ignored.
* */
    public void refresh(Object pc) {
        if (pc == null)
            return;
		try{
			threadSynchronizationService.lock();
			checkIfClosed();
			if (pc == null) {
				return;
			}
			getClientSystem().getCacheService().refresh(pc,getConfigurationService().getQueryConfiguration().getFetchPlan());
		}finally{
			threadSynchronizationService.unlock();
		}
    }

    public void refreshAll() {
        	try{
        		threadSynchronizationService.lock();
        		checkIfClosed();
			getClientSystem().getCacheService().refreshAll(getConfigurationService().getQueryConfiguration().getFetchPlan());
        	}finally{
        		threadSynchronizationService.unlock();
        	}
    }

    public void refreshAll(Collection pcs) {
        checkIfNull(pcs, "Parameter Collection [0] must not be null");
        	try{
        		threadSynchronizationService.lock();
        		checkIfClosed();
			// Collection.remove(null) mutates the caller's collection before the cache service
			// sees it.
			pcs.remove(null);//ignore null
			getClientSystem().getCacheService().refreshAll(pcs,getConfigurationService().getQueryConfiguration().getFetchPlan());
        	}finally{
        		threadSynchronizationService.unlock();
        	}
    }
/*Refresh the fields of multiple instances with values from the data store. Null elements are ignored.
* */
    public void refreshAll(Object[] pcs) {
        checkIfNull(pcs,"Parameter Object [0] must not be null");
    	try{
    		threadSynchronizationService.lock();
		checkIfClosed();
		// Null elements are dropped before refreshing, and any element that is not persistence
		// capable makes the whole call throw before the cache service is reached.
		pcs = castToPersistenceCapableAll(pcs);
		getClientSystem().getCacheService().refreshAll(Arrays.asList(pcs),getConfigurationService().getQueryConfiguration().getFetchPlan());
    	}finally{
    		threadSynchronizationService.unlock();
    	}
    }
/* Refresh the failed object of the exception. This method recurses through all nested JDOException instances.
* */
    public void refreshAll(JDOException jdoe) {
        if (jdoe == null)
            return;
	try{
		threadSynchronizationService.lock();
		checkIfClosed();
		Object obj = jdoe.getFailedObject();
		if (obj != null) {
            	refresh(obj);
        	}
        	// Nested JDOExceptions are handled recursively, each re-entering the lock. Nested
        	// throwables of any other type are ignored, and the failed object of the outer
        	// exception is refreshed first.
        	Throwable[] nested_excs = jdoe.getNestedExceptions();
        	if (nested_excs != null) {
		    int l = nested_excs.length;
		    for (int i = 0; i < l; i++) {
			if (nested_excs[i] instanceof JDOException) {
			    refreshAll((JDOException)nested_excs[i]);
			    }
		    }
		}
	}finally{
		threadSynchronizationService.unlock();
	}
    }
/*Forces the PersistenceCapable class being registered by the PersistenceManager. This method forces the registration of the metadata of this class with the mapping service of the client system.
* */
    public void registerClass(Class pcc) {
        if (pcc != null) {
        	try{
        		threadSynchronizationService.lock();
        		checkIfClosed();
			getClientSystem().getMappingService().getClassMapping(pcc);
			if (D.debugIBO_PM) {
			    D.debug("IBO.PM", "registerClass: class=" + pcc.getName());
			}
        	}finally{
        		threadSynchronizationService.unlock();
        	}
        }else{
        	// Looking up the class mapping is what registers the class, and the result itself is
        	// discarded.
        	return;
        }

    }
/*Releases all resources held by this PersistenceManager. An active transaction is rolled back first.
* */
    public void releaseAllResources() {
        try{
        	threadSynchronizationService.lock();
		checkIfClosed();
		if (D.debugIBO_PM) {
		    D.debug("IBO.PM",
			    this + ".releaseAllResources() called");
		}
        	// A failed rollback is only logged, and only when debugging is on. The client system's
        	// resources are released whether or not the rollback succeeded.
        	try {//if transaction is active then rollback open transaction
			Transaction currentTransaction = getClientSystem().getTransactionObject();
            	if (currentTransaction != null &&
                		currentTransaction.isActive()) {
                		currentTransaction.rollback();
				if (D.debugIBO_PM)
				{
					D.debug("IBO.PM",
					this + ".releaseAllResources(): rolled back open transaction");
		    		}
            	}
        }
		catch (Exception ex) {
			if (D.debugIBO_PM) {
		    		D.debug("IBO.PM",
			    	this + ".releaseAllResources(): could not close transaction",
			    	ex);
			}
        }
		if (D.debugIBO_PM) {
		    D.debug("IBO.PM",
			    this + ".releaseAllResources(): unregistering any user syncs");
		}
//unregister synchronizations
        getClientSystem().releaseAllResources();
	}finally{
		threadSynchronizationService.unlock();
	}
    }

    public void retrieve(Object obj) {
       retrieve0(obj,false);
    }

    public void retrieve(Object o, boolean useFetchPlan) {
        retrieve0(o, useFetchPlan);
    }

    private void retrieve0(Object o, boolean useFetchPlan)
    {
	    if (o != null) {
	    	IBOFetchPlan retrievePlan;

	    	//Prepare the fetch plan
			if(!useFetchPlan){
				retrievePlan=new IBOFetchPlanImpl();
			}else{
				retrievePlan = getConfigurationService().getQueryConfiguration().getFetchPlan();
			}
			try{
     			threadSynchronizationService.lock();
     			checkIfClosed();
				PersistenceCapable pc = castToPersistenceCapable(o);
				// Transient, deleted and new instances are left untouched, so retrieve never
				// reloads state that exists only in memory.
				if (!pc.jdoIsPersistent() || pc.jdoIsDeleted() || pc.jdoIsNew()) {
					return;
				}
				getClientSystem().getCacheService().retrieve(pc, retrievePlan);
			}finally{
				threadSynchronizationService.unlock();
			}
		}else{
			return;
		}

    }

    public void retrieveAll(Collection pcs) {
        checkIfNull(pcs, "Parameter Collection [0] must not be null");
        // Each element takes and releases the lock separately, so other threads can act between
        // elements. A null element is skipped by retrieve0.
        Iterator it = pcs.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            retrieve0(element, false);
        }
    }


    /**
     * Collection and array overloads share this path, so every element takes the lock on its own.
     */
    public void retrieveAll(Collection pcs, boolean dfgOnly) {
        checkIfNull(pcs, "Parameter Collection [0] must not be null");
        Iterator it = pcs.iterator();
        while (it.hasNext()) {
            Object element = it.next();
            // The flag is forwarded as useFetchPlan, so true selects the configured fetch plan and
            // false selects an empty one.
            retrieve0(element, dfgOnly);
        }
    }

    public void retrieveAll(Object[] pcs) {
	checkIfNull(pcs,"Parameter Collection [0] must not be null");
        // The array is viewed as a list, so the null check and per-element locking of the
        // collection overload apply unchanged.
        retrieveAll(Arrays.asList(pcs));
    }

    public void retrieveAll(Object[] pcs, boolean dfgOnly) {
	checkIfNull(pcs,"Parameter Collection [0] must not be null");
        retrieveAll(Arrays.asList(pcs),dfgOnly);
    }

    public void setIgnoreCache(boolean ignoreCache) {
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
		getClientSystem().getConfigurationService().getQueryConfiguration().setIgnoreCache(ignoreCache);
        } finally{
        	threadSynchronizationService.unlock();
        }
    }


    public void setMultithreaded(boolean newMultithreaded) {
        boolean oldMultiThreaded = false;
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	// The previous setting is read under the lock before the new value is stored.
        	oldMultiThreaded = getMultithreaded();
        	getConfigurationService().setMultithreaded(newMultithreaded);
        }finally{
        	if(oldMultiThreaded){
        		threadSynchronizationService.unlock();
        	}
        }
    }
/*Sets the user object for this PersistenceManager instance. A null parameter is ignored.<br>
 *
 */
    public void setUserObject(Object userObject) {
        // A null argument leaves the current user object unchanged, so this method can never clear
        // it.
        if (userObject != null) {
        	try{
        		threadSynchronizationService.lock();
        		checkIfClosed();
			this.userObject = userObject;
        	}finally{
        		threadSynchronizationService.unlock();
        	}
        }else{
        	return;
        }
    }

    /**
     * This marks the manager closed but keeps client and does not notify the factory. After this,
     * getClientSystem throws like any other method.
     */
    void shutdown() {
        try{
        	threadSynchronizationService.lock();
		if (isClosed) {
		    return;
		}
		isClosed = true;
        }finally{
        	threadSynchronizationService.unlock();
        }
    }

    /**
     * The map is created lazily on first use. All callers hold the lock, which keeps the creation
     * from racing.
     */
    private Map getUserObjectStore() {
        if (m_userObjects == null) {
            m_userObjects = new HashMap();
        }
        return m_userObjects;
    }

    /**
     * A null key or a null value is ignored, and the call returns null without storing anything.
     * Otherwise it returns the previous value for the key, as Map.put does.
     */
    public Object putUserObject(Object key, Object value) {
        if (key != null && value != null) {
        	try{
        		threadSynchronizationService.lock();
        		checkIfClosed();
        		return getUserObjectStore().put(key, value);
        	}finally{
        		threadSynchronizationService.unlock();
        	}
        }
        return null;
    }

    public Object removeUserObject(Object key) {
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	return getUserObjectStore().remove(key);
        }finally{
        	threadSynchronizationService.unlock();
        }
    }

    /**
     * Lookup uses Map.get on the lazily created store. A key that was never stored returns null.
     */
    public Object getUserObject(Object key) {
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();
        	return getUserObjectStore().get(key);
        }finally{
        	threadSynchronizationService.unlock();
        }
    }
/*Flushes the operations just as if done by a call to the beforeCompletion method. This method allows an application to flush dirty instances, newly persistent instances, and deleted instances to the data store, if there is an active Transaction.
 */
    public void flush() {
		try{
			threadSynchronizationService.lock();
			checkIfClosed();
			// check for active transaction
			if (!currentTransaction().isActive()) {
				return;
			}

			// The data store is cast to DataStoreServiceImpl because beforeCompletion and
			// afterCompletion are called on that class.
			DataStoreManagerService dataStoreManagerService = (DataStoreManagerService) getClientSystem().getNamingService().getService("SERVICE_DSMS");
			DataStoreServiceImpl dss = (DataStoreServiceImpl) dataStoreManagerService.getDataStore();
			boolean complete = false;
			try {
				// afterCompletion runs even when beforeCompletion throws. It gets false in that
				// case and true only after beforeCompletion returns normally, so the data store
				// always sees the end of the flush.
				dss.beforeCompletion(true);
				complete = true;
			} finally {
				dss.afterCompletion(complete);
			}
		}finally{
			threadSynchronizationService.unlock();
		}
    }

/**
 * <code>getDataStoreConnection</code>
 *
 * @return a <code>JDOConnection</code> value
 */
    public JDOConnection getDataStoreConnection() {
		try{
			threadSynchronizationService.lock();
			checkIfClosed();
			ResourceManager rm = getClientSystem().getResourceManager();
			ResourceManager.ResourceResult rs;
			// The second argument to getResource is true exactly when a transaction is active.
			// Both branches ask for the same resource name with this client's transaction service
			// and XID.
			if (currentTransaction().isActive()) {
				rs = rm.getResource(
			    	"jdbc/SJDO_DEFAULT",
					true,
					getClientSystem().getTransactionService(),
					getClientSystem().getNamingService().getXid());
			}
			else {
				rs = rm.getResource(
					"jdbc/SJDO_DEFAULT",
					false,
					getClientSystem().getTransactionService(),
					getClientSystem().getNamingService().getXid());
			} // end of if-else
			DataStoreManagerService dataStoreManagerService = (DataStoreManagerService) getClientSystem().getNamingService().getService("SERVICE_DSMS");
			DataStoreService dss = dataStoreManagerService.getDataStore();
			// The execution lock is set on the data store before the connection is wrapped. Both
			// wrapper types receive the data store service.
			dss.setExecutionLock(true);
			Object wrappedConnection = rs.getResource();
			JDOConnection result;
			// A plain JDBC Connection gets the JDBC-specific wrapper. Any other resource object is
			// wrapped generically.
			if (wrappedConnection instanceof Connection) {
				result = new JDORUserJDOConnectionImpl(dss, (Connection)wrappedConnection);
			}
			else {
				result = new JDOConnectionImpl(dss, wrappedConnection);
			} // end of if-else
			return result;
		}finally{
			threadSynchronizationService.unlock();
		}
    }

/**
 * Returns the FetchPlan instance associated with this PersistenceManager.
 * @return the current fetch plan instance associated with this PersistenceManager
 */
    public FetchPlan getFetchPlan() {
	// Returns the configuration's live fetch plan object, so changes to it affect later queries,
	// refreshes and detach calls.
	checkIfClosed();

	return getConfigurationService().getQueryConfiguration().getFetchPlan();
    }
/**
 * Returns whether this PersistenceManager detaches instances in the cache at commit time.
 *
 * @return whether all instances are set to be detached at commit.
 */

    public boolean getDetachAllOnCommit() {
	checkIfClosed();

	return getClientSystem().getConfigurationService().getDetachAllOnCommit();
    }

    /**
     * This is not done under the lock. It changes only the configuration flag, and only while the
     * manager is open.
     */
    public void setDetachAllOnCommit(boolean flag) {
	checkIfClosed();

	getClientSystem().getConfigurationService().setDetachAllOnCommit(flag);
    }
/**
 * Returns a detached copy of an instance. Relationships are copied to the extent described by the fetch plan.
<br>
<br>
 * @param pc The instance to copy.
 * @return the copied instance
 */
    public Object detachCopy(Object pc) {
	if (pc == null) {
	    return null;
        }
	try{
		threadSynchronizationService.lock();
		checkIfClosed();

		// Inside an active transaction the instance is first passed to makePersistent, then the
		// current fetch plan is applied, then the copy is made. Outside a transaction only the
		// last two steps run.
		if (currentTransaction().isActive()) {
                	// ensure everything is written to the data store
                	getClientSystem().getStateService().makePersistent(pc, false);
           	 }

		//apply the current fetch plan to the instance
		getClientSystem().getTransferService().applyFetchPlan(
				getConfigurationService().getQueryConfiguration().getFetchPlan(), pc);
		// The transfer service returns a new detached copy. The argument itself stays managed by
		// this manager.
		return getClientSystem().getTransferService().detachCopy(pc);
	}finally{
		threadSynchronizationService.unlock();
	}
    }

    public Collection detachCopyAll(Collection pcs) {
        checkIfNull(pcs, "Parameter Collection [0] must not be null");
        try{
        	threadSynchronizationService.lock();
        	checkIfClosed();

        	// Same sequence as detachCopy, applied to the whole collection in one call to each
        	// service.
        	if (currentTransaction().isActive()) {
                // ensure everything is written to the data store
                getClientSystem().getStateService().makePersistentAll(pcs, false);
           	}

        	//apply the current fetch plan to the instances
        	getClientSystem().getTransferService().applyFetchPlan(
                	getConfigurationService().getQueryConfiguration().getFetchPlan(), pcs);
        	return getClientSystem().getTransferService().detachCopy(pcs);
        }finally{
        	threadSynchronizationService.unlock();
        }
    }

    public Object[] detachCopyAll(Object[] pcs) {
        // The list view keeps array order, and the returned array holds the detached copies in
        // that order.
        return detachCopyAll(Arrays.asList(pcs)).toArray();
    }

    /**
     * Identity equality, kept consistent with hashCode. Equivalence between managers is decided by
     * checkSamePersistenceManager, not by equals.
     */
    public boolean equals(Object obj) {
      return (obj == this);
    }

    public int hashCode() {
      return System.identityHashCode(this);
    }
/* For internal use.<br>
 * */
    public Object newInstance(Class pcClass) {
        // client is used directly rather than through getClientSystem, so this path does not check
        // isClosed.
        StateManager sm = (StateManager) client.getStateService().getInstanceManagerFacory(pcClass).newManagedInstance(this,pcClass);
        return JDOImplHelper.getInstance().newInstance(pcClass, sm);
    }

    /**
     * These JDO 2.0 operations always throw IBO#1041. Callers must not rely on listeners,
     * consistency checks, sequences, named queries or single-string queries.
     */
    public void addInstanceLifecycleListener(
            InstanceLifecycleListener listener,
            Class[] classes) {
        throw ExceptionManager.createRuntimeException("IBO.PM",
                "[IBO#1041]",
                "This JDO 2.0 specific feature is not supported yet.");
    }

    public void removeInstanceLifecycleListener(
            InstanceLifecycleListener listener) {
        throw ExceptionManager.createRuntimeException("IBO.PM",
                "[IBO#1041]",
                "This JDO 2.0 specific feature is not supported yet.");
    }

    public void checkConsistency() {
        throw ExceptionManager.createRuntimeException("IBO.PM",
                "[IBO#1041]",
                "This JDO 2.0 specific feature is not supported yet.");
    }

    public Sequence getSequence(String name) {
        throw ExceptionManager.createRuntimeException("IBO.PM",
                "[IBO#1041]",
                "This JDO 2.0 specific feature is not supported yet.");
    }

    /**
     * Named queries are not supported; always throws.
     */
    public Query newNamedQuery(Class cls, String queryName) {
        throw ExceptionManager.createRuntimeException("IBO.PM",
                "[IBO#1041]",
                "This JDO 2.0 specific feature is not supported yet.");
    }

    /**
     * Single-string JDOQL queries are not supported; always throws.
     */

    public Query newQuery(String query) {
        throw ExceptionManager.createRuntimeException("IBO.PM",
                "[IBO#1041]",
                "This JDO 2.0 specific feature is not supported yet.");

    }
}
