/*
 * Wraps one extension element and reads and writes its vendor-name, key and value attributes
 * through the inherited attribute helpers; as a JDOExtendable it can itself hold nested
 * extensions.
 */
package com.norsanor.ibo.metadata.jdo;

import com.norsanor.xml.ElementWrapper;

import org.w3c.dom.Element;

public class JDOExtension extends JDOExtendable {
	public static final String ELEMENT_NAME = "extension";

	/**
	 * Attribute names on the element; the vendor name is what JDOExtendable filters on.
	 */
	private static final String ATTR_VENDOR_NAME = "vendor-name";
	private static final String ATTR_KEY = "key";
	private static final String ATTR_VALUE = "value";

	public JDOExtension(ElementWrapper parent, Element extensionElement) {
		super(parent, extensionElement);
	}

	public void setVendorName(String value) {
		setAttributeValue(ATTR_VENDOR_NAME, value);
	}

	public String getVendorName() {
		return getAttributeValue(ATTR_VENDOR_NAME);
	}

	public void setKey(String value) {
		setAttributeValue(ATTR_KEY, value);
	}

	public String getKey() {
		return getAttributeValue(ATTR_KEY);
	}

	public void setValue(String value) {
		setAttributeValue(ATTR_VALUE, value);
	}

	public String getValue() {
		return getAttributeValue(ATTR_VALUE);
	}

}
