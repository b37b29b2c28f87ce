/*
 * Wraps a fetch-group element whose children may be fields, nested fetch groups and extensions.
 * createChildElementWrapper picks the wrapper each child element gets. The list and remove methods
 * then work on those wrapper children, filtered by class. Fields and fetch groups both implement
 * JDOFetchable, so getFetchableList returns them together in the order getChildWrappers gives
 * them.
 */
package com.norsanor.ibo.metadata.jdo;

import com.norsanor.xml.ElementWrapper;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JDOFetchGroup extends JDOExtendable implements JDOFieldContainer, JDOFetchGroupContainer, JDOFetchable {
	public static final String ELEMENT_NAME = "fetch-group";

	private static final String ATTR_NAME = "name";
	private static final String ATTR_POST_LOAD = "post-load";

	public JDOFetchGroup(JDOExtendable jdoClass, Element fetchGroupElement) {
		super(jdoClass, fetchGroupElement);
	}

	public void setName(String value) {
		setAttributeValue(ATTR_NAME, value);
	}

	public String getName() {
		return getAttributeValue(ATTR_NAME);
	}

	/**
	 * Passes null as the default rather than a boolean, so callers get three states: TRUE, FALSE
	 * or null.
	 */
	public Boolean getPostLoad() {
		return getBooleanObjectAttribute(ATTR_POST_LOAD, null);
	}

	public void setPostLoad(Boolean value) {
		setBooleanObjectAttribute(ATTR_POST_LOAD, value);
	}

	/**
	 * Checks the field and fetch-group names first and defers everything else to JDOExtendable,
	 * which maps extension and otherwise returns null.
	 */
	protected ElementWrapper createChildElementWrapper(Element childElement) {
		if (childElement.getNodeName().equals(JDOField.ELEMENT_NAME)) {
			return new JDOField(this, childElement);
		}
		else if (childElement.getNodeName().equals(JDOFetchGroup.ELEMENT_NAME)) {
			return new JDOFetchGroup(this, childElement);
		}
		else {
			return super.createChildElementWrapper(childElement);
		}
	}

	public JDOFetchGroup[] getFetchGroupList() {
		return (JDOFetchGroup[]) getChildWrappersByClass(JDOFetchGroup.class);
	}

	public void removeFetchGroups() {
		removeFetchGroups(getFetchGroupList());
	}

	public void removeFetchGroups(JDOFetchGroup[] jdoFetchGroups) {
		for (int i = 0; i < jdoFetchGroups.length; i++) {
			removeFetchGroup(jdoFetchGroups[i]);
		}
	}

	public boolean removeFetchGroup(JDOFetchGroup jdoFetchGroup) {
		return removeChildWrapper(jdoFetchGroup);
	}

	/**
	 * Builds the element from the document that owns this one and wraps it with this group as
	 * parent.
	 */
	public JDOFetchGroup addFetchGroup() {
		Element thisElem = getElement();
		Document doc = thisElem.getOwnerDocument();
		Element newElem = doc.createElement(JDOFetchGroup.ELEMENT_NAME);
		return new JDOFetchGroup(this, newElem);
	}

	public JDOField[] getFieldList() {
		return (JDOField[]) getChildWrappersByClass(JDOField.class);
	}

	public boolean removeField(JDOField jdoField) {
		return removeChildWrapper(jdoField);
	}

	public void removeFields() {
		removeFields(getFieldList());
	}

	public void removeFields(JDOField[] jdoFields) {
		for (int i = 0; i < jdoFields.length; i++) {
			removeField(jdoFields[i]);
		}
	}

	public JDOField addField() {
		Element thisElem = getElement();
		Document doc = thisElem.getOwnerDocument();
		Element newElem = doc.createElement(JDOField.ELEMENT_NAME);
		return new JDOField(this, newElem);
	}

	/**
	 * Filters children by JDOFetchable, which JDOField and JDOFetchGroup implement; toArray with a
	 * zero-length array lets the list allocate one of the right size.
	 */
	public JDOFetchable[] getFetchableList() {
		List data = getChildrenForClass(this, JDOFetchable.class);
		return (JDOFetchable[]) data.toArray(new JDOFetchable[0]);
	}

	public void removeFetchables() {
		removeFetchables(getFetchableList());
	}

	public void removeFetchables(JDOFetchable[] jdoFetchables) {
		for (int i = 0; i < jdoFetchables.length; i++) {
			removeFetchable(jdoFetchables[i]);
		}
	}

	public boolean removeFetchable(JDOFetchable jdoFetchable) {
		// The cast requires every fetchable passed here to be an ElementWrapper, or it throws
		// ClassCastException.
		return removeChildWrapper((ElementWrapper) jdoFetchable);
	}

	/**
	 * Keeps each child wrapper that is an instance of filterClass, in the order getChildWrappers
	 * returns, and yields an empty list rather than null when the child array is null.
	 */
	public static List getChildrenForClass(ElementWrapper parent, Class filterClass) {
		ElementWrapper[] children = parent.getChildWrappers();
		List ret = new LinkedList();
		if (children == null) {
			return ret;
		} else {
			for (int i = 0; i < children.length; i++) {
				ElementWrapper wrapper = children[i];
				if (filterClass.isInstance(wrapper)) {
					ret.add(wrapper);
				}
			}
			return ret;
		}
	}
}
