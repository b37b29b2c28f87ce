/*
 * Manages the JDO lifecycle states of persistence-capable instances by keeping one instance
 * manager per object id and driving their state transitions, cache entries and locks.
 * makePersistent, deletePersistent and invalidate push objects onto a WorkStack and walk the
 * object graph through the class mappings, adding referenced instances as they go. Instance
 * managers are created by per-class factories, or by a lazily created default factory, and are
 * registered with bindInstanceManager. Writes need either an active transaction or the
 * nontransactional-write option, which wraps the work in a short transaction of its own.
 * releaseAllResources applies the configured close policy to every bound instance.
 */
package com.norsanor.ibo.state.impl;

import com.norsanor.cache.impl.memory.ReferenceMap;
import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.AbstractService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLContext;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLResult;
import com.norsanor.ibo.exception.LockException;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.impl.AbstractCollectionMapping;
import com.norsanor.ibo.mapping.impl.AbstractDirectReferenceMapping;
import com.norsanor.ibo.state.FieldManager;
import com.norsanor.ibo.state.InstanceCallbacksHelper;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.InstanceManagerFactory;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateService;
import com.norsanor.ibo.state.StateTransition;
import com.norsanor.ibo.state.TemporaryObjectId;
import com.norsanor.ibo.state.impl.jdobinary.JDOInstanceManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.jdo.JDOException;
import javax.jdo.JDOHelper;
import javax.jdo.spi.Detachable;
import javax.jdo.spi.PersistenceCapable;
import javax.transaction.Transaction;

public class StateServiceImpl extends AbstractService implements StateService {

    /* Instance Manager Factories */

    private InstanceManagerFactory m_imfDefault;

    /**
     * Per-class factories keyed by the exact Class; created on the first non-default bind, so it
     * stays null until then.
     */
    private Map m_imFactories;

    /**
     * Maps object ids to their bound instance managers; values read from it can be null, which
     * releaseAllResources checks for while iterating.
     */
    private Map m_iManagers = new ReferenceMap(ReferenceMap.HARD, ReferenceMap.WEAK);

    @Override
	public void init(NamingService naming) {
        super.init(naming);
    }

	public void releaseAllResources() {
		// With the UNDEFINED policy no instance is touched or closed, but the registry is still
		// emptied afterwards.
		if (getConfigurationService().getObjectStateAfterClose() != ConfigurationService.OBJECT_STATE_AFTER_CLOSE__UNDEFINED) {
		    for (Iterator it = m_iManagers.values().iterator(); it.hasNext();) {
		        InstanceManager im = (InstanceManager) it.next();
		        if (im == null) {
		            continue;
		        } else {
		            if (D.debugIBO_STATE) {
		                D.debug("IBO.STATE", "closing instance manager " + im);
		            }
		        }
		        // The close policy is applied while the manager is still open, so the managed
		        // instance and its state can still be read.
		        internalCleanUp(im);
		        im.close();
		    }
		}
		m_iManagers.clear();
	}

    public void close() {
    }

    /**
     * Policy values without a case, UNDEFINED included, leave the instance as it is.
     */
    private void internalCleanUp(InstanceManager im) {
        int pmClosePolicy = getConfigurationService().getObjectStateAfterClose();
        switch (pmClosePolicy) {
        case ConfigurationService.OBJECT_STATE_AFTER_CLOSE__TRANSIENT:
            onClose_Transient(im);
            break;
        case ConfigurationService.OBJECT_STATE_AFTER_CLOSE__DETACHED:
            onClose_Detached(im);
            break;
        case ConfigurationService.OBJECT_STATE_AFTER_CLOSE__UNUSABLE:
            onClose_Unusable(im);
            break;
        case ConfigurationService.OBJECT_STATE_AFTER_CLOSE__DEBUG:
            onClose_Debug(im);
            break;
        }
    }

    private void onClose_Debug(InstanceManager oss) {
        PersistenceCapable pc = (PersistenceCapable) oss.getManagedInstance();
        if (D.debugIBO_STATE) {
            D.debug(
                    "IBO.STATE",
                    this + " onClose attaching debug state manager: " + pc.getClass().getName() + " " + pc.jdoGetObjectId(),
                    new Exception());
        }
        // Each instance gets its own debug state manager holding its object id, unlike the
        // unusable policy, which installs one shared instance.
        pc.jdoReplaceStateManager(new DebugStateManager(pc.jdoGetObjectId()));
    }

    private void onClose_Transient(InstanceManager oss) {
        PersistenceCapable pc = (PersistenceCapable) oss.getManagedInstance();
        if (D.debugIBO_STATE) {
            D.debug("IBO.STATE", this + " onClose making transient: " + pc.getClass().getName() + " " + pc.jdoGetObjectId());
        }
        // A null state manager leaves the instance transient in JDO terms, holding its current
        // field values.
        pc.jdoReplaceStateManager(null);
    }

    private void onClose_Detached(InstanceManager oss) {
        PersistenceCapable pc = (PersistenceCapable) oss.getManagedInstance();
        if (D.debugIBO_STATE) {
            D.debug("IBO.STATE", this + " onClose detaching: " + pc.getClass().getName() + " " + pc.jdoGetObjectId());
        }
        // PreDetach
        InstanceCallbacksHelper.jdoPreDetach(pc);

        // jdoReplaceDetachedState asks the current state manager for the detached state, so it has
        // to run before the state manager is removed.
        if (pc instanceof Detachable) {
            ((Detachable) pc).jdoReplaceDetachedState();
        }

        // PostDetach
        InstanceCallbacksHelper.jdoPostDetach(pc, pc);

        pc.jdoReplaceStateManager(null);
    }

    private void onClose_Unusable(InstanceManager oss) {
        PersistenceCapable pc = (PersistenceCapable) oss.getManagedInstance();
        if (D.debugIBO_STATE) {
            D.debug("IBO.STATE", this + " onClose terminating: " + pc.getClass().getName() + " " + pc.jdoGetObjectId());
        }
        // A hollow instance has no field values held, so clearing is needed only for the other
        // states.
        if (oss.getState() != State.HOLLOW) {
            // clear storage fields
            oss.clearFields();
        }
        pc.jdoReplaceStateManager(DebugStateManager.sharedInstance());
    }

    /**
     * A null argument is ignored; otherwise the object and everything reachable from it are
     * handled by internalMakePersistent.
     */
    public void makePersistent(Object o, boolean provisionally) {
        if (o == null) {
            return;
        }
        WorkStack opens = new WorkStack();
        opens.add(o);
        internalMakePersistent(opens);
    }

    /**
     * Returns only the instances that were newly made persistent; instances that were already
     * persistent are checked but left out of the result.
     */
    public Collection makePersistentAll(Collection c, boolean provisionally) {
        WorkStack opens = new WorkStack();
        for (Iterator it = c.iterator(); it.hasNext();) {
            opens.add(it.next());
        }
        return internalMakePersistent(opens);
    }

    /**
     * Drains the work stack, which traverseGraph keeps filling with referenced instances, so
     * persistence reaches the whole graph from the given roots.
     */
    private List internalMakePersistent(WorkStack opens) {
        List ret = new LinkedList();
        while (opens.hasNext()) {
            Object o = opens.next();
            PersistenceCapable pc = JDOUtilities.castToPersistenceCapable(o);
            InstanceManagerFactory imf = getInstanceManagerFacory(pc.getClass());
            InstanceManager im = null;

            Object oid = pc.jdoGetObjectId();
            if (oid != null) {
                im = getInstanceManager(oid);
            }

            // An object counts as new when it has no bound manager, is not persistent, or is bound
            // under a TemporaryObjectId given by makeTransactional; such an object is added to the
            // result and gets a persistent manager of its own.
            if (im == null || !im.getState().isPersistent() || im.getObjectId().getClass() == TemporaryObjectId.class) {
                ret.add(pc);
                im = internalMakePersistentNoGraph(imf, pc, opens);
            } else {
                // An already persistent object is not re-registered, but changes to its collection
                // fields are detected so the owner is marked dirty.
                internalCheckCollections(im, pc);
            }
            traverseGraph(im, pc, opens);
        }
        return ret;
    }

    /**
     * Queues every instance the object references through loaded reference fields; fields that are
     * not loaded or are null are skipped.
     */
    private void traverseGraph(InstanceManager im, PersistenceCapable pc, WorkStack opens) {
        // Recursive part
        Mapping[] maps = getMappingService().getClassMapping(pc.getClass()).getReferenceMappings();
        for (int i = 0; i < maps.length; i++) {
            Mapping map = maps[i];
            int fn = map.getFieldNumber();
            if (!im.isLoaded(fn)) {
                continue;
            }
            Object pcRef = im.getField(fn, false);
            if (pcRef == null) {
                continue;
            }
            if (map instanceof AbstractDirectReferenceMapping) {
                opens.add(pcRef);
            } else if (map instanceof AbstractCollectionMapping) {
                // Collection fields may hold a Collection, an object array or a Map; getCollection
                // turns each into an iterable collection, with Map values being queued.
                Collection pcRefCol = getCollection(pcRef);
                for (Iterator it = pcRefCol.iterator(); it.hasNext();) {
                    opens.add(it.next());
                }
            }
        }

    }

    /**
     * Deleted instances are skipped; for the rest, each loaded collection field is compared with
     * the value it had initially.
     */
    private void internalCheckCollections(InstanceManager im, PersistenceCapable pc) {
        if (im.getState().isDeleted()) {
            return;
        }
        Mapping[] maps = getMappingService().getClassMapping(pc.getClass()).getReferenceMappings();
        for (int i = 0; i < maps.length; i++) {
            Mapping map = maps[i];

            if (!(map instanceof AbstractCollectionMapping)) {
                continue;
            }
            int fn = map.getFieldNumber();
            if (!im.isLoaded(fn)) {
                continue;
            }
            // The field is read before getFieldInternal is inspected; the returned value itself is
            // not used.
            im.getField(fn, false);

            // if collection is changed => mark owner as dirty
            Object fInternal = im.getFieldInternal(fn);
            if (fInternal instanceof FieldManager) {
                FieldManager fm = (FieldManager) fInternal;
                Collection colOriginal = getCollection(fm.getInitialValue());
                Collection colCurrent = getCollection(fm.getCurrentValue());

                if (isCollectionChanged(colOriginal, colCurrent)) {
                    // A changed collection moves the owner through WRITE_FIELD_TRANSACTION and
                    // marks just that field dirty.
                    im.stateTransition(StateTransition.WRITE_FIELD_TRANSACTION);
                    im.setDirty(fn);
                }
            }
        }
    }

    /**
     * Checks size, then membership of each original element in the current collection. For example
     * [a, b] against [b, a] is unchanged, [a, b] against [a] is changed by size, and [a, a]
     * against [a, b] counts as unchanged because only membership is checked.
     */
    private boolean isCollectionChanged(Collection org, Collection current) {
        if (org.size() != current.size()) {
            return true;
        }
        for (Iterator i = org.iterator(); i.hasNext();) {
            if (!current.contains(i.next())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------
    // Convenience methods for internalMakePersistent()
    // ---------------------------------------------------------------------

    private InstanceManager internalMakePersistentNoGraph(InstanceManagerFactory imf, PersistenceCapable pc, WorkStack opens) {
        // Creates the manager and binds it under its object id; a duplicate id makes
        // bindInstanceManager throw.
        InstanceManager im = internalMakePersistentPrepare(imf, pc);

        im.setDefaultFetchGroupFlag((byte) 0);

        im.setState(State.PERSISTENT_NEW);

        ClassMappingService cms = getMappingService().getClassMapping(pc);
        Mapping[] maps = cms.getMappings(true);
        for (int i = 0; i < maps.length; i++) {
            // Every mapped field of the new instance is flagged dirty and not loaded.
            im.setLoaded(maps[i].getFieldNumber(), false);
            im.setDirty(maps[i].getFieldNumber());
        }

        if (getTransactionService().isActiveTransaction()) {
            // Inside an active transaction the instance is put into the cache and write-locked
            // under its new object id.
            getCacheService().put(pc, 1);
            getLockService().lockObject(pc.jdoGetObjectId(), pc.getClass().getName(), true);
        } else {
            if (getConfigurationService().getNontransactionalWrite()) {
                try {
                    // Without an active transaction, nontransactional write runs the cache put in
                    // a transaction of its own; any failure is rethrown as a JDOException that
                    // keeps the cause.
                    Transaction tx = getTransactionService().beginTransaction();
                    getCacheService().put(pc, 1);
                    tx.commit();
                } catch (Exception e) {
                    throw new JDOException(e.getMessage(), e);
                }
            } else {
                // Neither an active transaction nor nontransactional write is available, so the
                // call fails with IBO#2006.
                throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#2006]", "");
            }
        }
        return im;
    }

    private InstanceManager internalMakePersistentPrepare(InstanceManagerFactory imf, Object o) {
        PersistenceCapable pc = JDOUtilities.castToPersistenceCapable(o);

        // Create and register an instance manager.
        InstanceManager im = imf.newInstanceManager(getNamingService().getPersistenceManager(), pc);
        Object oid;

        // Generate a new ObjectId
        MappingService map = getMappingService();
        ClassMappingService cms = map.getClassMapping(pc);
        // A new object id is generated only when the class mapping has a key generator; otherwise
        // the id the manager already holds is used for binding.
        if (cms.getKeyGenerator() != null) {
            oid = getObjectIdentityService().generateObjectId(pc, getTransactionService());
            im.setObjectId(oid);
        }

        // Register the instance manager under its object id.
        oid = im.getObjectId();
        // The id is read back from the manager so both branches bind under the same value.
        bindInstanceManager(oid, im);

        return im;
    }

    /**
     * See JDO spec, PM.makeNontransactional.
     */
    public void makeNontransactional(Object o) {
        final PersistenceCapable pc = JDOUtilities.castToPersistenceCapable(o);
        InstanceManager im = getInstanceManager(pc.jdoGetObjectId());
        // Outside an active transaction the call only logs and changes nothing.
        if (getTransactionService().isActiveTransaction()) {
            // Dirty instances are refused with IBO#1036, because dropping them from the
            // transaction would lose their pending changes.
            if (im.getState().isDirty()) {
                throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#1036]", "oid=" + pc.jdoGetObjectId());
            }
            im.stateTransition(StateTransition.MAKE_NONTRANSACTIONAL);
            // After the transition the lock is released and the instance evicted, so the
            // transaction no longer holds it.
            getLockService().releaseLock(pc.jdoGetObjectId(), pc.getClass().getName());

            getCacheService().evict(pc);

            if (D.debugIBO_STATE) {
                D.debug("IBO.STATE", "makeNonTransactional: makeNonTransactional ok: pc=" + D.getClassName(pc));
            }
        } else if (D.debugIBO_STATE) {
            D.debug("IBO.STATE", "makeNonTransactional: does not make non transactional because transaction not active: pc="
                    + D.getClassName(pc));
        }
    }

    /**
     * Each element goes through makeNontransactional in turn; an exception stops the loop and
     * leaves earlier elements changed.
     */
    public void makeNontransactionalAll(Collection oList) {
        Iterator it = oList.iterator();
        while (it.hasNext()) {
            makeNontransactional(it.next());
        }

    }

    /**
     * See JDO spec, PM.makeTransactional. A transient instance without an instance manager gets one bound under a
     * temporary object id before the state transition.
     */
    public void makeTransactional(Object o) {
        final PersistenceCapable pc = JDOUtilities.castToPersistenceCapable(o);
        InstanceManager im = getInstanceManager(pc.jdoGetObjectId());
        if (getTransactionService().isActiveTransaction()) {
            // A transient instance has no manager yet; one is created under a TemporaryObjectId,
            // all fields are marked loaded because their values live in the object, and it starts
            // in TRANSIENT before the transition.
            if (im == null) {
                InstanceManagerFactory imf = getInstanceManagerFacory(o.getClass());
                im = imf.newInstanceManager(getNamingService().getPersistenceManager(), o);
                im.setObjectId(new TemporaryObjectId(o.getClass()));
                MappingService map = getMappingService();
                ClassMappingService cms = map.getClassMapping(pc);
                Mapping[] maps = cms.getMappings(true);
                for (int i = 0; i < maps.length; i++) {
                    im.setLoaded(maps[i].getFieldNumber(), true);
                }
                im.setState(State.TRANSIENT);
                bindInstanceManager(im.getObjectId(), im);
            }
            im.stateTransition(StateTransition.MAKE_TRANSACTIONAL);
            try {
                // Transactional instances get a lock with false as the last argument, where the
                // persistent paths pass true; a LockException becomes IBO#1103.
                getLockService().lockObject(pc.jdoGetObjectId(), pc.getClass().getName(), false);
            } catch (LockException e) {
                throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#1103]", e, "oid=" + pc.jdoGetObjectId());
            }

            getCacheService().put(pc, 0);

        } else {
            // makeTransactional needs an active transaction and fails with IBO#2009 otherwise.
            throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#2009]", "");
        }
    }

    /**
     * Unlike makeTransientAll, this loop does not skip null elements.
     */
    public void makeTransactionalAll(Collection oList) {
        Iterator it = oList.iterator();
        while (it.hasNext()) {
            makeTransactional(it.next());
        }
    }

    public void makeTransient(Object o) {
        // Instances that are not persistent are returned unchanged.
        if (!JDOHelper.isPersistent(o)) {
            return;
        }
        PersistenceCapable pc = JDOUtilities.castToPersistenceCapable(o);
        // The object id is read first, while the state manager is still set, because it is needed
        // after the state manager is removed.
        final Object oid = pc.jdoGetObjectId();
        getLockService().releaseLock(oid, pc.getClass().getName());

        try {
            // Failures while evicting from the cache are ignored so the instance is still made
            // transient.
            getCacheService().getCache().evict(oid);
        } catch (Exception e) {
        }

        InstanceManager im = getInstanceManager(oid);
        im.setDefaultFetchGroupFlag((byte) 0);

        // Unbinding before the state manager is removed leaves no registry entry pointing at an
        // instance that no longer has a manager.
        unbindInstanceManager(oid);
        pc.jdoReplaceStateManager(null);
    }

    public void makeTransientAll(Collection oList) {
        Iterator it = oList.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o == null) { // skip null elements
                continue;
            }
            makeTransient(o);
        }

    }

    /**
     * Hollows the given instance and, through its non-transactional references, every instance
     * reachable from it.
     */
    public void invalidate(Object o) {
        WorkStack sObjects = new WorkStack();
        sObjects.add(o);
        internalInvalidateGraph(sObjects);
        sObjects = null;
    }

    private void internalInvalidateGraph(WorkStack open) {
        while (open.hasNext()) {
            PersistenceCapable pc = (PersistenceCapable) open.next();
            // New instances have no stored state to reload, so they are skipped and their
            // references are not followed.
            if (pc.jdoIsNew()) {
                continue;
            }
            InstanceManager oss = getInstanceManager(pc.jdoGetObjectId());
            Mapping[] maps = getMappingService().getClassMapping(pc.getClass()).getReferenceMappings();
            Object pcRef;
            for (int i = 0; i < maps.length; i++) {
                // Transactional reference fields are not followed.
                if (maps[i].isTransactional()) {
                    continue;
                }

                if (maps[i] instanceof AbstractDirectReferenceMapping) {
                    // References are queued before clearFields below, since clearing first would
                    // lose the values needed to reach the rest of the graph.
                    pcRef = oss.getField(maps[i].getFieldNumber(), false);
                    if (pcRef != null) {
                        open.add(pcRef);
                    }
                } else if (maps[i] instanceof AbstractCollectionMapping) {
                    pcRef = oss.getField(maps[i].getFieldNumber(), false);
                    Collection pcRefCol = getCollection(pcRef);
                    for (Iterator it = pcRefCol.iterator(); it.hasNext();) {
                        open.add(it.next());
                    }
                }
            }
            // The instance becomes HOLLOW, the pre-clear callback runs, then its fields are
            // cleared and the fetch group flag is set to 1.
            oss.setState(State.HOLLOW);
            InstanceCallbacksHelper.jdoPreClear(pc);
            oss.clearFields();
            oss.setDefaultFetchGroupFlag((byte) 1);
        }
    }

    public void deletePersistent(Object o) {
        WorkStack pcOpen = new WorkStack();
        pcOpen.add(o);
        internalDeletePersistentGraph(pcOpen);
    }

    public void deletePersistentAll(Collection oList) {
        WorkStack pcOpen = new WorkStack();
        // For an IQL query result, the query configuration is changed to allow incomplete fetch
        // groups before its elements are deleted.
        if (oList != null && oList instanceof IQLResult) {
            IQLQuery q = ((IQLResult) oList).getIQL();
            if (q != null) {
                IQLContext ctx = q.getContext();
                if (ctx != null) {
                    QueryConfiguration cfg = ctx.getConfiguration();
                    cfg.setAllowIncompleteFetchGroups(true);
                }
            }
        }

        pcOpen.addAll(oList);
        internalDeletePersistentGraph(pcOpen);
    }

    private void internalDeletePersistentGraph(WorkStack open) {
        MappingService map = getMappingService();
        while (open.hasNext()) {
            PersistenceCapable pc = (PersistenceCapable) open.next();
            // Instances that are already deleted or not persistent are skipped, so an instance
            // that is reached twice is deleted only once.
            if (pc.jdoIsDeleted() || !pc.jdoIsPersistent()) {
                continue;
            }
            final InstanceManager oss = getInstanceManager(pc.jdoGetObjectId());
            ClassMappingService cms = map.getClassMapping(pc);
            Mapping[] maps = cms.getMappings(true);

            Object pcRef;
            for (int i = 0; i < maps.length; i++) {
                // Only references whose mapping has cascade delete are followed; they are read
                // with true as the second argument, where traverseGraph passes false.
                if (maps[i] instanceof AbstractDirectReferenceMapping) {
                    if (((AbstractDirectReferenceMapping) maps[i]).isCascadeDelete()) {
                        pcRef = oss.getField(maps[i].getFieldNumber(), true);
                        if (pcRef != null) {
                            open.add(pcRef);
                        }
                    }
                } else if (maps[i] instanceof AbstractCollectionMapping) {
                    if (((AbstractCollectionMapping) maps[i]).isCascadeDelete()) {
                        pcRef = oss.getField(maps[i].getFieldNumber(), true);
                        Collection pcRefCol = getCollection(pcRef);
                        for (Iterator it = pcRefCol.iterator(); it.hasNext();) {
                            open.add(it.next());
                        }
                    }
                }
            }
            // The instance is deleted after its cascaded references have been queued, since they
            // are read from its fields first.
            internalDeletePersistentNoGraph(oss, pc);
        }
    }

    private void internalDeletePersistentNoGraph(InstanceManager im, PersistenceCapable pc) throws LockException {
        // When the class has a lock mapping, that field is read before the instance moves to the
        // deleted state.
        final Mapping lockMapping = getMappingService().getClassMapping(pc).getLockMapping();
        if (lockMapping != null) {
            im.getField(lockMapping.getFieldNumber(), true);
        }
        im.stateTransition(StateTransition.DELETE_PERSISTENT);
        // Inside an active transaction only transactional instances use this path; the others fall
        // through to the nontransactional-write check.
        if (getTransactionService().isActiveTransaction() && pc.jdoIsTransactional()) {
            getCacheService().put(pc, 1);
            getLockService().lockObject(pc.jdoGetObjectId(), pc.getClass().getName(), true);
        } else if (getConfigurationService().getNontransactionalWrite()) {
            Transaction tx = null;
            try {
                tx = getTransactionService().beginTransaction();
                getCacheService().put(pc, 1);
                getLockService().lockObject(pc.jdoGetObjectId(), pc.getClass().getName(), true);
                tx.commit();
            } catch (Exception e) {
                // On failure the private transaction is rolled back, errors from the rollback are
                // ignored, and the original failure is rethrown as IBO#1026.
                if (tx != null) {
                    try {
                        tx.rollback();
                    } catch (Exception ex) {
                    }
                }
                throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#1026]", e, "");
            }
        } else {
            throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#2006]", "");
        }
        // The fetch group flag is set only after the delete was recorded; failed paths throw
        // before this point.
        im.setDefaultFetchGroupFlag((byte) 1);
    }

    /* Bind/Unbind Instance Manager */

    public void bindInstanceManager(Object oid, InstanceManager im) {
        // Binding a second manager under an id that is already bound fails with IBO#1104, naming
        // both managed instances.
        InstanceManager oldIM = (InstanceManager) m_iManagers.get(oid);
        if (oldIM != null) {
            throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#1104]", "oid=" + oid + "; bound=" + D.getClassNameAndHash(oldIM.getManagedInstance())
                    + "; new=" + D.getClassNameAndHash(im.getManagedInstance()), oldIM.getManagedInstance());
        }
        m_iManagers.put(oid, im);
    }

    /**
     * Returns the removed manager, or null if the id was not bound.
     */
    public InstanceManager unbindInstanceManager(Object oid) {
        return (InstanceManager) m_iManagers.remove(oid);
    }

    public InstanceManager getInstanceManager(Object oid) {
        return (InstanceManager) m_iManagers.get(oid);
    }

    public void bindInstanceManagerFactory(Class c, InstanceManagerFactory im) {
        bindInstanceManagerFactory(c, im, false);
    }

    public void bindInstanceManagerFactory(Class c, InstanceManagerFactory im, boolean useAsDefault) {
        // A default bind replaces the fallback factory and ignores the class argument.
        if (useAsDefault) {
            m_imfDefault = im;
        } else {
            if (m_imFactories == null) {
                m_imFactories = new HashMap();
            }
            m_imFactories.put(c, im);
        }
    }

    public InstanceManagerFactory unbindInstanceManagerFacory(Class c) {
        if (m_imFactories != null) {
            return (InstanceManagerFactory) m_imFactories.remove(c);
        }
        return null;
    }

    /**
     * Lookup uses the exact class only; a class without its own entry, a subclass of a registered
     * class included, gets the default factory.
     */
    public InstanceManagerFactory getInstanceManagerFacory(Class c) {
        InstanceManagerFactory result;
        if (m_imFactories == null) {
            result = getInternalDefaultIMF();
        } else {
            result = (InstanceManagerFactory) m_imFactories.get(c);
            if (result == null) {
                result = getInternalDefaultIMF();
            }
        }
        return result;
    }

    /**
     * Created on first use, so bindInstanceManagerFactory with useAsDefault before that call
     * replaces it.
     */
    private InstanceManagerFactory getInternalDefaultIMF() {
        if (m_imfDefault == null) {
            m_imfDefault = new JDOInstanceManagerFactory(getNamingService());
        }
        return m_imfDefault;
    }

    /**
     * Null gives a new empty list, so callers can iterate unset fields without checks. Arrays must
     * be object arrays, since a primitive array fails the cast; the array and Map results are
     * views backed by the original value.
     */
    private Collection getCollection(Object o) {
        Collection cOld = null;
        if (o != null) {
            if (o.getClass().isArray()) {
                cOld = Arrays.asList((Object[]) o);
            } else if (o instanceof Collection) {
                cOld = (Collection) o;
            } else if (o instanceof Map) {
                cOld = ((Map) o).values();
            } else {
                if (o != null) {
                    // Any other non-null type is rejected with IBO#0027, naming its class.
                    throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#0027]", "class=" + o.getClass().getName());
                } else {
                    throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#0027]", "unknown class");
                }
            }
        } else {
            cOld = new ArrayList();
        }
        if (D.debugIBO_STATE) {
            D.debug("IBO.STATE", "PersistenceManagerImpl.getCollection(): collection=" + cOld);
        }
        return cOld;
    }
}
