package com.norsanor.plugin.ibo;

import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.tool.Project;
import com.norsanor.tool.ToolContext;

import java.io.File;

/**
 * The context to be used by plugins. The interface defines the 
 * method that will be used by plugins to read and write to the
 * active IBO project. An instance that implemented the interface
 * is passed to all plugins by the Project Editor, after initial
 * setup of the application.
 * 
 * @see com.norsanor.plugin.ProjectEditorPlugin
 */
public interface ProjectEditorContext extends ToolContext {
	/**
	 * Return the project being edited, or <code>null</code>
	 * if no project is being edited.
	 * 
	 * @return
	 * 		the active project
	 */
	public Project getProject();
	/**
	 * Returns the file the active project is read from and 
	 * written to, or <code>null</code> if no project is
	 * an <b>untitled</b> project is being edited.
	 *  
	 * @return
	 * 		the active project file
	 */
	public File getProjectFile();
	/**
	 * Returns the search path list specified for the active project.
	 * 
	 * @return
	 * 		the active project's search path list
	 */
	public File[] getSearchPath();
	/**
	 * Returns the class path list specified for the active project.
	 * 
	 * @return
	 * 		the active project's class path list
	 */
	public File[] getClassPath();
	/**
	 * Creates a generic {@link ClassLoader} that can be used by plugins
	 * to created dynamic class loaders
	 *  
	 * @return
	 * 		a {@link ClassLoader} object.
	 */
	public ClassLoader createClassLoader();
	/**
	 * Creates a {@link RuntimeMetadataProvider} that can be used by plugins
	 * to resolve class metadata
	 * 
	 * @return
	 * 		a {@link RuntimeMetadataProvider} object
	 */
	public RuntimeMetadataProvider createRuntimeMetadataProvider();
}
