/*
 * Wraps an index element of JDO metadata as a typed view over the DOM. The name, table and unique
 * attributes are read and written through the inherited attribute helpers, and
 * createChildElementWrapper turns child elements into wrappers. Columns, fields and indexables are
 * listed by class and removed one at a time; each bulk removal first takes an array of the current
 * children and then removes each entry.
 */
package com.norsanor.ibo.metadata.jdo;

import com.norsanor.xml.ElementWrapper;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JDOIndex extends JDOExtendable implements JDOColumnContainer,
		JDOFieldContainer {

	public static final String ELEMENT_NAME = "index";

	private static final String ATTR_NAME = "name";
	private static final String ATTR_TABLE = "table";
	private static final String ATTR_UNIQUE = "unique";

	//** constructor
	public JDOIndex(JDOVersion jdoVersion, Element indexElement) {
		super(jdoVersion, indexElement);
	}

	//** attributes

	public void setName(String value) {
		setAttributeValue(ATTR_NAME, value);
	}
	
	public String getName() {
		return getAttributeValue(ATTR_NAME);
	}

	public void setTable(String value) {
		setAttributeValue(ATTR_TABLE, value);
	}
	
	public String getTable() {
		return getAttributeValue(ATTR_TABLE);
	}

	public Boolean getUnique() {
		// Passes null as the fallback value, so the result is a Boolean object that may be null
		// rather than a primitive.
		return getBooleanObjectAttribute(ATTR_UNIQUE, null);
	}

	public void setUnique(Boolean value) {
		setBooleanObjectAttribute(ATTR_UNIQUE, value);
	}

	//** ElementWrapper implementation
	protected ElementWrapper createChildElementWrapper(Element childElement) {
		// Children are told apart by node name only: "column" becomes a JDOColumn and "field" a
		// JDOField, both with this index as parent, and any other name goes to the superclass.
		if (childElement.getNodeName().equals("column")) {
			return new JDOColumn(this, childElement);
		}
		if (childElement.getNodeName().equals("field")) {
			return new JDOField(this, childElement);
		}
		return super.createChildElementWrapper(childElement);
	}

	public JDOField addField() {
		Element thisElem = getElement();
		Document doc = thisElem.getOwnerDocument();
		// The element is created by this element's owner document, which DOM requires before a
		// node can be inserted into that tree.
		Element newElem = doc.createElement("field");
		return new JDOField(this, newElem);
	}

	//** JDOColumnContainer implementation

	public JDOColumn[] getColumnList() {
		return (JDOColumn[])getChildWrappersByClass(JDOColumn.class);
	}

	public boolean removeColumn(JDOColumn jdoColumn) {
		return removeChildWrapper(jdoColumn);
	}

	public void removeColumns() {
		// Takes a snapshot array first, so removing entries does not disturb the loop.
		removeColumns(getColumnList());	
	}

	public void removeColumns(JDOColumn[] jdoColumns) {
		for (int i = 0; i < jdoColumns.length; i++) {
			removeColumn(jdoColumns[i]);
		}	
	}

	public JDOField[] getFieldList() {
		return (JDOField[])getChildWrappersByClass(JDOField.class);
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

	public JDOColumn addColumn() {
		Element thisElem = getElement();
		Document doc = thisElem.getOwnerDocument();
		Element newElem = doc.createElement("column");
		return new JDOColumn(this, newElem);
	}

	//** JDOIndexable

	public JDOIndexable[] getIndexableList() {
		// Collects the children that implement JDOIndexable through the JDOFetchGroup helper; an
		// empty result yields a zero-length array.
		List data = JDOFetchGroup.getChildrenForClass(this, JDOIndexable.class);
		return (JDOIndexable[]) data.toArray(new JDOIndexable[0]);
	}

	public void removeIndexables() {
		removeIndexables(getIndexableList());
	}

	public void removeIndexables(JDOIndexable[] jdoIndexables) {
		for (int i = 0; i < jdoIndexables.length; i++) {
			removeIndexable(jdoIndexables[i]);
		}		
	}

	public boolean removeIndexable(JDOIndexable jdoIndexable) {
		// Because of this cast, a JDOIndexable passed here must also be an ElementWrapper, or a
		// ClassCastException is thrown.
		return removeChildWrapper((ElementWrapper)jdoIndexable);
	}
}
