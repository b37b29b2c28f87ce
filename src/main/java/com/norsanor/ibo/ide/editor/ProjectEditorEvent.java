/*
 * Event carrying only its source, passed to ProjectEditorListener.contentChanged.
 */
package com.norsanor.ibo.ide.editor;

import java.util.EventObject;

public class ProjectEditorEvent extends EventObject {
	
	private static final long serialVersionUID = -1173041499868631984L;

	public ProjectEditorEvent(Object source) {
		super(source);
	}

}
