/*
 * Holds the shared tier as one MemoryCacheCore built from the shared-cache section of the
 * configuration, with no second tier and no data handler. When the shared section is disabled, the
 * core is null and all operations do nothing or return null or empty arrays. init must be called
 * first. close clears the entries and sets the closed flag that the guarded methods check.
 */
package com.norsanor.cache.impl.memory;

import com.norsanor.cache.Cache;
import com.norsanor.cache.CacheClosedException;
import com.norsanor.cache.CacheException;
import com.norsanor.cache.CacheManager;
import com.norsanor.cache.CachedObjectState;
import com.norsanor.cache.D;
import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.cache.impl.CacheConfigurationImpl;
import com.norsanor.cache.impl.I18NHelper;

import java.util.Properties;

public class SharedMemoryCacheImpl implements Cache {
	private Properties m_properties;
	private boolean m_closed;
	private CacheConfiguration m_config;
	private MemoryCacheCore m_cacheCore;
	private CacheManager m_cacheManager;

	public CacheManager getCacheManager() {
		return m_cacheManager;
	}

	public CacheConfiguration getConfiguration() {
		return m_config;
	}

	/**
	 * The properties argument is not kept; m_properties is filled only through setProperty.
	 */
	public void init(CacheManager cacheManager, CacheConfiguration p_config, Properties p_props) {
		m_config = p_config;
		m_cacheManager = cacheManager;
		if (m_config == null) {
			m_config = new CacheConfigurationImpl();
		}
		// Reference types come from the shared configuration's class descriptors, not from the
		// local ones.
		if (m_config.getSharedCacheConfiguration().isEnabled()) {
			m_cacheCore = new MemoryCacheCore(m_config.getSharedCacheConfiguration());
		}
	}

	/**
	 * Clears the entries and drops the core and configuration; afterwards the guarded methods
	 * throw CacheClosedException.
	 */
	public void close() {
		if (m_cacheCore != null) {
			try {
				m_cacheCore.clear();
			} catch (CacheException e) {
				D.warn(D.CACHE_TCP, "Could not close MemoryCacheCore", e);
			}
			m_cacheCore = null;
		}
		m_config = null;
		m_closed = true;
	}

	public boolean isClosed() {
		return m_closed;
	}

	public void put(Object p_oid, Object p_object, int p_state) throws CacheException {
		// Also a no-op once close has nulled the core.
		if (m_cacheCore != null) {
			if (D.debugCACHE_MEMORY) {
				D.debug(D.CACHE_MEMORY, "put object to shared cache (oid=" + p_oid + ")");
			}

			m_cacheCore.put(p_oid, p_object, p_state);
		}
	}

	/**
	 * p_state is passed on, but the core's lookup returns the entry whatever state it was stored
	 * with.
	 */
	public Object get(Object p_oid, int p_state) throws CacheException {
		Object value = null;
		if (m_cacheCore != null) {
			if (D.debugCACHE_MEMORY) {
				D.debug(D.CACHE_MEMORY, "retrieve object from shared cache (oid=" + p_oid + ")");
			}

			value = m_cacheCore.get(p_oid, p_state);
		}
		return value;
	}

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

	public Object evict(Object p_oid) throws CacheException {
		checkIfClosed();
		Object result = null;
		if (m_cacheCore != null) {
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

	/**
	 * The closed check runs here before delegating to the three-argument form with read state.
	 */
	public void put(Object p_oid, Object p_object) throws CacheException {
		checkIfClosed();
		put(p_oid, p_object, CachedObjectState.STATE_R);
	}

	public Object get(Object p_oid) throws CacheException {
		checkIfClosed();
		return get(p_oid, CachedObjectState.STATE_R);
	}

	public void lock(Object p_oid, int access) throws CacheException {
	}

	public void unlock(Object p_oid) throws CacheException {
	}

	public void setProperty(Object key, Object value) throws CacheException {
		// Created on first use because init never sets it.
		if (m_properties == null) {
			m_properties = new Properties();
		}
		m_properties.put(key, value);
	}

	private void checkIfClosed() throws CacheClosedException {
		if (m_closed) {
			throw new CacheClosedException("10001", I18NHelper.translate("10001"));
		}
	}
}
