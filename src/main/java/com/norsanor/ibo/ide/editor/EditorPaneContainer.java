/*
 * Contract for a host around an editor component that gives its caption and tooltip, reports
 * unsaved changes and notifies change listeners. It also decides whether it may close and saves
 * its file.
 */
package com.norsanor.ibo.ide.editor;

import java.awt.Component;

import javax.swing.event.ChangeListener;

public interface EditorPaneContainer {
	public String getContainerCaption();
	public String getContainerToolTip();
	public Component getComponent();
	public boolean isChanged();
	public boolean canClose();
	public void removeChangeListener(ChangeListener listener);
	public void addChangeListener(ChangeListener listener);
	public boolean saveFile();
}
