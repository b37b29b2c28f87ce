package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.jdo.JDOArray;

/**
 * Keeps a detached snapshot of an array's embedded-element flag. readFrom copies it, setters
 * change only this object, and writeTo pushes the value onto a target array, null included.
 */
public class EditableJDOArray {
	private Boolean embeddedElement;
	public EditableJDOArray() {
		this(null);
	}
	public EditableJDOArray(JDOArray jdoArray) {
		super();
		readFrom(jdoArray);
	}
	public void clear() {
		embeddedElement = null;
	}
	public void readFrom(JDOArray jdoArray) {
		// Clearing first means a null source leaves the flag null.
		clear();
		if (jdoArray != null) {
			embeddedElement = jdoArray.getEmbeddedElement();
		}
	}
	public void writeTo(JDOArray jdoArray) {
		jdoArray.setEmbeddedElement(embeddedElement);
	}
	public Boolean getEmbeddedElement() {
		return embeddedElement;
	}
	public void setEmbeddedElement(Boolean embeddedElement) {
		this.embeddedElement = embeddedElement;
	}
}
