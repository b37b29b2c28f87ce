/*
 * Stores cache entries in a ReferenceMap and chooses how strongly each value is held from a
 * per-class configuration. put looks up the reference type for the object's class and state, and a
 * configured "never" means the object is not stored. Pinning re-inserts an entry with a hard
 * reference, and unpinning re-inserts it with the read-state type from the configuration. The
 * class-based evict, pin and unpin methods walk the key set and match entries either by
 * assignability or by exact class.
 */
package com.norsanor.cache.impl.memory;

import com.norsanor.cache.CacheException;
import com.norsanor.cache.CachedObjectState;
import com.norsanor.cache.ObjectHolder;
import com.norsanor.cache.conf.BaseCacheConfiguration;
import com.norsanor.cache.conf.ClassDescriptor;
import com.norsanor.cache.conf.ObjectReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MemoryCacheCore {
	public MemoryCacheCore(BaseCacheConfiguration p_cacheConf) {
		m_cacheConf = p_cacheConf;
	}

	public void put(Object p_oid, Object p_object, int p_state) throws CacheException {
		int refType = getRefType(p_object, p_state);
		// At -1 nothing is stored, and any entry already held under p_oid is left unchanged.
		if (refType != -1) {
			// This flag is true for every state except STATE_COMMITTED, and it is passed to the
			// map together with the hard key reference and the chosen value reference type.
			boolean keepStrongerReferences = p_state != CachedObjectState.STATE_COMMITTED;
			m_cache.put(p_oid, ReferenceMap.HARD, p_object, refType, keepStrongerReferences);
		}
	}

	public Object get(Object p_oid, int p_state) throws CacheException {
		// p_state plays no part in the lookup; one entry per oid exists whatever state it was put
		// with.
		return m_cache.get(p_oid);
	}

	public Object[] getAll() throws CacheException {
		return m_cache.values().toArray();
	}

	public Object evict(Object p_oid) throws CacheException {
		return m_cache.remove(p_oid);
	}

	/**
	 * Keys are gathered first and removed afterwards, so no entry is removed while the key set is
	 * being iterated.
	 */
	public Object[] evict(Class p_class) throws CacheException {
		List toRemove = new ArrayList();
		Iterator it = m_cache.keySet().iterator();
		Object key;
		Object value;

		while (it.hasNext()) {
			key = it.next();
			value = m_cache.get(key);
			// Matching uses the runtime class of the stored value, so a subclass instance also
			// matches; for an ObjectHolder value this is the holder's class, not the class it
			// wraps.
			if (p_class.isAssignableFrom(value.getClass())) {
				toRemove.add(key);
			}
		}

		for (int i = 0; i < toRemove.size(); i++) {
			evict(toRemove.get(i));
		}
		// Returns the keys of the removed entries, unlike evict(Object), which returns the result
		// of remove.
		Object[] removed = toRemove.toArray();
		toRemove.clear();
		return removed;
	}

	public Object[] evict(Class p_class, boolean p_includeSubclasses) throws CacheException {
		List result = new ArrayList();
		if (p_includeSubclasses) {
			result.addAll(Arrays.asList(evict(p_class)));
		} else {
			List toRemove = new ArrayList();
			Iterator it = m_cache.keySet().iterator();
			Object key;
			Object value;

			while (it.hasNext()) {
				key = it.next();
				value = m_cache.get(key);
				// Exact class equality, so subclass instances are kept.
				if (value.getClass() == p_class) {
					toRemove.add(key);
				}
			}

			for (int i = 0; i < toRemove.size(); i++) {
				evict(toRemove.get(i));
			}
			result.addAll(toRemove);
			toRemove.clear();
		}
		return result.toArray();
	}

	public void pin(Object p_oid) {
		Object cachedValue = m_cache.get(p_oid);
		if (cachedValue != null) {
			//re-insert with reference type 0 so the entry stays pinned
			m_cache.put(p_oid, ReferenceMap.HARD, cachedValue, ReferenceMap.HARD, false);
		}
	}

	public void pin(Class p_class) throws CacheException {
		Iterator it = m_cache.keySet().iterator();
		Object key;
		Object value;
		while (it.hasNext()) {
			key = it.next();
			value = m_cache.get(key);

			if (p_class.isAssignableFrom(value.getClass())) {
				pin(key);
			}
		}
	}

	public void pin(Class p_class, boolean p_includeSubclasses) throws CacheException {
		if (p_includeSubclasses) {
			pin(p_class);
		} else {
			Iterator it = m_cache.keySet().iterator();
			Object key;
			Object value;
			while (it.hasNext()) {
				key = it.next();
				value = m_cache.get(key);

				if (value.getClass() == p_class) {
					pin(key);
				}
			}
		}
	}

	public void unpin(Object p_oid) throws CacheException {
		Object cachedValue = m_cache.get(p_oid);
		if (cachedValue != null) {
			// Unpinning always uses the read-state reference type. When that type is -1 the entry
			// is left as it is and so stays hard-referenced.
			int refType = getRefType(cachedValue, CachedObjectState.STATE_R);
			if (refType != -1) {
				//re-insert with the configured reference type so the replacement policy applies again
				m_cache.put(p_oid, ReferenceMap.HARD, cachedValue, refType, false);
			}
		}
	}

	public void unpin(Class p_class) throws CacheException {
		Iterator it = m_cache.keySet().iterator();
		Object key;
		Object value;
		while (it.hasNext()) {
			key = it.next();
			value = m_cache.get(key);

			if (p_class.isAssignableFrom(value.getClass())) {
				unpin(key);
			}
		}
	}

	public void unpin(Class p_class, boolean p_includeSubclasses) throws CacheException {
		if (p_includeSubclasses) {
			unpin(p_class);
		} else {
			Iterator it = m_cache.keySet().iterator();
			Object key;
			Object value;
			while (it.hasNext()) {
				key = it.next();
				value = m_cache.get(key);

				if (value.getClass() == p_class) {
					unpin(key);
				}
			}
		}
	}

	public void clear() throws CacheException {
		m_cache.clear();
	}

	public boolean containsKey(Object p_key) {
		return m_cache.containsKey(p_key);
	}

	private BaseCacheConfiguration m_cacheConf;
	/**
	 * Maps each oid to its value, held with the reference strength given at put time.
	 */
	private ReferenceMap m_cache = new ReferenceMap();
	/**
	 * Memoizes reference types per class, indexed by state value; the three maps are indexed
	 * directly by p_state.
	 */
	private Map[] m_refCache = { new HashMap(), new HashMap(), new HashMap() };

	private int getRefType(Object p_object, int p_state) throws CacheException {
		Class valueClass;

		// A holder is classified by the class of the object it carries, so holders follow that
		// class's configuration.
		if (p_object instanceof ObjectHolder) {
			valueClass = ((ObjectHolder) p_object).getObjectClass();
		} else {
			valueClass = p_object.getClass();
		}

		// A cached answer skips the descriptor lookup, so configuration changes after the first
		// lookup for a class and state are not seen.
		Integer cachedRefType = (Integer) m_refCache[p_state].get(valueClass);
		if (cachedRefType != null) {
			return cachedRefType.intValue();
		} else {
			ClassDescriptor classDescriptor = m_cacheConf.getClassDescriptor(valueClass);
			if (classDescriptor == null) {
				classDescriptor = m_cacheConf.getDefaultClassDescriptor();
			}

			int conRefType = -1;
			switch (p_state) {
			case CachedObjectState.STATE_R:
				conRefType = classDescriptor.getReadReference().getReferenceType();
				break;
			case CachedObjectState.STATE_RW:
				conRefType = classDescriptor.getWriteReference().getReferenceType();
				break;
			// Committed objects use the read reference, like STATE_R.
			case CachedObjectState.STATE_COMMITTED:
				conRefType = classDescriptor.getReadReference().getReferenceType();
				break;
			default:
				throw new CacheException("xxxx", "unknown state: " + p_state);
			}

			int refType = ReferenceMap.HARD;

			//map the configured reference type to the map's; -1 means not cached
			switch (conRefType) {
			case ObjectReference.TYPE_SOFT:
				refType = ReferenceMap.SOFT;
				break;
			case ObjectReference.TYPE_WEAK:
				refType = ReferenceMap.WEAK;
				break;
			case ObjectReference.TYPE_NEVER:
				refType = -1;
				break;
			default:
				break;
			}

			// Example: a class whose write reference is TYPE_WEAK, put with STATE_RW, caches
			// ReferenceMap.WEAK here; an unlisted type such as a hard one stays HARD.
			m_refCache[p_state].put(valueClass, Integer.valueOf(refType));
			return refType;
		}
	}
}
