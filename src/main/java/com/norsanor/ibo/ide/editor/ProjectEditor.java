/*
 * Contract for a project editor: callers reach the project and its UI through it, ask whether the
 * project or its open files need saving, drive saving, closing and activation, send string
 * commands, and register listeners for content changes.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.plugin.ProjectEditorPlugin;
import com.norsanor.plugin.ibo.ProjectEditorContext;
import com.norsanor.tool.Project;

import java.io.File;

import javax.swing.Action;
import javax.swing.JComponent;

public interface ProjectEditor {
	
	/* Metadata project management */
	
	public abstract Project getProject();
	
    public abstract ProjectEditorContext getEditorContext();
    
    public abstract JComponent getEditorComponent();
	
    public abstract String getTitle();

	public abstract Action[] getActions();
	
	public abstract Action[] getHotActions();
	
	public abstract ProjectEditorPlugin[] getPlugins();
	
	public abstract boolean canClose();

	public abstract void close();
	
    /**
     * Returns true if the project has changed in some way
     * and needs saving.
     * @return true if changed
     */
    public abstract boolean isProjectChanged();
   
	public abstract boolean isCurrentFileChanged();
	
	public abstract boolean isFileOpen();
	
	public abstract boolean isAnyFileChanged();
	
	public abstract boolean saveProject();

	public abstract boolean saveProjectAs(File newFile);

	public abstract boolean saveCurrentFile();

	public abstract boolean closeCurrentFile();
	
	public abstract boolean saveAll();
	
	/**
	 * A null result means no edited model exists for that root and base name; the metadata
	 * provider then falls back to files on disk.
	 */
	public abstract MetadataModel getEditedMetadataModel(File root, String baseName);
	
	public abstract void activate();
	
	public abstract void deactivate();
	
	/**
	 * Returns whether the command was handled; MetadataEditorPane sends refreshProject this way
	 * after extending the search path.
	 */
	public abstract boolean performAction(String command);
	
	/* Listener management */

	public void addProjectEditorListener(ProjectEditorListener listener);
	
	public void removeProjectEditorListener(ProjectEditorListener listener);
	
}
