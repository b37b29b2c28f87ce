/*
 * Exposes the name of the file an SQL editor pane shows.
 */
package com.norsanor.ibo.ide.editor;

public interface SQLEditorPane {

	public abstract String getFileName();
	
}
