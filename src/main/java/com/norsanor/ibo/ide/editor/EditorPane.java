/*
 * Contract for an editor view that can refresh what it shows and offer the Swing actions it
 * supports.
 */
package com.norsanor.ibo.ide.editor;

import javax.swing.Action;

public interface EditorPane {

	public void updateContent();

	public Action[] getActions();
}
