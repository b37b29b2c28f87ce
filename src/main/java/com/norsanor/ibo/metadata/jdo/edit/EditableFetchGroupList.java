/*
 * Holds an editable copy of a fetch-group container's groups as EditableJDOFetchGroup wrappers,
 * one per group in container order. writeTo sends the list back by replacing every group in a
 * target container with fresh entries filled from the wrappers.
 */
package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.jdo.JDOFetchGroup;
import com.norsanor.ibo.metadata.jdo.JDOFetchGroupContainer;

import java.util.ArrayList;
import java.util.List;

public class EditableFetchGroupList {
	private JDOFetchGroupContainer fetchGroupContainer;
	private List fetchGroups;
	public EditableFetchGroupList() {
		this(null);
	}
	public EditableFetchGroupList(JDOFetchGroupContainer fetchGroupContainer) {
		super();
		this.fetchGroupContainer = fetchGroupContainer;
		if (fetchGroupContainer != null) {
			JDOFetchGroup[] jdoFetchGroups = fetchGroupContainer.getFetchGroupList();
			for (int i = 0; i < jdoFetchGroups.length; i++) {
				getFetchGroups().add(new EditableJDOFetchGroup(jdoFetchGroups[i]));
			}
		}
	}
	public void writeTo(JDOFetchGroupContainer wrapper) {
		// The existing groups are removed before the loop, so an empty list leaves the target with
		// none.
		wrapper.removeFetchGroups();
		List list = getFetchGroups();
		for (int i = 0; i < list.size(); i++) {
			// Every item must be an EditableJDOFetchGroup. Any other object added through
			// getFetchGroups fails this cast during writeTo.
			EditableJDOFetchGroup editableObj = (EditableJDOFetchGroup)list.get(i);
			JDOFetchGroup jdoObj = wrapper.addFetchGroup();
			editableObj.writeTo(jdoObj);
		}
	}
	public List getFetchGroups() {
		if (fetchGroups == null) {
			fetchGroups = new ArrayList();
		}
		return fetchGroups;
	}
}
