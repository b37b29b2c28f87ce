/*
 * Wraps a JDOFetchGroup that can hold both fields and nested fetch groups. Name and postLoad write
 * through with change events. The field and nested-group lists are handed out as new list
 * wrappers, and setting one replaces the group's whole set. writeTo deep-copies the group, its
 * fields and its nested groups, at any depth, into another fetch group.
 */
package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.jdo.JDOFetchGroup;
import com.norsanor.ibo.metadata.jdo.JDOField;

public class EditableJDOFetchGroup extends EditableObject {
	private JDOFetchGroup jdoFetchGroup;	
	
	public EditableJDOFetchGroup(JDOFetchGroup jdoFetchGroup) {
		super();
		this.jdoFetchGroup = jdoFetchGroup;
	}
	
	public void setName(String name) {
		String oldValue = getName();
		jdoFetchGroup.setName(name);
		firePropertyChange("name", oldValue, name);

	}
	
	public String getName() {
		return jdoFetchGroup.getName();
	}
	
	public void setPostLoad(Boolean postLoad) {
		Boolean oldValue = getPostLoad();
		jdoFetchGroup.setPostLoad(postLoad);
		firePropertyChange("postLoad", oldValue, postLoad);
	}
	
	public Boolean getPostLoad() {
		return jdoFetchGroup.getPostLoad();
	}
	
	/**
	 * A non-null list replaces all fields of the group. Null removes them all. Both paths fire an
	 * event with null values, which only signals a change.
	 */
	public void setFields(EditableFieldList fields) {
		if (fields != null) {
			fields.writeTo(jdoFetchGroup);
			firePropertyChange("fields", null, null);
		} else if (jdoFetchGroup != null) {
			jdoFetchGroup.removeFields();
			firePropertyChange("fields", null, null);
		}
	}
	
	public EditableFieldList getFields() {
		if (jdoFetchGroup != null) {
			return new EditableFieldList(jdoFetchGroup);
		} else {
			return new EditableFieldList();
		}
	}
	
	/**
	 * The group acts as its own fetch-group container here, so nested groups are replaced the same
	 * way as fields.
	 */
	public void setFetchGroups(EditableFetchGroupList fetchGroups) {
		if (fetchGroups != null) {
			fetchGroups.writeTo(jdoFetchGroup);
			firePropertyChange("fetchGroups", null, null);
		} else if (jdoFetchGroup != null) {
			jdoFetchGroup.removeFetchGroups();
			firePropertyChange("fetchGroups", null, null);
		}
	}
	
	public EditableFetchGroupList getFetchGroups() {
		if (jdoFetchGroup != null) {
			return new EditableFetchGroupList(jdoFetchGroup);
		} else {
			return new EditableFetchGroupList();
		}
	}
	
	/**
	 * Copies name and postLoad, then adds a new field to the target for each source field and
	 * fills it through EditableJDOSimpleField. Each nested group is handled by calling writeTo on
	 * a new child group, so the recursion follows the nesting depth.
	 */
	public void writeTo(JDOFetchGroup jdoObj) {
		jdoObj.setName(jdoFetchGroup.getName());
		jdoObj.setPostLoad(jdoFetchGroup.getPostLoad());
		JDOField[] fields = jdoFetchGroup.getFieldList();
		if (fields != null) {
			for (int i = 0; i < fields.length; i++) {
				JDOField jdoField = fields[i];
				JDOField newJdoField = jdoObj.addField();
				EditableJDOSimpleField editableField = new EditableJDOSimpleField(jdoField);
				editableField.writeTo(newJdoField);
			}
		}
		JDOFetchGroup[] fetchGroups = jdoFetchGroup.getFetchGroupList();
		if (fetchGroups != null) {
			for (int i = 0; i < fetchGroups.length; i++) {
				// This local hides the field of the same name, so the wrapper below is built
				// around the child group, not this one.
				JDOFetchGroup jdoFetchGroup = fetchGroups[i];
				JDOFetchGroup newJdoFetchGroup = jdoObj.addFetchGroup();
				EditableJDOFetchGroup editableFetchGroup = new EditableJDOFetchGroup(jdoFetchGroup);
				editableFetchGroup.writeTo(newJdoFetchGroup);
			}
		}
	}
	
}
