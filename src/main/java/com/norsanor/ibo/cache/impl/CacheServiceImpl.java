/*
 * Keeps the persistence-capable instances of one transaction in a cache that the cache manager
 * hands out under the naming service's xid, and can also mirror instances into a shared cache
 * through a JDOSharedCacheDataHandler. init must run first, because it looks up every
 * collaborating service and creates the cache and handler that all other methods use. Lookups by
 * object id ask the state service's instance managers before the cache. Eviction clears fields and
 * makes instances hollow. Refresh compiles a fetch-plan select part with a RefreshVisitor that
 * unloads fields and collects oids, then moves each collected instance through a refresh state
 * transition and reloads the root from the data store.
 */
package com.norsanor.ibo.cache.impl;

import com.norsanor.cache.Cache;
import com.norsanor.cache.CacheException;
import com.norsanor.cache.CacheManager;
import com.norsanor.cache.D;
import com.norsanor.cache.ObjectHolder;
import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.core.JDOUtilities;
import com.norsanor.ibo.core.services.AbstractService;
import com.norsanor.ibo.core.services.DataStoreService;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroup;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroupElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPart;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPartImpl;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.util.IQLSelectPartCompiler;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.CollectionMapping;
import com.norsanor.ibo.mapping.DirectReferenceMapping;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.fetchplan.FetchGroupService;
import com.norsanor.ibo.mapping.fetchplan.IBOFetchPlan;
import com.norsanor.ibo.state.InstanceCallbacksHelper;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateService;
import com.norsanor.ibo.state.StateTransition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.jdo.spi.PersistenceCapable;

/**
 * Nearly every cache operation catches CacheException, passes it to D.warn and returns an empty,
 * null or unchanged result, so callers never see that checked exception; only init turns it into a
 * runtime exception.
 */
public class CacheServiceImpl extends AbstractService implements
        CacheService {

    /**
     * The cache belonging to this naming service's xid; releaseAllResources removes it from the
     * manager under the same xid.
     */
    private Cache m_cache;

    

    private CacheManager m_cacheManager;

    private StateService m_objectService;

    private NamingService m_naming;

    private MappingService m_mappingService;
    
    private FetchGroupService m_fetchGroupService;
    
    /**
     * Only created when a shared cache existed at init time; putShared and getShared do nothing
     * while it is null.
     */
    private JDOSharedCacheDataHandler m_dataHandler;

    public Cache getCache() {
        return m_cache;
    }

    

    public CacheManager getCacheManager() {
        return m_cacheManager;
    }

    

    /**
     * Order matters here: the cache manager must be resolved before the cache is fetched, and the
     * cache properties must be set before the data handler is initialised with that cache.
     */
    public void init(NamingService naming) {
        super.init(naming);
        m_objectService = (StateService) naming.getService("SERVICE_STATE");
        m_mappingService = (MappingService) naming.getService("MANAGER_MAPPING");
        
        m_fetchGroupService = (FetchGroupService) naming.getService("MANAGER_FETCHGROUP");
        
        m_naming = naming;
       
        m_cacheManager = (CacheManager) naming.getService("ibo:CacheManager");
        // The xid is the cache key, so each naming service instance works on its own cache.
        m_cache = m_cacheManager.getCache(naming.getXid());
        
        try {
            m_cache.setProperty(
                    "ibo:NamingService", naming);

            m_cache.setProperty("SharedCacheDataHandler",
                    "com.norsanor.ibo.cache.impl.JDOSharedCacheDataHandler");
        } catch (CacheException e) {
            // A failure to configure the cache is fatal for the service and is rethrown as a
            // runtime exception with code [IBO#9100].
            throw ExceptionManager.createRuntimeException(D.CACHE,
                    "[IBO#9100]", e, "Cache not avaliable");
        }
        // The shared cache is checked only once here; if one appears later, the handler is still
        // null and the shared-cache methods skip their work.
        if (m_cacheManager.getSharedCache() != null) {

            m_dataHandler = new JDOSharedCacheDataHandler();
            // The handler gets the naming service through a Properties object under the same key
            // that is set on the cache above.
            Properties p = new Properties();
            p.put("ibo:NamingService", m_naming);
            m_dataHandler.init(m_cache, p);

        }
    }

    public void close() {

    }

    /**
     * Clears the entries first, then drops the cache from the manager by xid, so a later getCache
     * with that xid would create a fresh one.
     */
    public void releaseAllResources() {
        clear();
        m_cacheManager.removeCache(m_naming.getXid());
    }

    public void clear() {
        try {
            m_cache.clear();
        } catch (CacheException ex) {
            D.warn(D.CACHE, "Unexpected exception (recovery possible)", ex);
        }
    }

    /**
     * Stores a copy in the shared cache only when a shared cache exists, its shared configuration
     * is enabled and the handler was created; otherwise the call does nothing.
     */
    public void putShared(PersistenceCapable pc) {
        try {

            Cache shared = m_cacheManager.getSharedCache();
            if (shared != null
                    && shared.getConfiguration().getSharedCacheConfiguration()
                            .isEnabled() && m_dataHandler != null) {
                if (D.debugCACHE)
                    D.debug(D.CACHE, this + ".putShared: " + pc + ": "
                            + pc.jdoGetObjectId());
                // The handler's prePut yields the object actually stored, and it goes in under the
                // instance's object id with state 0.
                Object o = m_dataHandler.prePut(pc.jdoGetObjectId(), pc);
                shared.put(pc.jdoGetObjectId(), o, 0);

            }
        } catch (CacheException ex) {
            D.warn(D.CACHE, "Unexpected exception (recovery possible)", ex);
        }
    }

    /**
     * Reverses putShared: the stored object goes through the handler's postGet to become an
     * instance again. Returns null when sharing is off, the id is absent or a CacheException
     * occurs.
     */
    public PersistenceCapable getShared(Object oid) {
        try {
            Cache shared = m_cacheManager.getSharedCache();
            if (shared != null
                    && shared.getConfiguration().getSharedCacheConfiguration()
                            .isEnabled() && m_dataHandler != null) {
                if (D.debugCACHE)
                    D.debug(D.CACHE, this + ".getShared: " + oid);
                Object o = shared.get(oid);
                if (o == null) 
                 return null;
                
                return (PersistenceCapable) m_dataHandler.postGet(oid, o);
            }
        } catch (CacheException ex) {
            D.warn(D.CACHE, "Unexpected exception (recovery possible)", ex);
        }
        return null;
    }

    /**
     * Fetches the manager again from the naming service, converts each shared entry through the
     * handler and drops entries for which postGet returns null; the result is empty when there is
     * no shared cache or on CacheException.
     */
    public PersistenceCapable[] getAllFromShared() {
        try {
            CacheManager cm = (CacheManager) m_naming.getService("ibo:CacheManager");
            if (cm.getSharedCache() != null) {
                Object[] ocs = cm.getSharedCache().getAll();

                
                List foundPC = new ArrayList();
                for (int i = 0; i < ocs.length; i++) {
                    // Every entry of the shared cache is expected to be an ObjectHolder; any other
                    // type makes this cast fail.
                    ObjectHolder holder = (ObjectHolder) ocs[i];
                    Object pc = m_dataHandler.postGet(holder.getObjectId(), holder);
                    if (pc != null)
                        foundPC.add(pc);
                    
                }
                
                return (PersistenceCapable[]) foundPC.toArray(new PersistenceCapable[0]);
            }

        } catch (CacheException ex) {
            D.warn(D.CACHE, "Unexpected exception (recovery possible)", ex);
        }
        return new PersistenceCapable[0];
    }

    /**
     * Covers only the local transaction cache, not the shared one.
     */
    public PersistenceCapable[] getAll() {
        try {
            return copyToPCArray(m_cache.getAll());
        } catch (CacheException ex) {
            D.warn(D.CACHE, "Unexpected exception (recovery possible)", ex);
            return new PersistenceCapable[0];
        }
    }

    /**
     * Empties the local cache and then, if present, the shared cache; an exception from the first
     * clear skips the second.
     */
    public void clearAllCaches() {
        try {
            m_cache.clear();
            CacheManager cm = (CacheManager) m_naming.getService("ibo:CacheManager");
            if (cm.getSharedCache() != null)
                cm.getSharedCache().clear();
        } catch (CacheException ex) {
            D.warn(D.CACHE, "Unexpected exception (recovery possible)", ex);
        }
    }

    /**
     * Evicts each element one by one and returns the same array it was given, not the instances
     * the cache actually removed; a null array gives null.
     */
    public PersistenceCapable[] evictAll(PersistenceCapable[] pcs) {
        if (pcs == null) {
            return null;
        }
        for (int i = 0; i < pcs.length; i++) {
            evict(pcs[i]);
        }
        return pcs;
    }

    /**
     * Removes all cached instances of the class (and of its subclasses when asked), then makes the
     * persistent ones hollow; returns null on CacheException.
     */
    public PersistenceCapable[] evict(Class c, boolean subclasses) {
        try {
            PersistenceCapable[] pcs = copyToPCArray(m_cache.evict(c,
                    subclasses));
            doPostEvictWork(pcs);
            return pcs;
        } catch (CacheException ex) {
            D.warn(D.CACHE, "Unexpected exception (recovery possible)", ex);
        }
        return null;
    }

    public PersistenceCapable[] evict(Class c) {
        try {
            PersistenceCapable[] pcs = copyToPCArray(m_cache.evict(c));
            doPostEvictWork(pcs);
            return pcs;
        } catch (CacheException ex) {
            D.warn(D.CACHE, "Unexpected exception (recovery possible)", ex);
        }
        return null;
    }

    /**
     * The parameter is replaced by what the cache returns, so the result is null when the object
     * id was not cached, and post-evict work runs only for an instance that was really removed.
     */
    public PersistenceCapable evict(PersistenceCapable pc) {
        try {
            pc = (PersistenceCapable) m_cache.evict(pc.jdoGetObjectId());
            if (pc != null) {
                doPostEvictWork(new PersistenceCapable[] { pc });
            }
            return pc;
        } catch (CacheException ex) {
            D.warn(D.CACHE, "Unexpected exception (recovery possible)", ex);
        }
        return null;
    }

    /**
     * Stores the instance under its object id. The given state is kept when it is 2 or when the
     * class has no collection mappings; otherwise the entry is stored with state 1, so put(pc, 3)
     * for a class with a collection mapping is cached as state 1.
     */
    public void put(PersistenceCapable pc, int state) {

        try {

            if (D.debugCACHE)
                D.debug(D.CACHE, this + ".put " + pc + ": "
                        + pc.jdoGetObjectId() + " state: " + state);
            if (state == 2
                    || m_mappingService
                            .getClassMapping(pc.getClass()).getCollectionMappings().length == 0) {

                m_cache.put(pc.jdoGetObjectId(), pc, state);

            } else

            {
                m_cache.put(pc.jdoGetObjectId(), pc,
                        1);
            }
        } catch (CacheException ex) {
            D.warn(D.CACHE, "Unexpected exception (recovery possible)", ex);
        }
    }

    /**
     * A managed instance known to the state service wins over the cache entry, so the cache is
     * read only for ids without an instance manager.
     */
    public PersistenceCapable get(Object key) {

        InstanceManager oss = m_objectService.getInstanceManager(key);
        if (oss != null) {
            return (PersistenceCapable) oss.getManagedInstance();
        }
        try {
            return (PersistenceCapable) m_cache.get(key);
        } catch (CacheException ex) {
            D.warn(D.CACHE, "Unexpected exception (recovery possible)", ex);
            return null;
        }

    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    // private methods
    // ////////////////////////////////////////////////////////////////////////////////////////////////////

    private PersistenceCapable[] copyToPCArray(Object[] ocs) {
        // System.arraycopy checks each element at runtime and throws ArrayStoreException if an
        // entry is not a PersistenceCapable.
        PersistenceCapable[] pcs = new PersistenceCapable[ocs.length];
        System.arraycopy(ocs, 0, pcs, 0, ocs.length);
        return pcs;
    }

    /**
     * Only persistent instances are touched. The jdoPreClear callback runs before clearFields, so
     * it still sees the field values; the instance manager is then set to HOLLOW so the next field
     * access has to reload.
     */
    private void doPostEvictWork(PersistenceCapable[] pcs) {
        if (pcs == null)
            return;
        for (int i = 0; i < pcs.length; i++) {
            if (pcs[i].jdoIsPersistent()) {
                InstanceCallbacksHelper.jdoPreClear(pcs[i]);

                InstanceManager oss = m_objectService
                        .getInstanceManager(pcs[i].jdoGetObjectId());
                oss.clearFields();
                oss.setState(State.HOLLOW);
            }
        }
    }
    
    /**
     * A cached instance is returned as is unless validate is set and it is not transactional, in
     * which case its fields are reloaded per the fetch plan. An uncached id is read with findById
     * and raises [IBO#2017] when nothing is found.
     */
    public Object getObjectById(Object oid, boolean validate, IBOFetchPlan fetchPlan)
    {
        PersistenceCapable pc = get(oid);
        if (pc != null)
        {
            if (validate)
            {
                // if pc is not already transactional, reload its fields from the data store
                if (!pc.jdoIsTransactional())
                {
                    DataStoreService dss = getDataStoreManagerService().getDataStore();
                    // The class is derived from the object id's class mapping, not from the
                    // instance, so the same lookup works in both branches.
                    Class pcc = m_mappingService.getClassMappingForObjectId(oid).getPersistenceCapableClass();
                    IQLSelectPart iqlSelectPart = createSelectPart(pcc, fetchPlan);
                    dss.loadFields(pc, iqlSelectPart);
                    
                }
                
            }
        }
        else
        {
            DataStoreService dss = getDataStoreManagerService().getDataStore();
            Class pcc = m_mappingService.getClassMappingForObjectId(oid).getPersistenceCapableClass();
            IQLSelectPart iqlSelectPart = createSelectPart(pcc, fetchPlan);
            pc = dss.findById(oid, iqlSelectPart);
            if (pc == null)
            {
                throw ExceptionManager.createRuntimeException(D.CACHE, "[IBO#2017]", "oid=" + oid);
            }
        }
        return pc;
        
    }

    /**
     * Two phases: compiling the select part with the visitor, starting at the instance's object
     * id, unloads fetched fields and records the visited oids; then each recorded instance is
     * prepared for reload, and finally the root's fields are loaded from the data store with a
     * freshly built select part.
     */
    public void refresh(Object o, IBOFetchPlan fetchPlan)
    {
        PersistenceCapable pc = JDOUtilities.castToPersistenceCapable(o);
        InstanceManager im = getStateService().getInstanceManager(pc.jdoGetObjectId());
        
        IQLSelectPartCompiler selectPartCompiler = new IQLSelectPartCompiler();
        RefreshVisitor refreshVisitor = new RefreshVisitor();
        IQLSelectPart iqlSelectPart = createSelectPart(pc.getClass(), fetchPlan);
        // The compiler drives the visitor's select callback along the fetch plan; only oids added
        // by select are processed in the loop below.
        selectPartCompiler.compile(iqlSelectPart, refreshVisitor, im.getObjectId());

        Iterator it = refreshVisitor.getProcessedOids().iterator();
        while (it.hasNext())
        {
            
            im = getStateService().getInstanceManager(it.next());
            ClassMappingService cms = m_mappingService.getClassMapping(im.getManagedInstance().getClass());
            Mapping[] mappings = cms.getMappings(true);
            for (int i = 0; i < mappings.length; i++)
            {
                Mapping mapping = mappings[i];
                int fieldNumber = mapping.getFieldNumber();
                // Dirty fields are unloaded so the reload replaces local changes; primary key
                // fields are kept because the object id depends on them.
                if (im.isDirty(fieldNumber) && (! mapping.isPrimaryKey()))
                {
                    im.unloadField(fieldNumber);
                }
                
            }
            {
                // The lock field is unloaded unconditionally, so its value is always read again
                // even when it was not dirty.
                Mapping lockMapping = cms.getLockMapping();
                if (lockMapping != null)
                    im.unloadField(lockMapping.getFieldNumber());
            }
            // The transition chosen depends on whether a transaction is active at the moment of
            // the refresh.
            if (getTransactionService().isActiveTransaction())
                im.stateTransition(StateTransition.REFRESH_DATASTORE_TRANS);
            else
                im.stateTransition(StateTransition.REFRESH_OPTIMISTIC_TRANS);
        }
        DataStoreService dss = getDataStoreManagerService().getDataStore();
        dss.loadFields(pc, createSelectPart(pc.getClass(), fetchPlan));
        
    }

    /**
     * Does nothing outside an active transaction; inside one it refreshes every instance in the
     * local cache.
     */
    public void refreshAll(IBOFetchPlan fetchPlan)
    {
        if (getTransactionService().isActiveTransaction())
        {
            refreshAll(Arrays.asList(getAll()), fetchPlan);
        }
    }

    /**
     * Each element is handed to refresh, which casts it to PersistenceCapable, so the collection
     * must hold only such instances.
     */
    public void refreshAll(Collection pcs, IBOFetchPlan fetchPlan)
    {

        Iterator it = pcs.iterator();
        while (it.hasNext())
        {
            refresh(it.next(), fetchPlan);
        }
        
    }

    /**
     * Loads fields straight from the data store per the fetch plan, without looking at the cache
     * or changing state first.
     */
    public void retrieve(PersistenceCapable pc, IBOFetchPlan fetchPlan)
    {
        DataStoreService dss = getDataStoreManagerService().getDataStore();
        dss.loadFields(pc, createSelectPart(pc.getClass(), fetchPlan));
        
        
    }

    

    /**
     * The select part is built from a factory for the given class plus the fetch plan's groups and
     * max fetch depth, so the same plan always yields the same shape of load.
     */
    private IQLSelectPart createSelectPart(Class pcc, IBOFetchPlan fetchPlan)
    {
        
        IQLFactory iqlFactory = new IQLFactory(pcc);
        return new IQLSelectPartImpl(iqlFactory, m_fetchGroupService, fetchPlan.getGroups(), fetchPlan.getMaxFetchDepth());
    }
    
    /**
     * Every begin callback returns true and every end callback does nothing; all of the refresh
     * work happens in select.
     */
    private class RefreshVisitor implements IQLSelectPartCompiler.IQLSelectPartVisitor
    {
        
        
        /**
         * Oids of candidates for which select handled a field without following a loaded
         * reference; a set, so each oid is processed once even if several fields hit it.
         */
        private Set processedOids = new HashSet(); 
        
       
        public boolean beginCandidate(IQLNavigation candidateNavigation, Object candidate) 
        {
            return true;
        }

        public boolean beginFetchGroup(IQLNavigation candidateNavigation,
                Object candidate, IQLFetchGroup fetchGroup)
        {
            return true;
        }

        
        
        public boolean beginFetchGroupElement(IQLNavigation candidateNavigation,
                Object candidate, IQLFetchGroupElement fetchGroupElement)
        {
            
            return true;
        }

        
        
        public void endCandidate(IQLNavigation candidateNavigation,
                Object candidate) 
        {
            
        }

        
        
        public void endFetchGroup(IQLNavigation candidateNavigation,
                Object candidate, IQLFetchGroup fetchGroup)
        {
            
        }

        
        
        public void endFetchGroupElement(IQLNavigation candidateNavigation,
                Object candidate, IQLFetchGroupElement fetchGroupElement) 
        {
        }

        
        
        /**
         * The candidate here is an object id, so its type comes from the managed instance behind
         * it.
         */
        public Class getCandidateType(Object candidate)
        {
            return m_objectService.getInstanceManager(candidate).getManagedInstance().getClass();
        }

        
        
        /**
         * Returns the oids to follow for a loaded reference field, or null after unloading the
         * field. A direct reference gives a one-element list, and a collection, array or map gives
         * the oids of its non-null elements; for example a loaded list of two instances and a null
         * yields two oids. Loaded references are followed without being unloaded or recorded.
         */
        public Collection select(Object candidate, IQLNavigation navigation)
        {
            
            InstanceManager im = m_objectService.getInstanceManager(candidate);
            State s = im.getState();
            // Transient instances have no data-store state to refresh, so any transient state
            // raises [IBO#2007].
            if (s == State.TRANSIENT || s == State.TRANSIENT_CLEAN || s == State.TRANSIENT_DIRTY)
            {
                throw ExceptionManager.createRuntimeException(D.CACHE,
                        "[IBO#2007]", "state=" + im.getState());
                
            }

            
            IQLNavigationElement element = navigation.safePeek();
            
            if (element instanceof IQLFieldAccess)
            {
                /*
                 * Only field accesses in the navigation are processed
                 */
                
                IQLField field = ((IQLFieldAccess) element).getIQLField();
                int fieldNumber = field.getFieldNumber();
                // The field object is tested against the mapping types, so only fields that are
                // also reference mappings and are currently loaded can be navigated.
                if (field instanceof ReferenceMapping && im.isLoaded(fieldNumber))
                {
                    if (field instanceof DirectReferenceMapping) 
                    {
                        
                        PersistenceCapable pc = (PersistenceCapable) im.getField(fieldNumber, false);
                        if (pc != null)
                        {
                            return Arrays.asList(new Object[] {pc.jdoGetObjectId()});
                        }
                    }
                    else if (field instanceof CollectionMapping) 
                    {
                        Object pcContainer = im.getField(fieldNumber, false);
                        if (pcContainer != null)
                        {
                            List resultCollection = new LinkedList();
                            Iterator it = null;
                            if (pcContainer.getClass().isArray())
                            {
                                // Arrays, collections and map values are each turned into an
                                // iterator so the element loop below handles them the same way.
                                it = Arrays.asList((Object[])pcContainer).iterator();
                            }
                            else if (pcContainer instanceof Collection)
                            {
                                it = ((Collection)pcContainer).iterator();
                            }
                            else if (pcContainer instanceof Map)
                            {
                                it = ((Map)pcContainer).values().iterator();
                            }
                            while (it.hasNext())
                            {
                                PersistenceCapable pcElement = (PersistenceCapable)it.next();
                                if (pcElement != null)
                                {
                                    resultCollection.add(pcElement.jdoGetObjectId());
                                }
                            }
                            return resultCollection;
                        }
                    }
                    
                }
                /*
                 * Unload the field (it will be reloaded later) 
                 * to match the select part (not needed fields can never be acessed)  
                 */
                if (! field.isPrimaryKey())
                    im.unloadField(fieldNumber);
                
                // The candidate is recorded even when its field was a primary key and stayed
                // loaded.
                processedOids.add(candidate);

            }
            /*
             * Navigations does not end by field access. Can be unloaded fetch group or fetch group 
             * element -- nothing to do here
             */
            return null;
             
        }

        /**
         * Returns the live set, not a copy, so refresh sees every oid collected during
         * compilation.
         */
        public Set getProcessedOids()
        {
            return processedOids;
        }

        
    }


    
    
}
