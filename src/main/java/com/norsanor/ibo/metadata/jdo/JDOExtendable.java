/*
 * Wraps a DOM element that can hold vendor extension child elements. It offers lookup,
 * update-or-insert and removal of those extensions by vendor name and optional key. Every lookup
 * starts from getChildWrappersByClass and filters the resulting array. getExtension takes the
 * first match, and getExtensionValue and setExtensionValue build on it. createChildElementWrapper
 * turns children named extension into JDOExtension wrappers, and subclasses fall back to it after
 * handling their own element names.
 */
package com.norsanor.ibo.metadata.jdo;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.xml.ElementWrapper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JDOExtendable extends ElementWrapper {

	public JDOExtendable(ElementWrapper parent, Element extendableElement) {
		super(parent, extendableElement);
	}

	public JDOExtension[] getExtensionList() {
		return (JDOExtension[]) getChildWrappersByClass(JDOExtension.class);
	}

	/**
	 * Compares with vendorName.equals, so vendorName must not be null, and matching is exact and
	 * case-sensitive.
	 */
	public JDOExtension[] getExtensionList(String vendorName) {
		JDOExtension[] extensions = (JDOExtension[]) getChildWrappersByClass(JDOExtension.class);
		List result = new ArrayList();

		for (int i = 0; i < extensions.length; i++) {
			if (vendorName.equals(extensions[i].getVendorName())) {
				result.add(extensions[i]);
			}
		}

		return (JDOExtension[]) result.toArray(new JDOExtension[result.size()]);
	}

	/**
	 * Both vendor name and key must match, and an extension without a key attribute never matches.
	 */
	public JDOExtension[] getExtensionList(String vendorName, String key) {
		JDOExtension[] extensions = (JDOExtension[]) getChildWrappersByClass(JDOExtension.class);
		List result = new ArrayList();

		for (int i = 0; i < extensions.length; i++) {
			if (vendorName.equals(extensions[i].getVendorName())) {
				if (extensions[i].getKey() != null && key.equals(extensions[i].getKey())) {
					result.add(extensions[i]);
				}
			}
		}

		return (JDOExtension[]) result.toArray(new JDOExtension[result.size()]);
	}

	/**
	 * Returns only the first of possibly several matches from the filtered list, or null when
	 * there are none.
	 */
	public JDOExtension getExtension(String vendorName, String key) {
		JDOExtension[] extensions = getExtensionList(vendorName, key);

		if (extensions.length == 0) {
			return null;
		}

		return extensions[0];
	}

	public String getExtensionValue(String vendorName, String key) {
		JDOExtension extension = getExtension(vendorName, key);

		if (extension != null) {
			return extension.getValue();
		}

		return null;
	}

	public JDOExtension addExtension(String vendorName) throws MetadataException {
		return addExtension(vendorName, null, null);
	}

	public JDOExtension addExtension(String vendorName, String key) {
		return addExtension(vendorName, key, null);
	}

	/**
	 * A null or empty vendor name is rejected with IllegalArgumentException before any element is
	 * created; key and value are passed on as given, null included.
	 */
	public JDOExtension addExtension(String vendorName, String key, String value) {
		if (vendorName == null || vendorName.length() == 0) {
			throw new IllegalArgumentException("A vendor name is required for an extension.");
		}
		JDOExtension jdoExtension = (JDOExtension) addChildWrapper("extension");
		jdoExtension.setVendorName(vendorName);
		jdoExtension.setKey(key);
		jdoExtension.setValue(value);
		return jdoExtension;
	}

	/**
	 * Changes the value of the first extension matching vendor and key, or adds a new extension
	 * when nothing matches.
	 */
	public void setExtensionValue(String vendorName, String key, String value) {
		JDOExtension jdoExtension = getExtension(vendorName, key);

		if (jdoExtension != null) {
			jdoExtension.setValue(value);
		} else {
			addExtension(vendorName, key, value);
		}
	}

	/**
	 * The JDO document type keeps extensions first or last: a new child goes before the trailing
	 * extensions.
	 */
	protected void insertNewChild(Element child) {
		// Walks back from the last child, skips text and other non-element nodes, and stops at the
		// first element not named extension, so reference ends on the earliest extension of the
		// trailing run. For children field, extension A, extension B, the child goes in before A.
		// If the last element is not an extension, reference stays null and insertBefore appends.
		Node reference = null;
		for (Node node = getElement().getLastChild(); node != null; node = node.getPreviousSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (!"extension".equals(node.getNodeName())) {
					break;
				}
				reference = node;
			}
		}
		getElement().insertBefore(child, reference);
	}

	public boolean removeExtension(JDOExtension jdoExtension) {
		return removeChildWrapper(jdoExtension);
	}

	public void removeExtensions() {
		removeExtensions(getExtensionList());
	}

	public void removeExtensions(JDOExtension[] jdoExtension) {
		for (int i = 0; i < jdoExtension.length; i++) {
			removeExtension(jdoExtension[i]);
		}
	}

	public void removeExtensions(String vendorName) {
		removeExtensions(getExtensionList(vendorName));
	}

	public void removeExtensions(String vendorName, String key) {
		removeExtensions(getExtensionList(vendorName, key));
	}

	protected ElementWrapper createChildElementWrapper(Element childElement) {
		if (childElement.getNodeName().equals(JDOExtension.ELEMENT_NAME)) {
			return new JDOExtension(this, childElement);
		}

		return null;
	}
}
