/*
 * Sets out how a project is persisted: load and store, path-entry lists, cached table metadata and
 * named plugin property sets. Implementations must be able to list the plugin names they hold, so
 * that each one's properties can be read back. Nodes are addressed under ROOT_NODE.
 */
package com.norsanor.ibo.ide.project;

import com.norsanor.tool.ToolConfiguration;
import com.norsanor.util.config.ConfigurationException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public interface ProjectConfiguration {

    /**
     * Node names passed to implementations are appended to this prefix, so "plugin/schemagen"
     * addresses "/iboprj/plugin/schemagen".
     */
    public static final String ROOT_NODE = "/iboprj/";

    
    public void load() throws IOException, ConfigurationException;
    
    public void store(File file) throws IOException, ConfigurationException;


    public void setPluginProperties(String pluginName, Properties properties);

    public void setPluginProperties(String pluginName, ToolConfiguration toolConfig);

    public Properties getProperties(String name);


    public void setSearchPathEntries(List searchPathEntries) throws ConfigurationException;

    public void setClassPathEntries(List classPathEntries) throws ConfigurationException;


    public List getSearchPathEntries() throws ConfigurationException;

    public List getClassPathEntries() throws ConfigurationException;

    public List readCachedTables() throws ConfigurationException;

    public void writeCachedTables(List tables) throws ConfigurationException;


    public String[] getPluginNames();

    /**
     * Key name from properties for store version.
     */
    public static final String KEY_VERSION = "version";

    public ToolConfiguration getToolConfiguration(String pluginName);
}
