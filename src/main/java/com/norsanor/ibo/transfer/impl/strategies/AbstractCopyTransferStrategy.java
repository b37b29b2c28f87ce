package com.norsanor.ibo.transfer.impl.strategies;

import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.transfer.impl.TransferStrategy;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.jdo.spi.PersistenceCapable;

/**
 * Base of the strategies that copy field values from one object graph into another (detach copy,
 * attach copy). A value copied into the other graph must not share mutable state with the source,
 * and references must point to this strategy's counterparts, given by getInstance.
 */
public abstract class AbstractCopyTransferStrategy implements TransferStrategy {

	/**
	 * Copies a field value for the other graph. A persistent reference becomes its counterpart.
	 * Arrays, collections and maps become new containers of the same kind whose persistent
	 * elements, keys and values are replaced by their counterparts. Dates are copied; any other
	 * value is returned unchanged.
	 * @param mapping the mapping of the field the value belongs to
	 * @param value the source value
	 * @return the value for the other graph
	 */
	protected Object clone(Mapping mapping, Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof PersistenceCapable) {
			return getInstance((PersistenceCapable) value);
		}
		if (value.getClass().isArray()) {
			int length = Array.getLength(value);
			Object result = Array.newInstance(value.getClass().getComponentType(), length);
			for (int i = 0; i < length; i++) {
				Array.set(result, i, cloneElement(Array.get(value, i)));
			}
			return result;
		}
		if (value instanceof Collection) {
			Collection result = newCollection((Collection) value);
			for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
				result.add(cloneElement(it.next()));
			}
			return result;
		}
		if (value instanceof Map) {
			Map result = newMap((Map) value);
			for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				result.put(cloneElement(entry.getKey()), cloneElement(entry.getValue()));
			}
			return result;
		}
		if (value instanceof Date) {
			// Object.clone copies every field, so a Timestamp keeps its nanos.
			return ((Date) value).clone();
		}
		return value;
	}

	/**
	 * Elements of containers: persistent ones become counterparts, dates are copied.
	 */
	private Object cloneElement(Object element) {
		if (element instanceof PersistenceCapable) {
			return getInstance((PersistenceCapable) element);
		}
		if (element instanceof Date) {
			return ((Date) element).clone();
		}
		return element;
	}

	/**
	 * An empty collection of the source's class, or, when that class cannot be created by its
	 * no-arg constructor, of the standard class for its interface. Sorted sets keep their
	 * comparator.
	 */
	private Collection newCollection(Collection source) {
		if (source instanceof SortedSet) {
			return new TreeSet(((SortedSet) source).comparator());
		}
		try {
			return (Collection) source.getClass().newInstance();
		} catch (Exception e) {
			// no public no-arg constructor, e.g. an unmodifiable or an Arrays.asList view
		}
		if (source instanceof Set) {
			return new HashSet();
		}
		return new ArrayList();
	}

	/**
	 * As newCollection, for maps. Sorted maps keep their comparator.
	 */
	private Map newMap(Map source) {
		if (source instanceof SortedMap) {
			return new TreeMap(((SortedMap) source).comparator());
		}
		try {
			return (Map) source.getClass().newInstance();
		} catch (Exception e) {
			// no public no-arg constructor
		}
		return new HashMap();
	}
}
