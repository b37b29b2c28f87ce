/*
 * Extends the cache manager so it serves both as a service, whose lifecycle hooks do nothing, and
 * as a JDO DataStoreCache whose evict, pin and unpin calls all go to the cache returned by
 * getSharedCache. Each single-oid or per-class operation does nothing when there is no shared
 * cache, and it logs a CacheException as a warning instead of throwing it. The array and
 * collection variants only loop and call the single-oid method for each element, so they share
 * that behaviour.
 */
package com.norsanor.ibo.cache;

import com.norsanor.cache.CacheException;
import com.norsanor.cache.D;
import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.cache.impl.CacheManagerImpl;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.Service;

import java.util.Collection;
import java.util.Iterator;

import javax.jdo.datastore.DataStoreCache;

/**
 * Cache manager exposed as a service and as a JDO data store cache; the data
 * store cache operations work on the shared cache.
 */
public class DatastoreCacheManager extends CacheManagerImpl implements Service,
                                                                    DataStoreCache {

    /** initialize the cache manager with the given configuration */
    public DatastoreCacheManager(CacheConfiguration configuration) {
        // All cache setup is left to CacheManagerImpl with the given configuration; this class
        // keeps no state of its own.
        super(configuration);
    }

    /*
     * ---------------------------------------------------------------------
     * Service implementation
     * ---------------------------------------------------------------------
     */

    public void init(NamingService namingService) {
    //noop
    }

    /** component is closed */
    public void close() {
    //noop
    }

    /**
     * Releases all resources; nothing to release here.
     */
    public void releaseAllResources() {
    //noop
    }

    /*
     * ---------------------------------------------------------------------
     * DataStoreCache implementation
     * ---------------------------------------------------------------------
     */

    /*
     * (non-Javadoc)
     * 
     * @see javax.jdo.datastore.DataStoreCache#evict(java.lang.Object)
     */
    public void evict(Object oid) {
        // With no shared cache the call does nothing, and a CacheException is logged at warn level
        // and swallowed, so callers of the JDO evict never see it.
        try {
            if (getSharedCache() != null) {
                getSharedCache().evict(oid);
            }
        } catch (CacheException e) {
            D.warn(D.CACHE, "Unexpected exception (recover possible)", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.jdo.datastore.DataStoreCache#evictAll()
     */
    public void evictAll() {
        // Evicting everything is done by clearing the shared cache as a whole rather than evicting
        // oids one by one; errors are logged, not thrown.
        try {
            if (getSharedCache() != null) {
                getSharedCache().clear();
            }
        } catch (CacheException e) {
            D.warn(D.CACHE, "Unexpected exception (recover possible)", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.jdo.datastore.DataStoreCache#evictAll(java.lang.Object[])
     */
    public void evictAll(Object[] oids) {
        // Each oid goes through evict(Object), so each one re-checks for a shared cache, and a
        // failure on one oid is logged without stopping the rest; a null array throws
        // NullPointerException here.
        for (int i = 0; i < oids.length; i++) {
            evict(oids[i]);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.jdo.datastore.DataStoreCache#evictAll(java.util.Collection)
     */
    public void evictAll(Collection oids) {
        // Same per-element delegation as the array form: each element is passed to evict(Object)
        // as it is, whatever its type.
        Iterator it = oids.iterator();

        while (it.hasNext()) {
            evict(it.next());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.jdo.datastore.DataStoreCache#evictAll(java.lang.Class, boolean)
     */
    public void evictAll(Class pcClass, boolean subclasses) {
        // The class and the subclasses flag go unchanged to the shared cache, which decides how
        // subclasses are matched.
        try {
            if (getSharedCache() != null) {
                getSharedCache().evict(pcClass, subclasses);
            }
        } catch (CacheException e) {
            D.warn(D.CACHE, "Unexpected exception (recover possible)", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.jdo.datastore.DataStoreCache#pin(java.lang.Object)
     */
    public void pin(Object oid) {
        // Pinning follows the evict pattern: shared cache only, no effect when it is absent, and a
        // CacheException is logged.
        try {
            if (getSharedCache() != null) {
                getSharedCache().pin(oid);
            }
        } catch (CacheException e) {
            D.warn(D.CACHE, "Unexpected exception (recover possible)", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.jdo.datastore.DataStoreCache#pinAll(java.util.Collection)
     */
    public void pinAll(Collection oids) {
        // Delegates to pin(Object) for each element, so a collection of three oids gives three
        // separate shared-cache lookups and pin calls.
        Iterator it = oids.iterator();

        while (it.hasNext()) {
            pin(it.next());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.jdo.datastore.DataStoreCache#pinAll(java.lang.Object[])
     */
    public void pinAll(Object[] oids) {
        // Same per-element delegation to pin(Object) as the collection form; a null array throws
        // NullPointerException before any pin.
        for (int i = 0; i < oids.length; i++) {
            pin(oids[i]);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.jdo.datastore.DataStoreCache#pinAll(java.lang.Class, boolean)
     */
    public void pinAll(Class pcClass, boolean subclasses) {
        // Per-class pinning is handed to the shared cache with the subclasses flag unchanged;
        // errors are logged, not thrown.
        try {
            if (getSharedCache() != null) {
                getSharedCache().pin(pcClass, subclasses);
            }
        } catch (CacheException e) {
            D.warn(D.CACHE, "Unexpected exception (recover possible)", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.jdo.datastore.DataStoreCache#unpin(java.lang.Object)
     */
    public void unpin(Object oid) {
        // Reverses pin(Object) on the shared cache only; absent cache means no effect, and a
        // CacheException is logged.
        try {
            if (getSharedCache() != null) {
                getSharedCache().unpin(oid);
            }
        } catch (CacheException e) {
            D.warn(D.CACHE, "Unexpected exception (recover possible)", e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.jdo.datastore.DataStoreCache#unpinAll(java.util.Collection)
     */
    public void unpinAll(Collection oids) {
        // Delegates to unpin(Object) for each element, so one failing oid does not stop the
        // remaining ones.
        Iterator it = oids.iterator();

        while (it.hasNext()) {
            unpin(it.next());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.jdo.datastore.DataStoreCache#unpinAll(java.lang.Object[])
     */
    public void unpinAll(Object[] oids) {
        // Same per-element delegation to unpin(Object) as the collection form.
        for (int i = 0; i < oids.length; i++) {
            unpin(oids[i]);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.jdo.datastore.DataStoreCache#unpinAll(java.lang.Class,
     * boolean)
     */
    public void unpinAll(Class pcClass, boolean subclasses) {
        // Per-class unpinning is handed to the shared cache with the subclasses flag unchanged;
        // errors are logged, not thrown.
        try {
            if (getSharedCache() != null) {
                getSharedCache().unpin(pcClass, subclasses);
            }
        } catch (CacheException e) {
            D.warn(D.CACHE, "Unexpected exception (recover possible)", e);
        }
    }
}
