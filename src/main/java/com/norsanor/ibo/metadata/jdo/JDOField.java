/*
 * Wraps a field element, exposes its attributes as typed values and manages its collection, map or
 * array child. Enum-like attributes go through JDOFieldPersistenceModifier and JDONullValue to
 * convert between text and constants. Boolean and int attributes use the inherited helpers, and
 * the has methods tell whether an attribute is present at all. Each create method first removes
 * any existing collection, map and array, so creating one replaces the others.
 */
package com.norsanor.ibo.metadata.jdo;

import com.norsanor.xml.ElementWrapper;
import com.norsanor.xml.XMLException;

import org.w3c.dom.Element;

public class JDOField extends JDOExtendable implements JDOFetchable, JDOIndexable {
	public static final String ELEMENT_NAME = "field";

	private static final String ATTR_NAME = "name";
	private static final String ATTR_PERSISTENCE_MODIFIER = "persistence-modifier";
	private static final String ATTR_PRIMARY_KEY = "primary-key";
	private static final String ATTR_NULL_VALUE = "null-value";
	private static final String ATTR_DEFAULT_FETCH_GROUP = "default-fetch-group";
	private static final String ATTR_EMBEDDED = "embedded";
	private static final String ATTR_LOAD_FETCH_GROUP = "load-fetch-group";
	private static final String ATTR_RECURSION_DEPTH = "recursion-depth";

	JDOField(JDOExtendable jdoField, Element fieldElement) {
		super(jdoField, fieldElement);
	}

	public void setName(String value) {
		setAttributeValue(ATTR_NAME, value);
	}

	public String getName() {
		return getAttributeValue(ATTR_NAME);
	}

	/**
	 * Null removes the attribute instead of writing text, so the getter then returns null.
	 */
	public void setPersistenceModifier(JDOFieldPersistenceModifier value) {
		if (value == null) {
			removeAttribute(ATTR_PERSISTENCE_MODIFIER);
		} else {
			setAttributeValue(ATTR_PERSISTENCE_MODIFIER, JDOFieldPersistenceModifier.toString(value));
		}
	}

	/**
	 * A missing attribute gives null, and text other than persistent, transactional or none, after
	 * trimming, makes parse throw IllegalArgumentException.
	 */
	public JDOFieldPersistenceModifier getPersistenceModifier() {
		String s = getAttributeValue(ATTR_PERSISTENCE_MODIFIER);

		if (s == null) {
			return null;
		} else {
			return JDOFieldPersistenceModifier.parse(getAttributeValue(ATTR_PERSISTENCE_MODIFIER));
		}
	}

	public void setPrimaryKey(Boolean value) {
		setBooleanObjectAttribute(ATTR_PRIMARY_KEY, value);
	}

	public void setPrimaryKey(boolean value) {
		setBooleanObjectAttribute(ATTR_PRIMARY_KEY, new Boolean(value));
	}

	/**
	 * Tells whether primary-key is written at all, while isPrimaryKey reads a missing value as
	 * false.
	 */
	public boolean hasPrimaryKey() {
		return isAttributeSpecified(ATTR_PRIMARY_KEY);
	}

	public boolean isPrimaryKey() {
		return getBooleanAttribute(ATTR_PRIMARY_KEY, false);
	}

	public void setNullValue(JDONullValue value) {
		if (value == null) {
			removeAttribute(ATTR_NULL_VALUE);
		} else {
			setAttributeValue(ATTR_NULL_VALUE, JDONullValue.toString(value));
		}
	}

	public boolean hasNullValue() {
		return isAttributeSpecified(ATTR_NULL_VALUE);
	}

	/**
	 * Unlike the persistence modifier, a missing null-value attribute maps to JDONullValue.NONE,
	 * not null.
	 */
	public JDONullValue getNullValue() {
		String s = getAttributeValue(ATTR_NULL_VALUE);

		if (s == null) {
			return JDONullValue.NONE;
		} else {
			return JDONullValue.parse(getAttributeValue(ATTR_NULL_VALUE));
		}
	}

	public void setDefaultFetchGroup(Boolean value) {
		setBooleanObjectAttribute(ATTR_DEFAULT_FETCH_GROUP, value);
	}

	/**
	 * Delegates to getDefaultFetchGroup and has the same three-state result.
	 */
	public Boolean isDefaultFetchGroup() {
		return getDefaultFetchGroup();
	}

	public Boolean getDefaultFetchGroup() {
		return getBooleanObjectAttribute(ATTR_DEFAULT_FETCH_GROUP, null);
	}

	public void setEmbedded(Boolean value) {
		setBooleanObjectAttribute(ATTR_EMBEDDED, value);
	}

	public Boolean isEmbedded() {
		return getEmbedded();
	}

	public Boolean getEmbedded() {
		return getBooleanObjectAttribute(ATTR_EMBEDDED, null);
	}

	public void setLoadFetchGroup(String value) {
		setAttributeValue(ATTR_LOAD_FETCH_GROUP, value);
	}

	public String getLoadFetchGroup() {
		return getAttributeValue(ATTR_LOAD_FETCH_GROUP);
	}

	public void setRecursionDepth(int value) {
		setIntAttribute(ATTR_RECURSION_DEPTH, value);
	}

	public boolean hasRecursionDepth() {
		return isAttributeSpecified(ATTR_RECURSION_DEPTH);
	}

	/**
	 * A missing attribute reads as 0, so use hasRecursionDepth to tell it apart from an explicit
	 * 0.
	 */
	public int getRecursionDepth() {
		return getIntAttribute(ATTR_RECURSION_DEPTH, 0);
	}

	public JDOCollection getCollection() {
		// An XMLException from the lookup becomes null, so callers only need a null check.
		try {
			return (JDOCollection) getChildWrapperByClass(JDOCollection.class);
		} catch (XMLException ex) {
			return null;
		}
	}

	public JDOCollection createCollection() {
		// Removing all three kinds first means these create calls never leave a field with, say,
		// both a collection and a map.
		removeCollection();
		removeMap();
		removeArray();
		return ((JDOCollection) insertChildWrapper("collection", true));
	}

	public boolean removeCollection() {
		JDOCollection jdoCollection = getCollection();
		if (jdoCollection != null) {
			return removeChildWrapper(jdoCollection);
		}
		return false;
	}

	public JDOMap getMap() {
		try {
			return (JDOMap) getChildWrapperByClass(JDOMap.class);
		} catch (Exception ex) {
			return null;
		}
	}

	public JDOMap createMap() {
		removeCollection();
		removeMap();
		removeArray();
		return (JDOMap) insertChildWrapper("map", true);
	}

	public boolean removeMap() {
		JDOMap jdoMap = getMap();
		if (jdoMap != null) {
			return removeChildWrapper(jdoMap);
		}
		return false;
	}

	public JDOArray getArray() {
		try {
			return (JDOArray) getChildWrapperByClass(JDOArray.class);
		} catch (Exception ex) {
			return null;
		}
	}

	public JDOArray createArray() {
		removeCollection();
		removeMap();
		removeArray();
		return (JDOArray) insertChildWrapper("array", true);
	}

	public boolean removeArray() {
		JDOArray jdoArray = getArray();
		if (jdoArray != null) {
			return removeChildWrapper(jdoArray);
		}
		return false;
	}

	/**
	 * Maps collection, map and array to their wrappers and defers to JDOExtendable for extension;
	 * any other name ends in null.
	 */
	protected ElementWrapper createChildElementWrapper(Element childElement) {
		if (childElement.getNodeName().equals("collection")) {
			return new JDOCollection(this, childElement);
		}
		else if (childElement.getNodeName().equals("map")) {
			return new JDOMap(this, childElement);
		}
		else if (childElement.getNodeName().equals("array")) {
			return new JDOArray(this, childElement);
		} else {
			return super.createChildElementWrapper(childElement);
		}
	}
}
