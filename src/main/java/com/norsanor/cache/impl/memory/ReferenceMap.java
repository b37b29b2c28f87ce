package com.norsanor.cache.impl.memory;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Synchronized map whose keys and values are each held hard, soft or weak (the reference types of
 * com.norsanor.cache.conf.ObjectReference: 0, 1, 2). The type is chosen per entry; put(Object,
 * Object) uses the types given to the constructor. An entry whose key or value has been cleared by
 * the garbage collector counts as absent and is purged on the next structural operation.
 * Iterators work on a snapshot of the live entries taken when they are created, so the map may be
 * changed while they run.
 */
public class ReferenceMap extends AbstractMap {

	public static final int HARD = 0;
	public static final int SOFT = 1;
	public static final int WEAK = 2;

	/**
	 * Keys and values held hard.
	 */
	public ReferenceMap() {
		this(HARD, HARD);
	}

	/**
	 * @param p_keyType reference type of keys put through put(Object, Object)
	 * @param p_valueType reference type of values put through put(Object, Object)
	 */
	public ReferenceMap(int p_keyType, int p_valueType) {
		checkType(p_keyType);
		checkType(p_valueType);
		m_keyType = p_keyType;
		m_valueType = p_valueType;
	}

	public Object put(Object p_key, Object p_value) {
		return put(p_key, m_keyType, p_value, m_valueType, false);
	}

	/**
	 * Puts an entry with its own reference types. With p_keepStronger an existing live entry keeps
	 * its reference types where they are stronger than the ones given (hard before soft before
	 * weak); otherwise the given types replace them.
	 * @return the previous value, or null
	 */
	public synchronized Object put(Object p_key, int p_keyRef, Object p_value, int p_valueRef, boolean p_keepStronger) {
		checkType(p_keyRef);
		checkType(p_valueRef);
		Key lookup = new Key(p_key, HARD, null);
		Entry old = (Entry) m_map.get(lookup);
		Object oldValue = null;
		Key key;
		if (old != null && old.isLive()) {
			oldValue = old.getValue();
			if (p_keepStronger) {
				p_keyRef = Math.min(p_keyRef, old.m_key.m_type);
				p_valueRef = Math.min(p_valueRef, old.m_valueType);
			}
			// Replacing the value of a present key is no structural change of the map.
			key = old.m_key;
			if (key.m_type != p_keyRef) {
				m_map.remove(lookup);
				key = new Key(p_key, p_keyRef, m_queue);
			}
		} else {
			if (old != null) {
				m_map.remove(lookup);
			}
			purge();
			key = new Key(p_key, p_keyRef, m_queue);
		}
		m_map.put(key, new Entry(key, p_value, p_valueRef, m_queue));
		return oldValue;
	}

	public synchronized Object get(Object p_key) {
		Entry entry = (Entry) m_map.get(new Key(p_key, HARD, null));
		return entry == null ? null : entry.getValue();
	}

	public synchronized boolean containsKey(Object p_key) {
		Entry entry = (Entry) m_map.get(new Key(p_key, HARD, null));
		return entry != null && entry.isLive();
	}

	public synchronized Object remove(Object p_key) {
		purge();
		Entry entry = (Entry) m_map.remove(new Key(p_key, HARD, null));
		return entry == null ? null : entry.getValue();
	}

	public synchronized void clear() {
		m_map.clear();
		while (m_queue.poll() != null) {
			// drop references of removed entries
		}
	}

	/**
	 * Counts the live entries: a cleared reference may not be queued yet right after a collection.
	 */
	public synchronized int size() {
		return snapshot().size();
	}

	public Set entrySet() {
		return new AbstractSet() {
			public Iterator iterator() {
				return new EntryIterator(snapshot());
			}
			public int size() {
				return ReferenceMap.this.size();
			}
		};
	}

	/**
	 * The live entries at this moment, holding their keys and values hard while the snapshot is in
	 * use, so that they cannot be cleared during an iteration.
	 */
	private synchronized List snapshot() {
		purge();
		List result = new ArrayList(m_map.size());
		for (Iterator it = m_map.values().iterator(); it.hasNext();) {
			Entry entry = (Entry) it.next();
			Object key = entry.m_key.get();
			Object value = entry.getValue();
			if (entry.isLive()) {
				result.add(new SnapshotEntry(entry.m_key, key, value));
			}
		}
		return result;
	}

	/**
	 * Removes the entries whose key or value reference was cleared. A cleared value reference of
	 * an entry that has since been replaced is ignored.
	 */
	private void purge() {
		Reference ref;
		while ((ref = m_queue.poll()) != null) {
			Key key = ((Cleared) ref).getOwner();
			Entry current = (Entry) m_map.get(key);
			if (current != null && (current.m_key.m_holder == ref || current.m_value == ref)) {
				m_map.remove(key);
			}
		}
	}

	private static void checkType(int p_type) {
		if (p_type < HARD || p_type > WEAK) {
			throw new IllegalArgumentException("reference type must be 0 (hard), 1 (soft) or 2 (weak): " + p_type);
		}
	}

	private static Object reference(Object p_object, int p_type, ReferenceQueue p_queue, Key p_owner) {
		if (p_object == null || p_type == HARD) {
			return p_object;
		}
		if (p_type == SOFT) {
			return new SoftRef(p_object, p_queue, p_owner);
		}
		return new WeakRef(p_object, p_queue, p_owner);
	}

	private static Object dereference(Object p_holder) {
		if (p_holder instanceof Cleared) {
			return ((Reference) p_holder).get();
		}
		return p_holder;
	}

	/**
	 * A reference that knows the key of its entry, so a cleared one can be purged.
	 */
	private interface Cleared {
		Key getOwner();
	}

	private static class SoftRef extends SoftReference implements Cleared {
		private final Key m_owner;
		SoftRef(Object p_referent, ReferenceQueue p_queue, Key p_owner) {
			super(p_referent, p_queue);
			m_owner = p_owner;
		}
		public Key getOwner() {
			return m_owner;
		}
	}

	private static class WeakRef extends WeakReference implements Cleared {
		private final Key m_owner;
		WeakRef(Object p_referent, ReferenceQueue p_queue, Key p_owner) {
			super(p_referent, p_queue);
			m_owner = p_owner;
		}
		public Key getOwner() {
			return m_owner;
		}
	}

	/**
	 * Map key: the key object held by its reference type, with the key's hash code kept so that a
	 * cleared key can still be found and removed.
	 */
	private static class Key {
		private final Object m_holder;
		private final int m_type;
		private final int m_hash;

		Key(Object p_key, int p_type, ReferenceQueue p_queue) {
			m_type = p_type;
			m_hash = p_key == null ? 0 : p_key.hashCode();
			m_holder = reference(p_key, p_type, p_queue, this);
		}

		Object get() {
			return dereference(m_holder);
		}

		public int hashCode() {
			return m_hash;
		}

		public boolean equals(Object p_other) {
			if (this == p_other) {
				return true;
			}
			if (!(p_other instanceof Key)) {
				return false;
			}
			Key other = (Key) p_other;
			if (m_hash != other.m_hash) {
				return false;
			}
			Object mine = get();
			Object theirs = other.get();
			if (mine == null || theirs == null) {
				// a null key is held hard; a null here otherwise means a cleared key
				return mine == null && theirs == null && m_holder == null && other.m_holder == null;
			}
			return mine.equals(theirs);
		}
	}

	private static class Entry {
		private final Key m_key;
		private final Object m_value;
		private final int m_valueType;

		Entry(Key p_key, Object p_value, int p_valueType, ReferenceQueue p_queue) {
			m_key = p_key;
			m_valueType = p_valueType;
			m_value = reference(p_value, p_valueType, p_queue, p_key);
		}

		/**
		 * False when the key or the value has been cleared.
		 */
		boolean isLive() {
			if (m_key.m_holder != null && m_key.get() == null) {
				return false;
			}
			return m_value == null || dereference(m_value) != null;
		}

		Object getValue() {
			return dereference(m_value);
		}
	}

	/**
	 * An entry as handed out by the iterators.
	 */
	private static class SnapshotEntry implements Map.Entry {
		private final Key m_ref;
		private final Object m_key;
		private final Object m_value;

		SnapshotEntry(Key p_ref, Object p_key, Object p_value) {
			m_ref = p_ref;
			m_key = p_key;
			m_value = p_value;
		}

		public Object getKey() {
			return m_key;
		}

		public Object getValue() {
			return m_value;
		}

		public Object setValue(Object p_value) {
			throw new UnsupportedOperationException("use put");
		}

		public boolean equals(Object p_other) {
			if (!(p_other instanceof Map.Entry)) {
				return false;
			}
			Map.Entry other = (Map.Entry) p_other;
			return (m_key == null ? other.getKey() == null : m_key.equals(other.getKey()))
				&& (m_value == null ? other.getValue() == null : m_value.equals(other.getValue()));
		}

		public int hashCode() {
			return (m_key == null ? 0 : m_key.hashCode()) ^ (m_value == null ? 0 : m_value.hashCode());
		}
	}

	private class EntryIterator implements Iterator {
		private final Iterator m_it;
		private SnapshotEntry m_last;

		EntryIterator(List p_entries) {
			m_it = p_entries.iterator();
		}

		public boolean hasNext() {
			return m_it.hasNext();
		}

		public Object next() {
			if (!m_it.hasNext()) {
				throw new NoSuchElementException();
			}
			m_last = (SnapshotEntry) m_it.next();
			return m_last;
		}

		public void remove() {
			if (m_last == null) {
				throw new IllegalStateException();
			}
			synchronized (ReferenceMap.this) {
				m_map.remove(m_last.m_ref);
			}
			m_last = null;
		}
	}

	private final Map m_map = new HashMap();
	private final ReferenceQueue m_queue = new ReferenceQueue();
	private final int m_keyType;
	private final int m_valueType;
}
