/*
 * Event naming the editor that an application-level change concerns, optionally together with a
 * second, earlier editor.
 */
package com.norsanor.ibo.ide;

import com.norsanor.ibo.ide.editor.ProjectEditor;

import java.util.EventObject;

public class ApplicationEvent extends EventObject {

	private static final long serialVersionUID = 5782678126139926616L;
	private ProjectEditor editor;
	private ProjectEditor oldEditor;
	
	public ApplicationEvent(Object source, ProjectEditor editor) {
		// Delegates with a null old editor, so getOldEditor returns null for events built this
		// way.
		this(source, editor, null);
		this.editor = editor;
	}
	
	public ApplicationEvent(Object source, ProjectEditor editor, ProjectEditor oldEditor) {
		super(source);
		this.editor = editor;
		this.oldEditor = oldEditor;
	}

	public ProjectEditor getEditor() {
		return editor;
	}

	public ProjectEditor getOldEditor() {
		return oldEditor;
	}
}
