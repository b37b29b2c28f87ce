/*
 * Collects key field names with their values and writes them as one string of name=value# entries,
 * doubling each '#' inside a value. fromString parses such a string back into a new map and does
 * not read or change the collected keys. The HashMap gives no fixed entry order, so toString may
 * order the pairs differently from one call to the next.
 */
package com.norsanor.ibo.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A Helper Class to handle JDOIdentity from Strings and vice versa.
 */
public final class StringOidHelper {

	private Map keys = new HashMap(); // key field name -> value

	public StringOidHelper() {
	}

	public void addKeyField(String key, Object value) {
		keys.put(key, value);
	}

	public void addKeyFields(Map newKeys) {
		keys.putAll(newKeys);
	}

	// doubles every '#' so it can be told apart from the field separator
	private final String expandValue(String value) {
		// Example: "a#b" becomes "a##b", so a single '#' after a value can only mean the end of an
		// entry.
		if (value.indexOf('#') == -1)
			return value;
		int idx = 0;
		int lastIdx = 0;
		StringBuffer sb = new StringBuffer();
		while ((idx = value.indexOf('#', idx)) != -1) {
			sb.append(value.substring(lastIdx, idx));
			sb.append("##");
			idx++;
			lastIdx = idx;
		}
		sb.append(value.substring(lastIdx));
		return sb.toString();
	}

	/**
	 * Example: "id=5#name=a##b#" yields {id=5, name=a#b}. Only the first '=' of an entry switches
	 * to value mode, and later ones stay in the value. A pair is stored only when its ending '#'
	 * is reached, so text after the last '#' is dropped.
	 */
	public Map fromString(String s) {

		{
			final int KEY_M = 0;
			final int VALUE_M = 1;

			String key = "";
			String value = "";
			Map retValue = new HashMap();

			char c;
			int mode = KEY_M;
			boolean skipNext = false;
			for (int i = 0; i < s.length(); i++) {
				if (skipNext) {
					skipNext = false;
				} else {
					c = s.charAt(i);
					switch (mode) {
					case KEY_M:
						switch (c) {
						case '=':
							mode = VALUE_M;
							break;
						default:
							key += c;
						}
						break;
					case VALUE_M:
						switch (c) {
						case '#':
							if (i + 1 < s.length()) {
								if (s.charAt(i + 1) == '#') {
									value += c;
									skipNext = true;
								} else {
									retValue.put(key, value);
									key = "";
									value = "";
									mode = KEY_M;
								}
							} else {
								// A '#' as the last character ends the final pair, and nothing is
								// left for skipNext to skip.
								retValue.put(key, value);
								key = "";
								value = "";
								skipNext = true;
							}
							break;
						default:
							value += c;
						}
						break;
					}
				}
			}
			return retValue;
		}
	}

	public String toString() {

		Iterator it = keys.keySet().iterator();
		Object key;
		Object mapValue;
		String value;

		StringBuffer keyString = new StringBuffer();

		while (it.hasNext()) {
			key = it.next();
			mapValue = keys.get(key);
			if (mapValue == null) {
				// Because null is written as the text "null", fromString gives it back as that
				// string, not as null.
				value = "null"; // null values are written as "null"
			} else {
				value = mapValue.toString();
			}
			keyString.append(key);
			keyString.append('=');
			keyString.append(this.expandValue(value));
			keyString.append('#');
		}
		return keyString.toString();
	}
}
