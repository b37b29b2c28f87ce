/*
 * Holds an editable copy of a column container's columns as EditableJDOColumn wrappers, one per
 * column in container order. writeTo sends the list back by clearing a target container and
 * recreating each column in list order.
 */
package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.jdo.JDOColumn;
import com.norsanor.ibo.metadata.jdo.JDOColumnContainer;

import java.util.ArrayList;
import java.util.List;

public class EditableColumnList {
	private JDOColumnContainer columnContainer;
	private List columns;
	public EditableColumnList() {
		this(null);
	}
	public EditableColumnList(JDOColumnContainer columnContainer) {
		super();
		this.columnContainer = columnContainer;
		if (columnContainer != null) {
			JDOColumn[] jdoColumns = columnContainer.getColumnList();
			for (int i = 0; i < jdoColumns.length; i++) {
				getColumns().add(new EditableJDOColumn(jdoColumns[i]));
			}
		}
	}
	public void writeTo(JDOColumnContainer wrapper) {
		// The target's columns are cleared first, so writing replaces them rather than merging. An
		// empty list leaves the target with no columns.
		wrapper.removeColumns();
		List list = getColumns();
		for (int i = 0; i < list.size(); i++) {
			EditableJDOColumn editableObj = (EditableJDOColumn)list.get(i);
			JDOColumn jdoObj = wrapper.addColumn();
			editableObj.writeTo(jdoObj);
		}
	}
	/**
	 * The list is created on first use, so callers always get a non-null list they can add to.
	 */
	public List getColumns() {
		if (columns == null) {
			columns = new ArrayList();
		}
		return columns;
	}
}
