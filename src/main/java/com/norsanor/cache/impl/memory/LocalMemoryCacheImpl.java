/*
 * Keeps a per-cache local tier in a MemoryCacheCore and can sit in front of a shared Cache that it
 * gets from the CacheManager. Writes always go to the local tier first. They are copied to the
 * shared tier only when that tier is enabled and the SharedCacheDataHandler reports no active
 * transaction. Reads try the local tier first, then fall back to the shared tier and copy any hit
 * back into the local tier. init must run before use, and close marks the instance closed so that
 * guarded calls afterwards throw CacheClosedException.
 */
package com.norsanor.cache.impl.memory;

import com.norsanor.cache.Cache;
import com.norsanor.cache.CacheClosedException;
import com.norsanor.cache.CacheException;
import com.norsanor.cache.CacheManager;
import com.norsanor.cache.CachedObjectState;
import com.norsanor.cache.D;
import com.norsanor.cache.SharedCacheDataHandler;
import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.cache.conf.ConfProperty;
import com.norsanor.cache.impl.CacheConfigurationImpl;
import com.norsanor.cache.impl.I18NHelper;

import java.util.Properties;

public class LocalMemoryCacheImpl implements Cache {
	/**
	 * Private copy of the properties given to init; it also supplies the fallback class name for
	 * the data handler and is passed to the handler's init.
	 */
	private Properties m_properties;
	private boolean m_closed;
	private CacheManager m_cacheManager;
	private CacheConfiguration m_config;
	private MemoryCacheCore m_cacheCore;
	/**
	 * Set only when the shared configuration is enabled at init; while it is null, every
	 * shared-tier branch is skipped.
	 */
	private Cache m_shared;
	/**
	 * Created lazily by getSCDH the first time the shared tier needs it.
	 */
	private SharedCacheDataHandler m_dataHandler;

	//CacheSPI methods
	public void put(Object p_oid, Object p_object, int p_state) throws CacheException {
		checkIfClosed();
		if (m_cacheCore != null) {
			if (D.debugCACHE_MEMORY) {
				D.debug(D.CACHE_MEMORY, "put object to local cache (oid=" + p_oid + ")");
			}
			m_cacheCore.put(p_oid, p_object, p_state);
		}

		// The && short-circuit means getSCDH, and so the reflective handler creation, is reached
		// only when the shared tier is enabled.
		if (isSharedCacheEnabled() && !getSCDH().isActiveTransaction()) {
			if (D.debugCACHE_MEMORY) {
				D.debug(D.CACHE_MEMORY, "sending object to shared cache (oid=" + p_oid + ")");
			}
			// Only the shared put sees the prePut result; the local core already holds the
			// original p_object.
			p_object = getSCDH().prePut(p_oid, p_object);
			m_shared.put(p_oid, p_object, p_state);
		}
	}

	public Object get(Object p_oid, int p_state) throws CacheException {
		checkIfClosed();
		Object value = null;
		if (m_cacheCore != null) {
			value = m_cacheCore.get(p_oid, p_state);
		}
		// A miss here also covers the case where the local tier is disabled and m_cacheCore is
		// null.
		if (value == null && isSharedCacheEnabled()) {
			value = m_shared.get(p_oid, p_state);
			if (value != null) {
				value = getSCDH().postGet(p_oid, value);
			}
			// Copies the shared hit into the local tier under the same state, so the next get for
			// this oid is answered locally.
			if (value != null && m_cacheCore != null) {
				m_cacheCore.put(p_oid, value, p_state);
			}
		}
		return value;
	}

	/**
	 * Covers only the local tier and returns an empty array when the local tier is disabled.
	 */
	public Object[] getAll() throws CacheException {
		checkIfClosed();
		if (m_cacheCore != null) {
			return m_cacheCore.getAll();
		} else {
			return new Object[0];
		}
	}

	public void pin(Object p_oid) throws CacheException {
		checkIfClosed();
		if (m_cacheCore != null) {
			m_cacheCore.pin(p_oid);
		}
	}

	public void pin(Class p_class, boolean p_includeSubclasses) throws CacheException {
		checkIfClosed();
		if (m_cacheCore != null) {
			m_cacheCore.pin(p_class, p_includeSubclasses);
		}
	}

	public void unpin(Object p_oid) throws CacheException {
		checkIfClosed();
		if (m_cacheCore != null) {
			m_cacheCore.unpin(p_oid);
		}
	}

	public void unpin(Class p_class, boolean p_includeSubclasses) throws CacheException {
		checkIfClosed();
		if (m_cacheCore != null) {
			m_cacheCore.unpin(p_class, p_includeSubclasses);
		}
	}

	/**
	 * Evicts from the local tier only; any copy in the shared cache is left in place.
	 */
	public Object evict(Object p_oid) throws CacheException {
		checkIfClosed();
		Object result = null;
		if (m_cacheCore != null) {
			if (D.debugCACHE_MEMORY) {
				D.debug(D.CACHE_MEMORY, "evict (oid=" + p_oid + ")");
			}
			result = m_cacheCore.evict(p_oid);
		}
		return result;
	}

	public Object[] evict(Class p_class) throws CacheException {
		checkIfClosed();
		Object[] result = new Object[0];
		if (m_cacheCore != null) {
			result = m_cacheCore.evict(p_class);
		}
		return result;
	}

	public Object[] evict(Class p_class, boolean p_includeSubclasses) throws CacheException {
		checkIfClosed();
		Object[] result = new Object[0];
		if (m_cacheCore != null) {
			result = m_cacheCore.evict(p_class, p_includeSubclasses);
		}
		return result;
	}

	public void clear() throws CacheException {
		checkIfClosed();
		if (m_cacheCore != null) {
			m_cacheCore.clear();
		}
	}

	public void init(CacheManager cacheManager, CacheConfiguration p_config, Properties p_props) {
		m_cacheManager = cacheManager;
		m_config = p_config;
		// The clone keeps later setProperty calls out of the caller's Properties object; p_props
		// must not be null.
		m_properties = (Properties) p_props.clone();

		// A null configuration is replaced by a default CacheConfigurationImpl, so m_config is
		// non-null after init.
		if (m_config == null) {
			m_config = new CacheConfigurationImpl();
		}

		if (m_config.getLocalCacheConfiguration().isEnabled()) {
			m_cacheCore = new MemoryCacheCore(m_config.getLocalCacheConfiguration());
		}

		if (m_config.getSharedCacheConfiguration().isEnabled()) {
			m_shared = m_cacheManager.getSharedCache();
		}
	}

	/**
	 * Clears the local entries before dropping the references, then sets the closed flag that
	 * checkIfClosed tests.
	 */
	public void close() {
		m_cacheManager = null;
		if (m_cacheCore != null) {
			try {
				m_cacheCore.clear();
			} catch (CacheException e) {
				D.warn(D.CACHE_TCP, "Could not close MemoryCacheCore", e);
			}
			m_cacheCore = null;
		}
		m_config = null;
		m_shared = null;
		m_closed = true;
	}

	public boolean isClosed() {
		return m_closed;
	}

	//Cache methods
	public void put(Object p_oid, Object p_object) throws CacheException {
		// The state-less overloads treat the object as read state.
		put(p_oid, p_object, CachedObjectState.STATE_R);
	}

	public Object get(Object p_oid) throws CacheException {
		return get(p_oid, CachedObjectState.STATE_R);
	}

	public void lock(Object p_oid, int access) throws CacheException {

	}

	public void unlock(Object p_oid) throws CacheException {

	}

	public void setProperty(Object key, Object value) throws CacheException {
		m_properties.put(key, value);
	}

	//Helper methods
	private SharedCacheDataHandler getSCDH() {
		// A handler that was created once is reused for the life of this cache.
		if (m_dataHandler == null) {
			try {
				String className;
				ConfProperty scdh;

				scdh = m_config.getSharedCacheConfiguration().getProperty("SharedCacheDataHandler");
				if (scdh == null) {
					//no handler in the configuration, fall back to the cache properties
					className = (String) m_properties.get("SharedCacheDataHandler");
				} else {
					className = (String) scdh.getValue();
				}

				// This exception is caught by the handler below and rethrown, wrapped in "Could
				// not create SharedCacheDataHandler".
				if (className == null) {
					throw new RuntimeException("SCDH not avaliable (temp correction required)");
				}
				Class clazz = Class.forName(className);
				// The configured class needs a no-arg constructor that newInstance can reach and
				// must implement SharedCacheDataHandler, or the cast fails.
				m_dataHandler = (SharedCacheDataHandler) clazz.newInstance();
				m_dataHandler.init(this, m_properties);
			} catch (Exception e) {
				e.printStackTrace();
				// The field stays null after a failure, so the next shared-tier call tries to
				// create the handler again.
				m_dataHandler = null;
				throw new RuntimeException("Could not create SharedCacheDataHandler", e);
			}
			if (D.debugCACHE_MEMORY) {
				D.debug(D.CACHE_MEMORY, "SharedCacheDataHandler this=" + m_dataHandler);
			}
		}
		return m_dataHandler;
	}

	private void checkIfClosed() throws CacheClosedException {
		if (m_closed) {
			throw new CacheClosedException("10001", I18NHelper.translate("10001"));
		}
	}

	private boolean isSharedCacheEnabled() {
		// Both conditions must hold: a shared cache was obtained at init and the configuration
		// still marks the shared tier as enabled.
		return m_shared != null && m_config.getSharedCacheConfiguration().isEnabled();
	}

	public CacheManager getCacheManager() {
		return m_cacheManager;
	}

	public CacheConfiguration getConfiguration() {
		return m_config;
	}

}
