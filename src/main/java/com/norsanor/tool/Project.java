package com.norsanor.tool;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.event.ChangeListener;

/**
 * The project file is not persisted and is null until the project has been saved. save writes to
 * that file, while load and saveAs also replace it. isChanged refers to the last load or save. The
 * extension constant holds no leading dot. Plugin properties are keyed by module name, and the
 * ToolConfiguration overload stores that configuration's property values under the same key.
 */
public interface Project {
    
    /**
     * The project file extension. All project files are stored with this
     * filename extension.
     */
    public static final String PROJECT_FILE_EXTENSION = "iboprj";
    
    /**
     * <b>Non persistent</b> Sets the project file for a project. This file is
     * used when calling {@code save()}, without user interaction.
     */
    public void setProjectFile (File projectFile);
    
    /**
     * <b>Non persistent</b> Returns the file in which this Project has been
     * saved. For a project which has not been saved yet, <code>null</code>
     * is returned.
     */
    public File getProjectFile ();
    
    /**
     * Returns <b>true</b> if the project data has changed since last load/save
     * command.
     */
    public boolean isChanged ();

    /**
     * Adds a listener to monitor changes in the project.
     */
    public void addChangeListener (ChangeListener listener);
    
    /**
     * Removes the given change listener.
     */
    public void removeChangeListener (ChangeListener listener);
    
    /**
     * (Completely) Loads the project from the given file. The project file
     * associated with this instance is changed to the new project file.
     */
    public void load (File projectFile) throws IOException;

    /**
     * (Completely) Saves the project to the file defined by
     * the project file (see {@link #setProjectFile(java.io.File)}).
     */
    public void save () throws IOException;
    
    /**
     * (Completely) Saves the project to the file defined by
     * the projectFile parameter. The project file in this instance
     * is set to the given file.
     */
    public void saveAs (File projectFile) throws IOException;    
    
    /**
     * Get the persisted plugin configuration (persisted within project) for
     * the given plugin. The plugin is identified by its module name.
     * @param moduleName the name of the module for which the persisted
     * properties should be loaded.
     * @return the persisted plugin properties.
     */
	public Properties getPluginProperties(String moduleName);

    /**
     * Persists a certain set of properties to the given moduleName.
     */
	public void setPluginProperties(String moduleName, Properties properties);
	
	/**
	 * Same as {@link #setPluginProperties(String, Properties)} but stores the
	 * property values from the given configuration object.
	 */
	public void setPluginProperties(String moduleName, ToolConfiguration toolConfiguration);
    
}
