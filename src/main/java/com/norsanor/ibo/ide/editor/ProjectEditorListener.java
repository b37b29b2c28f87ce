/*
 * Callback for listeners that receive a ProjectEditorEvent through contentChanged.
 */
package com.norsanor.ibo.ide.editor;

import java.util.EventListener;

public interface ProjectEditorListener extends EventListener {
	
	public void contentChanged(ProjectEditorEvent e);
	
}
