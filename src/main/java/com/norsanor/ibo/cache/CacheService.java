package com.norsanor.ibo.cache;

import com.norsanor.cache.Cache;
import com.norsanor.cache.CacheManager;
import com.norsanor.ibo.core.services.Service;
import com.norsanor.ibo.mapping.fetchplan.IBOFetchPlan;

import java.util.Collection;

import javax.jdo.spi.PersistenceCapable;

/**
 * The service interface for the cache.
 * 
 */
public interface CacheService extends Service {

    // ----------------------------------------------------------------------
    // Cache Manager Methods API to work as cache directly

    /**
     * Retrieves the default cache from the underlying cache manager.
     * 
     * @return the default cache
     */
    public Cache getCache();

    /**
     * Retrieves the underlying cache manager - never null.
     * 
     * @return the cache manager
     */
    public CacheManager getCacheManager();

    /**
     * Retrieves the given object from the cache. At first, the non-shared cache
     * of maximum cache level is checked. If there is no object contained within
     * this cache, the shared caches are checked in the order of the cache
     * level.
     * 
     * @param oid the object id of the object to retrieve
     * 
     * @return the object or null, if the object is not contained in the cache
     */
    public PersistenceCapable get(Object oid);

    /**
     * Retrieves the given object only from the shared caches. If there is a
     * non-shared cache, this is ignored.
     * 
     * @param oid the object id of the object to retrieved
     * 
     * @return the object or null, if the object is not contained in the cache
     */
    public PersistenceCapable getShared(Object oid);

    /**
     * Retrieves all objects from the caches. There are no duplicate objects.
     * 
     * @return all objects contained in the cache
     */
    public PersistenceCapable[] getAll();

    /**
     * Retrieves all objects from the shared caches. There are no duplicate
     * objects.
     * 
     * @return all objects contained in the shared caches
     */
    public PersistenceCapable[] getAllFromShared();

    /**
     * Puts the given object in the cache with specified cache level in the case
     * the object is not already put into a cache with a cache level less then
     * this cache level - then this cache level is ignored.
     * 
     * <p><b>Notes:</b><br>
     * Updating the timestamps of the object id must be done externally.
     * 
     * @param pc the object to be put into the cache
     * @param cacheLevel the cache level to put the object into
     */
    public void put(PersistenceCapable pc, int cacheLevel);

    /**
     * Puts the given object into the cache(s) marked as shared caches
     * independent from the CacheLevel specified in the IBOState object
     * belonging to the given object. When there is no cache marked as shared
     * cache, an illegal state exception is thrown.
     * 
     * <p><b>Notes:</b><br> Updating the timestamps of the object id must be
     * done externally.
     * 
     * @param pc the object to be put into the shared caches
     */
    public void putShared(PersistenceCapable pc);

    /**
     * Evicts the given object from all the caches.
     * 
     * @param pc the object to evict
     * 
     * @return the object that was in the cache before or <i>null</i> if the
     *         object was not in the cache
     */
    public PersistenceCapable evict(PersistenceCapable pc);

    /**
     * Evicts all given objects from the all the caches.
     * 
     * @param pcs the object array
     * 
     * @return the object that were in the cache before or an empty array if no
     *         objects were in the cache
     */
    public PersistenceCapable[] evictAll(PersistenceCapable[] pcs);

    /**
     * Clears the default cache of the underlying cache manager.
     */
    public void clear();

    /**
     * Clears all caches.
     */
    public void clearAllCaches();

    // ----------------------------------------------------------------------
    // Higher level API

    /**
     * Retrieves the object by the identifier given. If the object is contained
     * within one of the caches, it is checked for validity. if there was no
     * cached object yet, it is retrieved from the object source and put into
     * the cache.
     * 
     * <p><b>Notes:</b><br> If the object with the given identity is already
     * contained in the database and has pending changes, this might cause the
     * underlying basic object source to flush pending changes. This deferred
     * flushing strategy from the properties could be better done at the commit
     * state of the environment.
     * 
     * @param identity the caching identifier
     * @param changeState true, the object state is always refreshed, false it
     *        is refreshed on demand
     * @param fetchPlan the fetch plan considered
     * 
     * @return the IBO contained in the database
     */
    public Object getObjectById(Object identity, boolean changeState,
            IBOFetchPlan fetchPlan);

    /**
     * Refreshes the object with the given oid. If there is an object with this
     * oid in one of the caches associated with this cache service or follows
     * the associations down the fetch plan the other associated objects. The
     * object id is changed when the extend is setting to permanent.
     * 
     * <p><b>Notes:</b>
     <li>
     * The caches associated to this cache service are the resource cache and
     * the default cache of the cache manager.
     * <li>
     * There is no explicit locking, which means this method does not block.
     * 
     * @param oid the object id
     * @param fetchPlan the fetch plan
     */
    public void refresh(Object oid, IBOFetchPlan fetchPlan);

    /**
     * Refreshes all loaded objects within one of the caches associated with
     * this cache service. The object id is changed when the extend is setting
     * to permanent.
     * 
     * <p><b>Notes:</b>
     <li>
     * The caches associated to this cache service are the resource cache and
     * the default cache of the cache manager.
     <li>
     * There is no explicit locking, which means this method does not block.
     * 
     * @param fetchPlan the fetch plan
     */
    public void refreshAll(IBOFetchPlan fetchPlan);

    /**
     * Refreshes all objects having the given object identifier. If a object id
     * is locked, the refresh is not executed when the object is locked for the
     * duration of the transaction.
     * 
     * <p><b>Notes:</b> If this is called from within a transaction the whole
     * and only passed objects ids are locked.
     * 
     * @param oids the list of object ids of the objects to refresh
     * @param fetchPlan the fetch plan
     */
    public void refreshAll(Collection oids, IBOFetchPlan fetchPlan);

    /**
     * Retrieves the fetch group and the added objects in the fetch plan.
     * 
     * <p><b>Notes:</b> Retrieve is usually handled automatically by the lazy
     * loading, in case of performance problems this call might help to optimize
     * database accesses.
     <li>
     * Retrieving new objects is kind of useless, even that the call is not
     * harmful.
     * 
     * @param pc the object to be retreived
     * @param fetchPlan the fetch plan
     */
    public void retrieve(PersistenceCapable pc, IBOFetchPlan fetchPlan);
}
