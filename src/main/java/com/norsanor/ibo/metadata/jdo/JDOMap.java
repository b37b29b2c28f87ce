/*
 * Wraps a map element belonging to a field. It exposes the key-type, embedded-key, value-type and
 * embedded-value attributes through the inherited attribute helpers.
 */
package com.norsanor.ibo.metadata.jdo;

import org.w3c.dom.Element;

public class JDOMap extends JDOExtendable {

	public static final String ELEMENT_NAME = "map";

	private static final String ATTR_KEY_TYPE = "key-type";
	private static final String ATTR_EMBEDDED_KEY = "embedded-key";
	private static final String ATTR_VALUE_TYPE = "value-type";
	private static final String ATTR_EMBEDDED_VALUE = "embedded-value";

	//** constructor
	public JDOMap(JDOField jdoField, Element collectionElement) {
		super(jdoField, collectionElement);
	}

	//** attributes

	public void setKeyType(String value) {
		setAttributeValue(ATTR_KEY_TYPE, value);
	}
	
	public String getKeyType() {
		return getAttributeValue(ATTR_KEY_TYPE);
	}

	public void setEmbeddedKey(Boolean value) {
		setBooleanObjectAttribute(ATTR_EMBEDDED_KEY, value);
	}

	/** Derived from embedded-key. */
	public Boolean isEmbeddedKey() {
		// Alias of getEmbeddedKey: it returns the same possibly null Boolean under an is-style
		// name.
		return getEmbeddedKey();
	}

	public Boolean getEmbeddedKey() {
		// Passes null as the fallback value, so callers get a Boolean that may be null rather than
		// a plain boolean.
		return getBooleanObjectAttribute(ATTR_EMBEDDED_KEY, null);
	}

	public void setValueType(String value) {
		setAttributeValue(ATTR_VALUE_TYPE, value);
	}
	
	public String getValueType() {
		return getAttributeValue(ATTR_VALUE_TYPE);
	}

	public void setEmbeddedValue(Boolean value) {
		setBooleanObjectAttribute(ATTR_EMBEDDED_VALUE, value);
	}

	/** Derived from embedded-value. */
	public Boolean isEmbeddedValue() {
		// Same alias pattern as isEmbeddedKey, for the value side.
		return getEmbeddedValue();
	}

	public Boolean getEmbeddedValue() {
		return getBooleanObjectAttribute(ATTR_EMBEDDED_VALUE, null);
	}
}
