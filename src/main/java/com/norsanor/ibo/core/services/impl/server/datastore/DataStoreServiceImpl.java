/*
 * Synchronizes a persistence manager's cached persistence-capable instances with pluggable
 * datastore service providers at transaction completion, and routes single-object insert, update,
 * delete, lookup, field-loading and query calls to the provider configured for each class mapping.
 * beforeCompletion snapshots the cache, runs pre-store callbacks and persists reachable objects
 * until no more appear, then pushes each instance to its provider through executeUpdate and
 * commits or rolls back every provider it began. The instances it handled are kept in pcs, which
 * afterCompletion walks to update caches and per-instance state before cleanUp clears pcs and the
 * provider map. init must run before the completion callbacks do any work, and after close the
 * per-object operations and completion callbacks throw.
 */
package com.norsanor.ibo.core.services.impl.server.datastore;

import com.norsanor.cache.Cache;
import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.core.services.DataStoreService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.TransactionService;
import com.norsanor.ibo.core.services.datastore.DataStoreServiceProvider;
import com.norsanor.ibo.core.services.datastore.DataStoreSynchronization;
import com.norsanor.ibo.core.services.datastore.ServiceProviderAction;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.AbstractQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.fetchplan.IBOFetchPlan;
import com.norsanor.ibo.state.InstanceCallbacksHelper;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateService;
import com.norsanor.ibo.state.StateTransition;
import com.norsanor.ibo.transfer.TransferService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.jdo.JDODataStoreException;
import javax.jdo.JDOException;
import javax.jdo.spi.PersistenceCapable;

/**
 * Acts both as the datastore service called per object and as the transaction synchronization
 * whose beforeCompletion and afterCompletion bracket each commit or rollback.
 */
public class DataStoreServiceImpl implements DataStoreService, DataStoreSynchronization {

    /**
     * When true, findById, findByQuery and loadFields refuse to run; create, store, remove and
     * executeUpdate do not check it.
     */
    private boolean m_execLock;

    public DataStoreServiceImpl() {
        if (D.debugIBO_DATASTORE) {
            D.debug("IBO.DATASTORE", "<init>");
        }
    }
    public void setExecutionLock(boolean lock) {
        m_execLock = lock;
    }
    public boolean getExecutionLock() {
        return m_execLock;
    }

    /**
     * Set only by close and never reset, so a closed instance stays unusable for datastore work.
     */
    private boolean closed = false;

    private ConfigurationService configService;

    private CacheService cacheService;

    /**
     * Set by init; while false both completion callbacks return without doing anything.
     */
    private boolean isInitialized = false;

    private MappingService mappingService;

    private NamingService namingService;

    private StateService stateService;

    /**
     * Instances handled by the current transaction completion.
     */
    private Collection pcs;

    /**
     * Maps a provider Class to the single provider instance created for it; emptied by cleanUp, so
     * each transaction starts with fresh providers.
     */
    private Map providerMap;

    {
        providerMap = new HashMap();
    }
    private TransactionService transactionService;

    private TransferService transferService;

    // synchronization
    public void afterCompletion(boolean aCommited) {
        // Runs after the transaction ends and reads the pcs collection that beforeCompletion left
        // behind, so the two callbacks must be called in that order for any per-instance work to
        // happen.
        try {
            if (namingService.getPersistenceManager().isClosed()) {
                // PM was closed as we wanted (but the TX manager does not know);
                if (D.debugIBO_DATASTORE) {
                    D.debug("IBO.DATASTORE", this + " PM is closed but the tx system requires a datastore cycle => ignored");
                }
                return;
            }
            // Checked only after the persistence manager test, so a closed PM lets a closed
            // datastore return quietly instead of throwing.
            if (closed) {
                throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#1031]", "DataStoreService");
            }
            if (D.debugIBO_DATASTORE) {
                D.debug("IBO.DATASTORE", this + ".afterCompletion: commited=" + aCommited + " for datastore=" + this + " isInitialize=" + isInitialized());
            }
            if (!isInitialized()) {
                return;
            }
            // pcs is also set, possibly to an empty collection, when beforeCompletion skipped the
            // flush, so a non-null value does not mean anything was written.
            if (pcs == null) {
                // Happens if beforeCompletion() was not called (i.e. an
                // unchecked exception was thrown);
                return;
            }
            // With detach-all-on-commit the transfer service handles every instance and the
            // per-instance loop below is skipped; cleanUp still runs afterwards.
            if (configService.getDetachAllOnCommit()) {
                transferService.detachOnCommit(aCommited);
            }
            else {
                for (Iterator it = pcs.iterator(); it.hasNext(); ) {
                    PersistenceCapable pc = (PersistenceCapable) it.next();
                    Object oid = pc.jdoGetObjectId();
                    // The instance manager for each object id drives its field commit or rollback
                    // and its state transitions.
                    InstanceManager iboObjectIdentity = stateService.getInstanceManager(oid);
                    if (aCommited) {
                        // A committed deleted instance is dropped from the local and shared
                        // caches, unbound from its instance manager and detached from its state
                        // manager; the continue skips the TRANSIENT check further down.
                        if (pc.jdoIsDeleted()) {
                            // 'dead' object
                            cacheService.evict(pc);
                            // A failure while evicting from the shared cache is only logged, so
                            // the remaining instances are still processed.
                            try {
                                Cache sharedCache = cacheService.getCacheManager().getSharedCache();
                                if (sharedCache != null) {
                                    sharedCache.evict(oid);
                                }
                            }
                            catch (Exception e) {
                                D.warn(com.norsanor.cache.D.CACHE, "Unexpected exception (recovery possible)", e);
                            }

                            stateService.unbindInstanceManager(oid);
                            pc.jdoReplaceStateManager(null);
                            continue;
                        }
                        else {
                            // A surviving committed instance is always placed in the shared cache;
                            // what happens to its local copy depends on the retain-values setting.
                            cacheService.putShared(pc);
                            if (configService.getRetainValues()) {
                                // Retaining values keeps the committed fields readable: the
                                // default fetch group is flagged READ_OK and jdoReplaceFlags
                                // pushes the new flags into the instance before it goes back into
                                // the local cache.
                                iboObjectIdentity.commitFields(true);
                                iboObjectIdentity.stateTransition(StateTransition.COMMIT_RETAIN_VALUES);
                                iboObjectIdentity.setDefaultFetchGroupFlag(PersistenceCapable.READ_OK);

                                pc.jdoReplaceFlags();

                                cacheService.put(pc, 2);
                            }
                            else {
                                // Without retain values the fields are committed without being
                                // kept and the instance leaves the local cache, so later access
                                // must reload it.
                                iboObjectIdentity.commitFields(false);
                                iboObjectIdentity.stateTransition(StateTransition.COMMIT);
                                cacheService.evict(pc);
                            }
                        }
                    }
                    else {
                        // On rollback, restore-values puts the old field values back and keeps
                        // them readable; otherwise the instance only changes state and is evicted.
                        if (configService.getRestoreValues()) {
                            iboObjectIdentity.rollbackFields(true);
                            iboObjectIdentity.stateTransition(StateTransition.ROLLBACK_RESTORE_VALUES);
                            iboObjectIdentity.setDefaultFetchGroupFlag(PersistenceCapable.READ_OK);
                            pc.jdoReplaceFlags();
                        }
                        else {
                            iboObjectIdentity.stateTransition(StateTransition.ROLLBACK);
                            cacheService.evict(pc);
                        }
                    }
                    // now check if instance must be removed (aka cleared)

                    if (iboObjectIdentity.getState() == State.TRANSIENT) {
                        // remove object
                        cacheService.evict(pc);
                        // Whatever branch ran, an instance whose state transition ended in
                        // TRANSIENT is cut loose the same way a committed deletion is.
                        stateService.unbindInstanceManager(pc.jdoGetObjectId());
                        pc.jdoReplaceStateManager(null);
                    }
                }
            }
            // Reached only when no exception escaped; an early return or a rethrown JDOException
            // leaves pcs and the provider map in place until cleanUp or releaseAllResources runs.
            cleanUp();
        } catch (JDOException ex) {
            // Only JDOException is logged here before rethrowing; other runtime exceptions pass
            // through unlogged.
            if (D.debugIBO_DATASTORE) {
                D.debug("IBO.DATASTORE", this + ".afterCompletion", ex);
            }
            throw ex;
        }
    }

    public void beforeCompletion(boolean aCommitPossible) {
        // Same guard as in afterCompletion: a PM that is already closed makes the transaction's
        // datastore cycle a no-op.
        if (namingService.getPersistenceManager().isClosed()) {
            // PM was closed as we wanted (but the TX manager does not know);
            if (D.debugIBO_DATASTORE) {
                D.debug("IBO.DATASTORE", this + " PM is closed but the tx system requires a datastore cycle => ignored");
            }
            return;
        }
        if (closed) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#1031]", "DataStoreService");
        }
        if (!isInitialized()) {
            return;
        }

        try {
            // Any exception while asking the transaction for its xid is only logged and does not
            // stop completion.
            transactionService.getTransaction().getXid();
        } catch (Exception e) {
            if (D.debugIBO_DATASTORE) {
                D.debug("IBO.DATASTORE", this + " Could not get xid", e);
            }

        }

        if (D.debugIBO_DATASTORE) {
            D.debug("IBO.DATASTORE", this + ".beforeCompletion: commitPossible=" + aCommitPossible + " for datastore=" + this);
        }
        // The cache contents are copied into a new list so that the working set can be replaced
        // while iterating rounds below.
        PersistenceCapable[] pcs_array = cacheService.getAll();
        Collection currentSet = new ArrayList(pcs_array.length);
        for (int i = 0; i < pcs_array.length; i++) {
            currentSet.add(pcs_array[i]);
        }
        // The flush only happens when the transaction may commit and the cache held something;
        // otherwise the snapshot itself becomes pcs for afterCompletion.
        if (aCommitPossible && !currentSet.isEmpty()) {
            pcs = new LinkedList(); // used again in afterCompletion()
            // STEP 1
            // Go thru ALL persistence capable object and perform jdoPreStore()
            // This may add new objects to this PM
            if (D.debugIBO_DATASTORE) {
                D.debug("IBO.DATASTORE", this + " second pass for makePersistent");
            }
            // Each round adds the current set to pcs, runs jdoPreStore on persistent, non-deleted
            // instances that are new or dirty, and replaces the set with what makePersistentAll
            // returns; the loop ends once that result is empty. If round one handles A and B and
            // the call returns a set holding C, round two handles C.
            while (!currentSet.isEmpty()) {
                if (D.debugIBO_DATASTORE) {
                    D.debug("IBO.DATASTORE", this + ".beforeCompletion: do JDO lifecyle work for objects; changeSet size=" + currentSet.size());
                }
                pcs.addAll(currentSet);

                for (Iterator iter = currentSet.iterator(); iter.hasNext(); ) {
                    PersistenceCapable pc = (PersistenceCapable) iter.next();
                    if ((pc.jdoIsPersistent() && !pc.jdoIsDeleted()) && (pc.jdoIsNew() || pc.jdoIsDirty())) {
                        InstanceCallbacksHelper.jdoPreStore(pc);
                    }
                }
                try {
                    currentSet = stateService.makePersistentAll(currentSet, false);
                }
                catch (JDOException jdoe) {
                    // JDOException propagates unchanged; any other failure is wrapped with a
                    // message naming this second persist stage.
                    throw jdoe;
                }
                catch (Exception e) {
                    throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#2021]", e, "Persist object graph (second stage)");
                }
            }
            // STEP 2
            // Now all persistence capable objects were flushed; now we can execute
            // the updates
            Map transactionalProviders = new HashMap();
            // Flipped to false by any failure below, which makes the finally block roll back
            // instead of commit.
            boolean canCommit = true;

            try {
                if (D.debugIBO_DATASTORE) {
                    D.debug("IBO.DATASTORE", this + ".beforeCompletion: do work for objects; pcs_length=" + pcs.size());
                }
                // Instances are processed in the order they were added to pcs across all rounds,
                // each one going to the provider of its own class mapping.
                for (Iterator it = pcs.iterator(); it.hasNext(); ) {
                    PersistenceCapable pc = (PersistenceCapable) it.next();
                    if (D.debugIBO_DATASTORE) {
                        D.debug("IBO.DATASTORE", this + " ... oid=" + pc.jdoGetObjectId() + "; pc=" + D.getClassNameAndHash(pc));
                    }

                    ClassMappingService classMapping = mappingService.getClassMapping(pc);
                    DataStoreServiceProvider provider = getServiceProvider(classMapping);

                    // Keep track of transactional objectes; used for COMMIT / ROLLBACK at end.
                    Class providerClass = provider.getClass();
                    // begin is called once per provider class; because getServiceProvider caches
                    // one provider per class, the map key and the instance stay consistent for the
                    // commit step.
                    if (!transactionalProviders.containsKey(providerClass)) {
                        provider.begin();
                        transactionalProviders.put(providerClass, provider);
                    }

                    // postObjectAction follows executeUpdate for every instance, including ones
                    // for which executeUpdate did nothing.
                    executeUpdate(pc);

                    provider.postObjectAction(pc);
                }
            }
            catch (JDOException jdoe) {
                canCommit = false;
                throw jdoe;
            }
            catch (Exception e) {
                canCommit = false;
                throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#2021]", e, "(post-object-action)");
            }
            finally {
                // Every provider that was begun gets exactly one commit or rollback, even after a
                // failure; exceptions are collected so one failing provider does not stop the
                // others.
                Iterator it = transactionalProviders.values().iterator();
                List jdoExceptionsDuringCommit = new LinkedList();
                List exceptionsDuringCommit = new LinkedList();

                // Do the final transaction work either as COMMIT or as ROLLBACK
                while (it.hasNext()) {
                    DataStoreServiceProvider serviceProvider = (DataStoreServiceProvider) it.next();
                    try {
                        if (canCommit) {
                            if (D.debugIBO_DATASTORE) {
                                D.debug("IBO.DATASTORE", this + " sending commit() to started service provider");
                            }
                            serviceProvider.commit();
                        }
                        else {
                            if (D.debugIBO_DATASTORE) {
                                D.debug("IBO.DATASTORE", this + " sending rollback() to started service provider");
                            }
                            serviceProvider.rollback();
                        }
                    }
                    catch (JDOException e) {
                        jdoExceptionsDuringCommit.add(e);
                    }
                    catch (Exception e) {
                        exceptionsDuringCommit.add(e);
                    }
                }

                // Throw exceptions
                // if at least one exception is there actually throw an exception..
                if (!jdoExceptionsDuringCommit.isEmpty()) {
                    // The first JDOException wins over any others and over plain exceptions; an
                    // exception thrown from this finally block replaces one already propagating
                    // from the try block.
                    throw (JDOException) jdoExceptionsDuringCommit.get(0);
                }
                else if (!exceptionsDuringCommit.isEmpty()) {
                    // Non-JDO failures are reported together in one runtime exception, labelled
                    // commit or rollback according to canCommit.
                    throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#2021]", (Exception[]) exceptionsDuringCommit.toArray(new Exception[exceptionsDuringCommit.size()]), canCommit ? "(commit)" : "(rollback)");
                }
            }

            if (D.debugIBO_DATASTORE) {
                D.debug("IBO.DATASTORE", this + "applying fetch plan for detachOnCommit");
            }

            // Prepare fetch plan on order to load fields upon afterCompletion()
            if (configService.getDetachAllOnCommit()) {
                // Applying the persistence manager's fetch plan to pcs prepares the fields that
                // afterCompletion's detach step will load.
                transferService.applyFetchPlan((IBOFetchPlan) namingService.getPersistenceManager().getFetchPlan(), pcs);
            }

            if (D.debugIBO_DATASTORE) {
                D.debug("IBO.DATASTORE", this + ".beforeCompletion: finished");
            }
        }
        else
        {
            // Here pcs is the plain cache snapshot, so afterCompletion still walks those instances
            // even though nothing was flushed.
            pcs = currentSet;
        }
    }

    /**
     * Releases the references held for the current transaction.
     */
    private void cleanUp() {
        // Clearing providerMap discards the providers, so the next getServiceProvider call builds
        // and initialises a new one per class.
        pcs = null;
        providerMap.clear();
    }

    /**
     * for transaction context release all references
     *
     */
    public void close() {
        // Unlike releaseAllResources, this also marks the service closed, which makes later
        // datastore calls throw.
        closed = true;
        cleanUp();
    }

    /**
     * Create a record in the datastore for this new instance.
     *
     * @throws JDODataStoreException
     */
    public void create(PersistenceCapable pc) throws JDODataStoreException {
        // Any exception from the provider's insert, including a JDOException, is wrapped in a new
        // runtime exception, whereas remove and store rethrow JDOException unchanged.
        if (closed) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#1031]", "DataStoreService");
        }
        if (D.debugIBO_DATASTORE) {
            D.debug("IBO.DATASTORE", this + ".create: oid=" + pc.jdoGetObjectId() + "; pc=" + D.getClassName(pc));
        }
        ClassMappingService classMapping = mappingService.getClassMapping(pc);
        DataStoreServiceProvider provider = getServiceProvider(classMapping);


        try {
            ServiceProviderAction providerAction = new ServiceProviderAction(pc);
            provider.insertObjectAction(providerAction);
        } catch (Exception e) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#9999]", e, "insert from sp failed");
        }
    }

    public String dumpString() {
        return null;
    }

    /**
     * Picks the operation from the JDO lifecycle flags: new and not deleted inserts, new and
     * deleted does nothing, not new and deleted removes, not new and dirty stores, and a
     * non-persistent instance is skipped. For example a persistent instance that is dirty but
     * neither new nor deleted goes to store.
     */
    public void executeUpdate(PersistenceCapable pc) throws JDODataStoreException {
        if (closed) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#1031]", "DataStoreService");
        }
        if (pc.jdoIsPersistent()) {
            if (pc.jdoIsNew()) {
                if (!pc.jdoIsDeleted()) {
                    create(pc);
                }
            } else if (pc.jdoIsDeleted()) {
                remove(pc);
            } else if (pc.jdoIsDirty()) {
                store(pc);
            }
        }
    }

    /**
     * The class mapping is found from the object id alone, and the provider's lookup result is
     * unwrapped with getObject before returning.
     */
    public PersistenceCapable findById(Object aOid, IQLSelectPart aSelected) throws JDODataStoreException {
        if (closed) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#1031]", "DataStoreService");
        }

        if (m_execLock == true) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#1048]", this + " findById(" + aOid + ")");
        }

        if (D.debugIBO_DATASTORE) {
            D.debug("IBO.DATASTORE", this + ".findById: oid=" + aOid);
        }
        ClassMappingService classMapping = mappingService.getClassMappingForObjectId(aOid);
        DataStoreServiceProvider provider = getServiceProvider(classMapping);
        return provider.findById(classMapping.getPersistenceCapableClass(), aOid, aSelected).getObject();
    }

    /**
     * aQuery must be an AbstractQuery, since its base class chooses the class mapping and so the
     * provider; the language string is passed through untouched.
     */
    public Object findByQuery(String aLanguage, Object aQuery) throws JDOException {
        if (closed) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#1031]", "DataStoreService");
        }


        if (m_execLock == true) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#1048]", "Execution lock is set (please return user connection).");
        }

        if (D.debugIBO_DATASTORE) {
            D.debug("IBO.DATASTORE", this + ".findByQuery: language=" + aLanguage + "; query=" + aQuery);
        }
        ClassMappingService classMapping = mappingService.getClassMapping(((AbstractQuery) aQuery).getBaseClass());
        DataStoreServiceProvider provider = getServiceProvider(classMapping);
        return provider.findByQuery(aLanguage, aQuery);
    }

    /**
     * Providers are created lazily through the class's no-argument constructor and init; the
     * provider is stored only after init succeeds, so a failed creation is retried on the next
     * call. Failures are wrapped with the persistent class and provider class names.
     */
    public DataStoreServiceProvider getServiceProvider(ClassMappingService aClassMapping) {
        Class providerClass = aClassMapping.getDataStoreServiceProvider();
        DataStoreServiceProvider provider = (DataStoreServiceProvider) providerMap.get(providerClass);
        if (provider == null) {
            try {
                if (D.debugIBO_DATASTORE) {
                    D.debug("IBO.DATASTORE", this + " create service provider =" + providerClass);
                }
                provider = (DataStoreServiceProvider) providerClass.newInstance();
                provider.init(namingService);
                providerMap.put(providerClass, provider);
            }
            catch (Exception e) {
                throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#2022]", e, "class=" + aClassMapping.getPersistenceCapableClass().getName() + "; provider-class=" + providerClass.getName());
            }
        }
        return provider;
    }

    /**
     * Initialize.
     *
     */
    public void init(NamingService namingService) {
        // All collaborating services are looked up by name from the naming service; init does not
        // check whether the service has been closed.
        this.mappingService = (MappingService)namingService.getService("MANAGER_MAPPING");
        this.cacheService = (CacheService)namingService.getService("SERVICE_CACHE");
        this.stateService = (StateService)namingService.getService("SERVICE_STATE");
        this.transactionService = (TransactionService)namingService.getService(
            "SERVICE_TRANSACTION");
        this.transferService = (TransferService)namingService.getService("SERVICE_TRANSFER");
        this.configService = (ConfigurationService)namingService.getService("MANAGER_CONFIG");
        this.isInitialized = true;
        this.namingService = namingService;
        if (D.debugIBO_DATASTORE) {
            D.debug("IBO.DATASTORE", this + ".init namingService=" + namingService);
        }
    }

    /**
     * Whether init() has been called.
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * JDOException from the provider is rethrown unchanged; any other exception is wrapped with
     * the class name and object id.
     */
    public PersistenceCapable loadFields(PersistenceCapable pc, IQLSelectPart aSelected) throws JDODataStoreException {
        if (closed) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#1031]", "DataStoreService");
        }

        if (m_execLock == true) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#1048]", this + " loadFields for " + pc);
        }

        if (D.debugIBO_DATASTORE) {
            D.debug("IBO.DATASTORE", this + ".loadFields: pc=" + D.getClassNameAndHash(pc) + "; selected=" + aSelected);
        }

        ClassMappingService classMapping = mappingService.getClassMapping(pc);
        DataStoreServiceProvider provider = getServiceProvider(classMapping);
        try {
            return provider.loadFields(pc, aSelected);
        }
        catch (JDOException jdoe) {
            throw jdoe;
        }
        catch (Exception e) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#2021]", e, "class=" + pc.getClass().getName() + "; oid=" + pc.jdoGetObjectId());
        }
    }

    /**
     * Releases all transaction-bound references.
     */
    public void releaseAllResources() {
        // Drops the transaction references without closing the service, so it can serve later
        // transactions.
        cleanUp();
    }

    /**
     * Delete a record in the datastore for this instance.
     *
     * @throws JDODataStoreException
     */
    public void remove(PersistenceCapable pc) throws JDODataStoreException {
        // Wraps the instance in a ServiceProviderAction and hands it to the provider's delete
        // action for this class mapping.
        if (closed) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#1031]", "DataStoreService");
        }

        if (D.debugIBO_DATASTORE) {
            D.debug("IBO.DATASTORE", this + ".remove(): oid=" + pc.jdoGetObjectId() + "; pc=" + D.getClassName(pc));
        }

        ClassMappingService classMapping = mappingService.getClassMapping(pc);
        DataStoreServiceProvider provider = getServiceProvider(classMapping);

        try {
            ServiceProviderAction providerAction = new ServiceProviderAction(pc);
            provider.deleteObjectAction(providerAction);
        }
        catch (JDOException jdoe) {
            throw jdoe;
        }
        catch (Exception e) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#2021]", e, "class=" + pc.getClass().getName() + "; oid=" + pc.jdoGetObjectId());
        }
    }

    /**
     * Update the record in the datastore for this instance.
     *
     * @param pc
     * @throws JDODataStoreException
     */
    public void store(PersistenceCapable pc) throws JDODataStoreException {
        // Wraps the instance in a ServiceProviderAction and hands it to the provider's update
        // action, with the same error handling as remove.
        if (closed) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#1031]", "DataStoreService");
        }

        if (D.debugIBO_DATASTORE) {
            D.debug("IBO.DATASTORE", this + ".store(): oid=" + pc.jdoGetObjectId() + "; pc=" + D.getClassName(pc));
        }
        ClassMappingService classMapping = mappingService.getClassMapping(pc);
        DataStoreServiceProvider provider = getServiceProvider(classMapping);

        try {
            ServiceProviderAction providerAction = new ServiceProviderAction(pc);
            provider.updateObjectAction(providerAction);
        }
        catch (JDOException jdoe) {
            throw jdoe;
        }
        catch (Exception e) {
            throw ExceptionManager.createRuntimeException("IBO.DATASTORE", "[IBO#2021]", e, "class=" + pc.getClass().getName() + "; oid=" + pc.jdoGetObjectId());
        }
    }
}
