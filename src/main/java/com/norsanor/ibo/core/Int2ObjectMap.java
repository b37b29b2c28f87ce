package com.norsanor.ibo.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This Class holds key/values where the keys are int numbers, positive or
 * negative, used directly as array indexes.
 * 
 * This implementation is optimized for Access/Fetch of Objects
 */
public class Int2ObjectMap implements Serializable {
	private static final long serialVersionUID = 885226435096292581L;

	private static final Object[] EMTPY_ARRAY = new Object[0];

	/**
	 * Slot i of _valuesP holds key i and slot i of _valuesN holds key -i, so _valuesN[0] is never
	 * written. Arrays grow to the largest key plus one, e.g. put(1000, v) allocates 1001 slots.
	 */
	private Object[] _valuesP = EMTPY_ARRAY; // positive values
	private Object[] _valuesN = EMTPY_ARRAY; // negative values
	/**
	 * Every mutator resets this to null so hashCode recomputes.
	 */
	private Integer cachedHashCode = null;

	/**
	 * A stored null counts as absent, so put(k, null) behaves like remove.
	 */
	public boolean containsKey(int key) {
		Object[] objectArray;
		int index;
		if (key < 0) {
			objectArray = _valuesN;
			index = (key) * -1;
		} else {
			objectArray = _valuesP;
			index = key;
		}
		return objectArray.length > index && objectArray[index] != null;
	}

	public Object remove(int key) {
		Object value;
		Object[] objectArray;
		int index;
		cachedHashCode = null;
		if (key < 0) {
			objectArray = _valuesN;
			index = (key) * -1;
		} else {
			objectArray = _valuesP;
			index = key;
		}
		if (index < objectArray.length) {
			value = objectArray[index];
			objectArray[index] = null;
		} else {
			value = null;
		}
		return value;
	}

	/**
	 * Index i of _valuesN maps back to key -i, and empty slots are skipped.
	 */
	public Map getKeyValueMap() {
		Object value;
		Map result = new HashMap(_valuesN.length + _valuesP.length);
		for (int i = 0; i < _valuesN.length; i++) {
			value = _valuesN[i];
			if (value != null) {
				result.put(new Integer(i * -1), value);
			}
		}
		for (int i = 0; i < _valuesP.length; i++) {
			value = _valuesP[i];
			if (value != null) {
				result.put(new Integer(i), value);
			}
		}
		return result;
	}

	public Object get(int key) {
		Object[] objectArray;
		int index;
		if (key < 0) {
			objectArray = _valuesN;
			index = (key) * -1;
		} else {
			objectArray = _valuesP;
			index = key;
		}

		if (index < objectArray.length) {
			return objectArray[index];
		} else {
			return null;
		}
	}

	/**
	 * The array grows to exactly key + 1 with old entries copied. Returns the previous value or
	 * null.
	 */
	public Object put(int key, Object value) {
		Object oldValue;
		cachedHashCode = null;
		if (key < 0) {
			key = key * -1;
			if (_valuesN.length <= key) {
				Object[] _newValuesN = new Object[key + 1];
				System.arraycopy(_valuesN, 0, _newValuesN, 0, _valuesN.length);
				_valuesN = _newValuesN;
			}
			oldValue = _valuesN[key];
			_valuesN[key] = value;
		} else {
			if (_valuesP.length <= key) {
				Object[] _newValuesP = new Object[key + 1];
				System.arraycopy(_valuesP, 0, _newValuesP, 0, _valuesP.length);
				_valuesP = _newValuesP;
			}
			oldValue = _valuesP[key];
			_valuesP[key] = value;
		}
		return oldValue;
	}

	/**
	 * Compares if one object is equal to this map
	 */
	public boolean equals(Object o) {
		if (o == this) {
			return (true);
		}
		if (!(o instanceof Int2ObjectMap)) {
			return (false);
		}
		Int2ObjectMap other = (Int2ObjectMap) o;
		// Starts at 1 because key 0 lives in _valuesP. Arrays of different length still compare
		// equal when the extra slots are null.
		for (int i = 1; i < Math.max(_valuesN.length, other._valuesN.length); i++) {
			Object thisValue = get(-i);
			Object otherValue = other.get(-i);
			if ((thisValue == null && otherValue != null)
					|| (thisValue != null && !(thisValue.equals(otherValue)))) {
				return false;
			}
		}
		for (int i = 0; i < Math.max(_valuesP.length, other._valuesP.length); i++) {
			Object thisValue = get(i);
			Object otherValue = other.get(i);
			if ((thisValue == null && otherValue != null)
					|| (thisValue != null && !(thisValue.equals(otherValue)))) {
				return false;
			}
		}
		return (true);
	}

	/**
	 * Sum of the hash codes of all values, cached until the map changes
	 */
	public int hashCode() {
		// Keys are not summed, so maps holding the same values under different keys share a hash,
		// while equal maps still get equal sums.
		if (cachedHashCode == null) {
			Object value;
			int hashCode = 0;
			for (int i = 0; i < _valuesN.length; i++) {
				value = _valuesN[i];
				if (value != null) {
					hashCode = hashCode + value.hashCode();
				}
			}
			for (int i = 0; i < _valuesP.length; i++) {
				value = _valuesP[i];
				if (value != null) {
					hashCode = hashCode + value.hashCode();
				}
			}
			cachedHashCode = new Integer(hashCode);
		}
		return cachedHashCode.intValue();
	}

	/**
	 * clears the map
	 * 
	 */
	public void clear() {
		cachedHashCode = null;
		// Dropping the arrays rather than nulling slots also releases grown capacity.
		_valuesN = EMTPY_ARRAY;
		_valuesP = EMTPY_ARRAY;
	}

	/**
	 * @return a usable KeyIterator
	 */
	public KeyIterator keyIterator() {
		KeyIterator ret = new KeyIterator() {
			// Integer.MIN_VALUE marks that the next key has not been searched yet, so repeated
			// hasNext calls do not advance.
			private int nextKey = Integer.MIN_VALUE;
			// start one below the lowest possible negative key
			private int lastKey = -1 * (_valuesN.length) - 1;

			public boolean hasNext() {
				if (nextKey == Integer.MIN_VALUE) {
					// With _valuesN.length 3, lastKey starts at -4 and the first candidate is -3.
					nextKey = lastKey;
					do {
						nextKey++; // walks from the lowest negative key
						// up through the positive keys
					} while (nextKey < _valuesP.length
							&& get(nextKey) == null);
				}
				return (nextKey < _valuesP.length);
			}

			public int next() {
				lastKey = nextKey;
				nextKey = Integer.MIN_VALUE;
				return lastKey;
			}

			public void remove() {
				// Writes straight into the arrays and is only meaningful after next() returned a
				// key.
				cachedHashCode = null;
				if (lastKey < 0) {
					_valuesN[(lastKey) * -1] = null;
				} else {
					_valuesP[lastKey] = null;
				}
			}
		};
		return ret;
	}

	/**
	 * Iterator to traverse the keys of this object-array
	 */
	public interface KeyIterator {
		/**
		 * @return true if another key exists
		 */
		public boolean hasNext();

		/**
		 * @return next key.
		 */
		public int next();

		/**
		 * removes the object identified by the key which has been just returned
		 * by {@link #next()}
		 */
		public void remove();
	}

}
