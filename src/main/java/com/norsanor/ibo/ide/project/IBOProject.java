/*
 * Keeps the in-memory state of one project: its file location, search path, class path, cached
 * table metadata and per-plugin settings. Loading and saving both go through a
 * ProjectConfigurationPropertiesImpl bound to the project file, and path entries are stored
 * relative to that file's directory. Setter methods mark the project changed. setChanged notifies
 * registered ChangeListeners only when the flag actually flips, and it also drops the cached class
 * loader. A new instance gets an untitled file name in the user's home directory.
 */
package com.norsanor.ibo.ide.project;

import com.norsanor.ibo.metadata.jdo.edit.DefaultEditableMetadataProvider;
import com.norsanor.ibo.metadata.jdo.edit.EditableMetadataProvider;
import com.norsanor.ibo.schemagen.Parameters;
import com.norsanor.io.FileUtilities;
import com.norsanor.provider.project.IboProject;
import com.norsanor.provider.project.TableMetadata;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.util.ClassLoaderFactory;
import com.norsanor.util.Strings;
import com.norsanor.util.config.ConfigurationException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class IBOProject implements IboProject {
    private ProjectConfiguration config;
    
    private static final String v4fileNameExtension = "_v4";
    /**
     * Shared by all instances, so successive new projects get untitled names 1, 2, 3 and so on.
     */
    private static int projectCounter = 0;
    private ClassLoader classLoader;
    private EditableMetadataProvider provider = new DefaultEditableMetadataProvider();
    /**
     * Starts true so a fresh, never-saved project counts as modified; a successful load or save
     * sets it false.
     */
    private boolean changed = true;
    private EventListenerList eventListeners = new EventListenerList();
    /**
     * Each construction calls createNewProjectFileName and so advances the shared counter, even if
     * a file is loaded afterwards.
     */
    private File projectFile = new File(System.getProperty("user.home"), createNewProjectFileName());
    private List searchPath = new ArrayList();
    private List classPath = new ArrayList();
    /**
     * Maps a plugin name to either a Properties or a ToolConfiguration value, depending on which
     * setter stored it.
     */
    private Map pluginProperties;
    private List cachedTables = new ArrayList();
    
    /**
     * Seeds default parameter objects for schemagen, enhancer and verifier. A later load replaces
     * only the names found in the file.
     */
    public IBOProject() {
	pluginProperties = new HashMap();
	pluginProperties.put("schemagen", new Parameters());
	pluginProperties.put("enhancer", new com.norsanor.ibo.enhancer.Parameters());
	pluginProperties.put("verifier", new com.norsanor.ibo.verifier.Parameters());
    }
    
    public void setProjectFile(File newProjectFile) {
	projectFile = newProjectFile;
	setChanged(true);
    }
    
    public File getProjectFile() {
	return projectFile;
    }
    
    public boolean isChanged() {
	return changed;
    }
    
    public void addChangeListener(ChangeListener listener) {
        eventListeners.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        eventListeners.remove(ChangeListener.class, listener);
    }
    
    /**
     * Returns null when the project file has no parent directory.
     */
    public File getProjectPath() {
	return projectFile.getParentFile();
    }
    
    public void load(File projectFile) throws IOException {
	try {
	    // A fresh configuration is bound to the file being loaded, so "./" path entries resolve
	    // against that file's directory.
	    config = new ProjectConfigurationPropertiesImpl(projectFile);
	    config.load();
	    searchPath = config.getSearchPathEntries();
	    classPath = config.getClassPathEntries();
	    cachedTables = config.readCachedTables();
	    String[] pluginNames = config.getPluginNames();
	    // Each plugin node under the file's plugin root is read back as plain Properties and
	    // overwrites any default of the same name.
	    for(int i = 0; i < pluginNames.length; i++)
		pluginProperties.put(pluginNames[i], config.getProperties(ProjectConfigurationPropertiesImpl.PLUGIN_NODE + "/" + pluginNames[i]));
	} catch(ConfigurationException ex) {
	    // Only the message of the configuration error is kept in the IOException.
	    throw new IOException(ex.getMessage());
	}
	// The file and the changed flag are updated only when every read step succeeded.
	this.projectFile = projectFile;
	setChanged(false);
    }
    
    public void save() throws java.io.IOException {
	saveAs(projectFile);
    }
    
    /**
     * Starts from an empty configuration, so the new file holds exactly the in-memory state. Path
     * entries are written relative to the directory of the new file, not the old one.
     */
    public void saveAs(File newProjectFile) throws java.io.IOException {
	try {
	    config = new ProjectConfigurationPropertiesImpl(newProjectFile);
	    config.setSearchPathEntries(searchPath);
	    config.setClassPathEntries(classPath);
	    config.writeCachedTables(cachedTables);
	    // Tool configurations cannot be stored in this format; only plain properties are written.
	    for(Iterator it = pluginProperties.entrySet().iterator(); it.hasNext(); ) {
		Map.Entry entry = (Map.Entry)it.next();
		if(entry.getValue() instanceof Properties)
		    config.setPluginProperties((String)entry.getKey(), (Properties)entry.getValue());
	    }
	    config.store(newProjectFile);
	} catch(ConfigurationException ex) {
	    throw new IOException(ex.getMessage());
	}
	// As in load, the project file switches over only after the store succeeded.
	projectFile = newProjectFile;
	setChanged(false);
    }
    
    private List getRelativePathEntries(File fileToWhichTheElementsShallBeRelativeTo, List filesContainingList) {
	ArrayList al = new ArrayList();
	for(int i = 0; i < filesContainingList.size(); i++) {
	    File path = (File)filesContainingList.get(i);
	    String pathName = FileUtilities.getRelativePath(fileToWhichTheElementsShallBeRelativeTo, path);
	    pathName = pathName.replace(File.separatorChar, '/');
            al.add(pathName);
	}
	return al;
    }
    
    /**
     * Copies the entries into the existing list; null clears it. Either way the project is marked
     * changed.
     */
    public void setSearchPath(File[] path) {
	searchPath.clear();
	if(path != null)
	    searchPath.addAll(Arrays.asList(path));
	setChanged(true);
    }
    
    /**
     * Returns a new array each call, so changing it does not affect the project.
     */
    public File[] getSearchPath() {
	return (File[])searchPath.toArray(new File[searchPath.size()]);
    }

    public void setClassPath(File[] path) {
	classPath.clear();
	if(path != null)
	    classPath.addAll(Arrays.asList(path));
	setChanged(true);
    }
    
    public File[] getClassPath() {
	return (File[])classPath.toArray(new File[classPath.size()]);
    }
    /**
     * Создаёт общий Classpath, складывая "java.class.path", search path и class path.
     * @return собственно получившийся Classpath
     */
    public File[] getFullClassPath() {
	List pathEntries = new ArrayList();
	// Entries are compared with File.equals, which compares path strings: "lib/a.jar" and its
	// absolute form both stay. For example, with java.class.path "a.jar" plus File.pathSeparator
	// plus "b.jar", and a search path of [b.jar, src], the result is [a.jar, b.jar, src].
	String javaClassPath = System.getProperty("java.class.path");
	StringTokenizer tok = new StringTokenizer(javaClassPath, File.pathSeparator);
	while(tok.hasMoreTokens()) {
	    File file = new File(tok.nextToken());
	    if(!pathEntries.contains(file))
		pathEntries.add(file);
	}
	for(int i = 0; i < searchPath.size(); i++) {
	    File file = (File)searchPath.get(i);
	    if(!pathEntries.contains(file))
		pathEntries.add(file);
	}
	for(int i = 0; i < classPath.size(); i++) {
	    File file = (File)classPath.get(i);
	    if(!pathEntries.contains(file))
		pathEntries.add(file);
	}
	return (File[])pathEntries.toArray(new File[pathEntries.size()]);
    }
    
    /**
     * The loader covers only the search path followed by the class path, with duplicates removed;
     * unlike getFullClassPath, it leaves out java.class.path.
     */
    public ClassLoader getClassLoader() {
	classLoader = null;
        if(classLoader == null) {
	    List pathEntries = new ArrayList();
	    for(int i = 0; i < searchPath.size(); i++) {
		File file = (File)searchPath.get(i);
		if(!pathEntries.contains(file))
		    pathEntries.add(file);
	    }
	    for(int i = 0; i < classPath.size(); i++) {
		File file = (File)classPath.get(i);
		if(!pathEntries.contains(file))
		    pathEntries.add(file);
	    }
	    classLoader = ClassLoaderFactory.createURLClassLoader((File[])pathEntries.toArray(new File[pathEntries.size()]));
	}
	return classLoader;
    }
    
    public EditableMetadataProvider getProvider() {
	return provider;
    }
    
    public TableMetadata[] getCachedTables() {
	return (TableMetadata[])cachedTables.toArray(new TableMetadata[cachedTables.size()]);
    }
    
    public void setCachedTables(TableMetadata[] tables) {
	cachedTables.clear();
	if(tables != null)
	    cachedTables.addAll(Arrays.asList(tables));
	setChanged(true);
    }
    
    /**
     * When nothing is stored, a new empty Properties is returned without being stored, so edits to
     * it are lost unless it is passed to setPluginProperties.
     */
    public Properties getPluginProperties(String pluginName) {
        Properties properties = (Properties) pluginProperties.get(pluginName);
        if (properties != null) return properties;
        else return new Properties();
    }

    public ToolConfiguration getToolConfiguration(String pluginName) {
        ToolConfiguration properties = (ToolConfiguration) pluginProperties.get(pluginName);
        if (properties != null) return properties;
        else return null;
    }

    /**
     * Passing null removes the plugin's entry; either way the project is marked changed.
     */
    public void setPluginProperties(String pluginName, Properties properties) {
        if (properties != null)
            pluginProperties.put(pluginName, properties);
        else pluginProperties.remove(pluginName);
	setChanged(true);
    }

    public void setPluginProperties(String pluginName, ToolConfiguration toolConfig) {
        if (toolConfig != null)
            pluginProperties.put(pluginName, toolConfig);
        else pluginProperties.remove(pluginName);
        setChanged(true);
    }

    /**
     * A single ChangeEvent is shared by all listeners, and none is created when no listener is
     * registered.
     */
    protected void fireChangeEvent() {
	Object listeners[] = eventListeners.getListeners(ChangeListener.class);
	if(listeners.length != 0) {
	    ChangeEvent e = new ChangeEvent(this);
	    for (int i=0; i<listeners.length; i++) {
		((ChangeListener)listeners[i]).stateChanged(e);
	    }
	}
    }
    
    public void setChanged(boolean value) {
	// Repeated calls with the same value fire no event and keep the cached class loader.
	if(changed != value) {
	    changed = value;
	    classLoader = null;
	    fireChangeEvent();
	}
    }

    /**
     * Builds the localized "text.untitled" text, then the counter, then ".iboprj"; the third
     * untitled project gets that text followed by "3.iboprj".
     */
    private String createNewProjectFileName() {
	projectCounter++;
	return new StringBuffer().append(Strings.getString(getClass(), "text.untitled")).append(projectCounter).append(".").append("iboprj").toString();
    }
}
