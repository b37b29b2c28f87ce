/*
 * Holds an editable copy of a field container's fields, wrapping each one as an
 * EditableJDOSimpleField in container order. writeTo replaces all fields of a target container
 * with new entries filled from those wrappers.
 */
package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.jdo.JDOField;
import com.norsanor.ibo.metadata.jdo.JDOFieldContainer;

import java.util.ArrayList;
import java.util.List;

public class EditableFieldList {
	private JDOFieldContainer fieldContainer;
	private List fields;
	public EditableFieldList() {
		this(null);
	}
	public EditableFieldList(JDOFieldContainer fieldContainer) {
		super();
		this.fieldContainer = fieldContainer;
		if (fieldContainer != null) {
			JDOField[] jdoFields = fieldContainer.getFieldList();
			for (int i = 0; i < jdoFields.length; i++) {
				getFields().add(new EditableJDOSimpleField(jdoFields[i]));
			}
		}
	}
	public void writeTo(JDOFieldContainer wrapper) {
		// Clearing comes first, so the write is a full replacement. Items added through getFields
		// must be EditableJDOSimpleField, or the cast below fails.
		wrapper.removeFields();
		List list = getFields();
		for (int i = 0; i < list.size(); i++) {
			EditableJDOSimpleField editableObj = (EditableJDOSimpleField)list.get(i);
			JDOField jdoObj = wrapper.addField();
			editableObj.writeTo(jdoObj);
		}
	}
	public List getFields() {
		if (fields == null) {
			fields = new ArrayList();
		}
		return fields;
	}
}
