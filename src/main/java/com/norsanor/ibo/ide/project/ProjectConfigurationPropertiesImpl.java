/*
 * Persists project settings as a tree of configuration nodes through an XML configuration factory.
 * A new instance stamps its tree with a format name and version number, and load accepts a file
 * only if both match. Path lists are stored as "path.0", "path.1" and so on under their own node,
 * relative to the project file's directory when possible. Cached tables are stored as child nodes,
 * with one child per field, and plugin settings as key/value pairs under "plugin/<name>". Callers
 * either call load and then the getters, or call the setters and then store.
 */
package com.norsanor.ibo.ide.project;

import com.norsanor.io.FileUtilities;
import com.norsanor.provider.project.FieldMetadata;
import com.norsanor.provider.project.TableMetadata;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.util.config.Configuration;
import com.norsanor.util.config.ConfigurationException;
import com.norsanor.util.config.ConfigurationFactory;
import com.norsanor.util.config.XMLConfigurationFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class ProjectConfigurationPropertiesImpl
        implements ProjectConfiguration {

    /**
     * The project file; its parent directory is the base for relative path entries.
     */
    private File propertiesStoringFile;

    private ConfigurationFactory configurationFactory;

    private Configuration configuration;

    public static final String KEY_FORMAT = "format";

    public static final String CURRENT_FORMAT = "iboprj";

    /**
     * Files carrying any other version are rejected by load.
     */
    public static final int CURRENT_VERSION = 3;

    public static final String SEARCH_PATH_NODE = "searchPath";

    public static final String CLASS_PATH_NODE = "classPath";

    public static final String KEY_PATH = "path.";

    public static final String CACHED_TABLES_NODE = "cachedTables";

    public static final String PLUGIN_NODE = "plugin";

    /**
     * The format and version keys are written at construction, so a stored file always carries
     * them and passes isCorrectFormat on a later load.
     */
    public ProjectConfigurationPropertiesImpl(File file) throws ConfigurationException {
        configurationFactory = new XMLConfigurationFactory();
        propertiesStoringFile = file;
        configuration = configurationFactory.createConfiguration();

        configuration.put(KEY_FORMAT, CURRENT_FORMAT);
        configuration.putInt(ProjectConfiguration.KEY_VERSION, CURRENT_VERSION);
    }


    /**
     * An invalid file leaves the current configuration untouched and raises IOException; the
     * stream is closed either way.
     */
    public void load() throws IOException, ConfigurationException {
        InputStream is = new FileInputStream(propertiesStoringFile);
        try {
            Configuration tmp = configurationFactory.loadConfiguration(is);
            if (!isCorrectFormat(tmp))
                throw new IOException("Invalid file format.");
            configuration = tmp;
        }
        finally {
            is.close();
        }
    }

    /**
     * Writes to the given file rather than to the one given at construction.
     */
    public void store(File file) throws IOException, ConfigurationException {
        OutputStream os = new FileOutputStream(file);
        try {
            configurationFactory.storeConfiguration(configuration, os);
        }
        finally {
            os.close();
        }
    }


    /**
     * @see ProjectConfiguration#setPluginProperties(String, Properties)
     */
    public void setPluginProperties(String pluginName, Properties properties) {
        setProperties(PLUGIN_NODE + "/" + pluginName, properties);
    }

    /**
     * Replaces the content of the named node with the non-empty properties.
     */
    public void setProperties(String name, Properties properties) {
        Configuration node = getNode(name);
        node.clear();
        for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (properties.getProperty(key) == null || properties.getProperty(key).length() == 0)
                continue;
            node.put(key, properties.getProperty(key));
        }
    }

    /**
     * @see ProjectConfiguration#getProperties(String)
     * @return Properties
     */
    public Properties getProperties(String name) {
        Properties properties = new Properties();
        Configuration node = getNode(name);
        String[] keys = node.keys();
        for (int i = 0; i < keys.length; i++) {
            properties.setProperty(keys[i], node.get(keys[i], null));
        }
        return properties;
    }

    /**
     * Keys are numbered by list position. A list of [lib/a.jar, /opt/x] becomes path.0 and path.1,
     * with separators normalized to '/' for portability.
     */
    public void writePathEntries(String propertyName, File rootPath, List pathEntries) {
        Properties props = new Properties();
        for(int i = 0; i < pathEntries.size(); i++) {
            File path = (File)pathEntries.get(i);
            String pathName = FileUtilities.getRelativePath(rootPath, path);
            pathName = pathName.replace(File.separatorChar, '/');
            props.setProperty(KEY_PATH + i, pathName);
        }
        setProperties(propertyName, props);
    }

    public List getSearchPathEntries() {
        return readPathEntries(SEARCH_PATH_NODE, propertiesStoringFile.getParentFile());
    }

    public List getClassPathEntries() {
        return readPathEntries(CLASS_PATH_NODE, propertiesStoringFile.getParentFile());
    }


    /**
     * Reading stops at the first missing index, so entries must be numbered from 0 with no gaps.
     */
    public List readPathEntries(String propertyName, File rootPath) {
	ArrayList pathEntries = new ArrayList();
        Properties props = getProperties(propertyName);
        if(props != null) {
            String pathName = null;
	    for(int count = 0; (pathName = props.getProperty(KEY_PATH + count)) != null; count++) {
		File path = null;
		// Only names starting with "./" are resolved against rootPath; any other name is used as
		// written.
		if(pathName.startsWith("./")) {
		    pathName = pathName.replace('/', File.separatorChar);
		    path = new File(rootPath, pathName);
		} else {
		    pathName = pathName.replace('/', File.separatorChar);
		    path = new File(pathName);
		}
		// An entry that cannot be made canonical is printed and skipped; later indexes are still
		// read.
		try {
		    path = path.getCanonicalFile();
		    pathEntries.add(path);
		} catch(IOException ex) {
		    ex.printStackTrace(System.err);
		}
	    }
        }
        return pathEntries;
    }


    /**
     * Each child node of the cached-tables node is one table, and each of its children is one
     * field; the node names become the table and field names.
     */
    public List readCachedTables() {
        List result = new ArrayList();
        Configuration node = getNode(CACHED_TABLES_NODE);
        String[] tableNames = node.childrenNames();
        for (int i = 0; i < tableNames.length; i++) {
            Configuration tableNode = node.node(tableNames[i]);
            CachedTable table = new CachedTable(tableNode.name());
            String[] fieldNames = tableNode.childrenNames();
            CachedField[] fields = new CachedField[fieldNames.length];
            for (int j = 0; j < fieldNames.length; j++) {
                Configuration fieldNode = tableNode.node(fieldNames[j]);
                fields[j] = new CachedField(fieldNode.name());
            }
            table.setFields(fields);
            result.add(table);
        }
        return result;
    }

    /**
     * All old table nodes and keys are removed first, so the stored set matches the given list
     * exactly.
     */
    public void writeCachedTables(List tables) {
        Configuration node = getNode(CACHED_TABLES_NODE);
        String[] oldNames = node.childrenNames();
        for (int i = 0; i < oldNames.length; i++) {
            Configuration child = node.node(oldNames[i]);
            child.removeNode();
        }
        node.clear();
        for (int i = 0; i < tables.size(); i++) {
            // Its name becomes the node name.
            TableMetadata table = (TableMetadata) tables.get(i);
            // Each field becomes a bare child node of its table node, with no values stored on it.
            Configuration tableNode = node.node(table.getName());
            FieldMetadata[] fields = table.getFields();
            for (int j = 0; j < fields.length; j++)
                tableNode.node(fields[j].getName());
        }
    }

    public String[] getPluginNames() {
        Configuration pluginRoot = getNode(PLUGIN_NODE);
        return pluginRoot.childrenNames();
    }

    /**
     * Prefixes ROOT_NODE, so getNode("searchPath") addresses "/iboprj/searchPath".
     */
    private Configuration getNode(String name) {
        return configuration.node(ROOT_NODE + name);
    }

    /**
     * Just check document type and version.
     * @param cfg
     * @return true if document format is correct.
     */
    private boolean isCorrectFormat(Configuration cfg) {
        // A missing format key reads as "" and a missing version as 0, so either one makes the
        // file fail the check.
        String type = cfg.get(KEY_FORMAT, "");
        if (!type.equals(CURRENT_FORMAT))
            return false;
        int version = cfg.getInt(KEY_VERSION, 0);
        if (version != CURRENT_VERSION)
            return false;
        return true;
    }


    public void setSearchPathEntries(List searchPathEntries) {
        writePathEntries(SEARCH_PATH_NODE, propertiesStoringFile.getParentFile(), searchPathEntries);
    }

    public void setClassPathEntries(List classPathEntries) {
        writePathEntries(CLASS_PATH_NODE, propertiesStoringFile.getParentFile(), classPathEntries);
    }

    /**
     * Only plain Properties can be stored here, through the other setPluginProperties overload.
     */
    public void setPluginProperties(String pluginName, ToolConfiguration toolConfig) {
        throw new UnsupportedOperationException("This method is not supported.");
    }

    public ToolConfiguration getToolConfiguration(String pluginName) {
        return null;
    }
}
