/*
 * Keeps a detached snapshot of a collection's element type and embedded-element flag. Edits stay
 * local until writeTo copies both values, nulls included, onto a target collection.
 */
package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.jdo.JDOCollection;

public class EditableJDOCollection {
	private String elementType;
	private Boolean embeddedElement;
	public EditableJDOCollection() {
		this(null);
	}
	public EditableJDOCollection(JDOCollection jdoCollection) {
		super();
		readFrom(jdoCollection);
	}
	public void clear() {
		elementType = null;
		embeddedElement = null;
	}
	public void readFrom(JDOCollection jdoCollection) {
		// Clearing first means a null source resets both values to null rather than keeping
		// earlier ones.
		clear();
		if (jdoCollection != null) {
			elementType = jdoCollection.getElementType();
			embeddedElement = jdoCollection.getEmbeddedElement();
		}
	}
	public void writeTo(JDOCollection jdoCollection) {
		jdoCollection.setElementType(elementType);
		jdoCollection.setEmbeddedElement(embeddedElement);
	}	
	public String getElementType() {
		return elementType;
	}
	public void setElementType(String elementType) {
		this.elementType = elementType;
	}
	public Boolean getEmbeddedElement() {
		return embeddedElement;
	}
	public void setEmbeddedElement(Boolean embeddedElement) {
		this.embeddedElement = embeddedElement;
	}
}
