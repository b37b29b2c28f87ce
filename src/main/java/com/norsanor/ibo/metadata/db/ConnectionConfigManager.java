/*
 * Reads and writes a connection configuration list as an XML node tree through XMLStorage. The
 * root holds an optional default name and one connection child per configuration, with plain
 * values for the text fields and flags and nested nodes for properties and class path entries. The
 * file and stream variants wrap failures in MetadataException with the original as cause, and the
 * file variants close their stream in a finally block. Writing leaves out null values and false
 * flags, and reading treats the missing entries as unset or off.
 */
package com.norsanor.ibo.metadata.db;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.storage.Node;
import com.norsanor.storage.XMLStorage;
import com.norsanor.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public final class ConnectionConfigManager
{
   /**
    * Opening a missing file throws FileNotFoundException, which is an IOException, so it is
    * reported as a read error just like a failure while closing.
    */
   public static ConnectionConfigList load(File forFile) throws MetadataException
   {
      try
      {
         InputStream is = new FileInputStream(forFile);
         
         try
         {
            return load(is);
         }
         finally
         {
            is.close();
         }
      }
      catch (IOException e)
      {
         throw new MetadataException("Error while reading the configuration file.", e);
      }
   }
   
   /**
    * Catches every exception, so a parser failure and anything thrown while building the list both
    * surface as this MetadataException.
    */
   public static ConnectionConfigList load(InputStream is) throws MetadataException
   {
      try
      {
         XMLStorage storage = new XMLStorage();
         Node rootNode = storage.load(is);
         return read(rootNode);
      }
      catch (Exception e)
      {
         throw new MetadataException("Error while parsing the configuration file.", e);
      }
   }
   
   private static ConnectionConfigList read(Node rootNode)
   {
      ConnectionConfigList result = new ConnectionConfigList();
      
      Node[] connections = rootNode.getChildNodes(CONNECTION_NODE);
      
      for (int i = 0; i < connections.length; i++)
      {
         String name = connections[i].getValue(NAME_ENTRY, null);
         
         // Connections without a name, or repeating an earlier name, are skipped, so the first one
         // wins; two connection nodes named prod give one configuration, taken from the first.
         if (!StringUtils.isEmpty(name) && !result.containsConfig(name))
         {
            ConnectionConfig config = new ConnectionConfig(name);
            
            config.setShortDescription(connections[i].getValue(SHORT_DESCRIPTION_ENTRY, null));
            config.setDriverClassName(connections[i].getValue(DRIVER_CLASS_NAME_ENTRY, null));
            config.setUrl(connections[i].getValue(URL_ENTRY, null));
            config.setCatalogName(connections[i].getValue(CATALOG_NAME_ENTRY, null));

            // The use flag defaults to true when a catalog entry exists and to false otherwise. It
            // is applied after setCatalogName because a false flag clears the name just set.
            if (connections[i].getValue(CATALOG_NAME_ENTRY, null) != null)
            {
               config.setUseCatalogName(connections[i].getBoolean(USE_CATALOG_NAME_ENTRY, true));
            }
            else // catalog name is null; default is don't use it
            {
               config.setUseCatalogName(connections[i].getBoolean(USE_CATALOG_NAME_ENTRY, false));
            }

            config.setSchemaName(connections[i].getValue(SCHEMA_NAME_ENTRY, null));

            // Same default rule as for the catalog: a schema entry means the schema is used unless
            // useSchema says false.
            if (connections[i].getValue(SCHEMA_NAME_ENTRY, null) != null)
            {
               config.setUseSchemaName(connections[i].getBoolean(USE_SCHEMA_NAME_ENTRY, true));
            }
            else // schema name is null; default is don't use it
            {
               config.setUseSchemaName(connections[i].getBoolean(USE_SCHEMA_NAME_ENTRY, false));
            }

            config.setProperties(readProperties(connections[i].getChildNode(PROPERTIES_NODE)));
            config.setSupportBaseName(connections[i].getValue(SUPPORT_BASE_NAME_ENTRY, null));
            config.setSupportDriverClassName(connections[i].getValue(SUPPORT_DRIVER_NAME_ENTRY, null));
            
            // The configuration is added before its class path is set; the list holds the object
            // itself, so the later change still shows. The check above means this add cannot hit a
            // duplicate name.
            result.addConfig(config);

            config.setClassPathEntries(readPathEntries(connections[i].getChildNode(CLASS_PATH_NODE)));
         }
      }
      
      // if no default was loaded from the configuration file,
      // the default remains null
      try
      {
         result.setDefaultConfigName(rootNode.getValue(DEFAULT_ENTRY, null));
      }
      catch (IllegalArgumentException e)
      {
         // we can ignore the exception as
         // - the name was null (and null means no default name) or
         // - the name did not correspond to any connection (which is also okay)
      }
      
      return result;
   }
   
   private static File[] readPathEntries(Node fromNode)
   {
      List result = new ArrayList();
      
      if (fromNode != null)
      {
         int count = 0;
         String pathName = null;
         
         // Reads path.0, path.1 and so on, stopping at the first missing index. For example,
         // entries path.0, path.1 and path.3 give two files, and path.3 is dropped.
         while ((pathName = fromNode.getValue(PATH_ENTRY + count, null)) != null)
         {
            result.add(new File(pathName));
            count += 1;
         }
      }
      
      return (File[])result.toArray(new File[result.size()]);
   }
   
   private static Properties readProperties(Node fromNode)
   {
      Properties result = new Properties();

      if (fromNode != null)
      {
         // Every key of the properties node becomes a property; keys whose value is null are
         // skipped.
         String[] keys = fromNode.getKeys();
         
         for (int i = 0; i < keys.length; i++)
         {
            String key = keys[i];
            String value = fromNode.getValue(key, null);
            
            if (value != null)
            {
               result.setProperty(key, value);
            }
         }
      }
      
      return result;
   }

   public static void store(File toFile, ConnectionConfigList config)
      throws MetadataException
   {
      try
      {
         // FileOutputStream creates the file, or truncates an existing one, before anything is
         // written.
         OutputStream os = new FileOutputStream(toFile);
         
         try
         {
            store(os, config);
         }
         finally
         {
            os.close();
         }
      }
      catch (IOException e)
      {
         throw new MetadataException("Error while writing the configuration file.", e);
      }
   }
   
   public static void store(OutputStream os, ConnectionConfigList config)
      throws MetadataException
   {
      try
      {
         XMLStorage storage = new XMLStorage();
         // The whole tree is built in memory first and then written to the stream in one store
         // call.
         Node rootNode = storage.createRoot(ROOT_NODE_NAME);
         write(rootNode, config);
         storage.store(os, rootNode);
      }
      catch (Exception e)
      {
         throw new MetadataException("Error while writing the configuration file.", e);
      }
   }
   
   private static void write(Node rootNode, ConnectionConfigList config)
   {
      Node node;
      String value = null;
      
      // writing the default name is only necessary if there is one
      value = config.getDefaultConfigName();
      
      if (value != null)
      {
         rootNode.putValue(DEFAULT_ENTRY, value);
      }
      
      String[] configNames = config.getConfigNames();
      
      for (int i = 0; i < configNames.length; i++)
      {
         ConnectionConfig connection = config.getConfig(configNames[i]);
         
         // One connection node is written per configuration in list order, which read preserves
         // when it adds them back.
         node = rootNode.addNode(CONNECTION_NODE);
         node.putValue(NAME_ENTRY, connection.getName());
         
         value = connection.getShortDescription();
         
         if (value != null) node.putValue(SHORT_DESCRIPTION_ENTRY, value);
         
         value = connection.getDriverClassName();
         
         if (value != null) node.putValue(DRIVER_CLASS_NAME_ENTRY, value);
         
         value = connection.getUrl();
         
         if (value != null) node.putValue(URL_ENTRY, value);

         // Only a true flag is written; a missing flag reads back as false when no catalog entry
         // exists. With the flag on and no name, the getter returns "" and an empty catalog entry
         // is written. On reading, the explicit flag keeps the use flag on, and setCatalogName
         // turns the empty value back into null.
         if (connection.isUseCatalogName())
         {
            node.putBoolean(USE_CATALOG_NAME_ENTRY, true);

            value = connection.getCatalogName();
            
            if (value != null) node.putValue(CATALOG_NAME_ENTRY, value);
         }
         
         if (connection.isUseSchemaName())
         {
            node.putBoolean(USE_SCHEMA_NAME_ENTRY, true);

            value = connection.getSchemaName();
            
            if (value != null) node.putValue(SCHEMA_NAME_ENTRY, value);
         }
         
         // The properties node is added only for a non-empty table, so a missing node reads back
         // as an empty table; each getProperties call makes a fresh copy.
         if (connection.getProperties().size() > 0)
         {
            Node propNode = node.addNode(PROPERTIES_NODE);
            writeProperties(propNode, connection.getProperties());
         }
         
         value = connection.getSupportBaseName();
         
         if (value != null) node.putValue(SUPPORT_BASE_NAME_ENTRY, value);
         
         value = connection.getSupportDriverClassName();
         
         if (value != null) node.putValue(SUPPORT_DRIVER_NAME_ENTRY, value);
         
         File[] classPathEntries = connection.getClassPathEntries();
         
         // Likewise, the class path node is written only when there are entries; without it,
         // readPathEntries returns an empty array.
         if (classPathEntries.length != 0)
         {
            Node pathNode = node.addNode(CLASS_PATH_NODE);
            writePathEntries(pathNode, classPathEntries);
         }
      }
   }
   
   private static void writePathEntries(Node rootNode, File[] pathEntries)
   {
      for (int i = 0; i < pathEntries.length; i++)
      {
         // Indexes start at 0 with no gaps, matching the reader's scan that stops at the first
         // missing index.
         rootNode.putValue(PATH_ENTRY + i, pathEntries[i].getPath());
      }
   }
   
   private static void writeProperties(Node rootNode, Properties properties)
   {
      // Writes each key that has a non-null value as a plain entry of the properties node.
      for (Enumeration it = properties.propertyNames(); it.hasMoreElements(); )
      {
         String key = (String)it.nextElement();
         String value = properties.getProperty(key, null);
         
         if (value != null)
         {
            rootNode.putValue(key, value);
         }
      }
   }

   private ConnectionConfigManager()
   {
      // prevent instantiation
   }
   
   private static final String CATALOG_NAME_ENTRY = "catalog";
   private static final String CLASS_PATH_NODE = "classpath";
   private static final String CONNECTION_NODE = "connection";
   private static final String DEFAULT_ENTRY = "default";
   /** File name for the default connection configuration. */
   public static final String DEFAULT_FILE_NAME = "db-config.xml";
   private static final String DRIVER_CLASS_NAME_ENTRY = "driver";
   private static final String NAME_ENTRY = "name";
   /**
    * Prefix completed by a zero-based index, giving entries such as path.0 and path.1.
    */
   private static final String PATH_ENTRY = "path.";
   private static final String PROPERTIES_NODE = "properties";
   private static final String ROOT_NODE_NAME = "db-config";
   private static final String SCHEMA_NAME_ENTRY = "schema";
   private static final String SHORT_DESCRIPTION_ENTRY = "description";
   private static final String SUPPORT_BASE_NAME_ENTRY = "supportBase";
   private static final String SUPPORT_DRIVER_NAME_ENTRY = "supportDriver";
   private static final String URL_ENTRY = "url";
   private static final String USE_CATALOG_NAME_ENTRY = "useCatalog";
   private static final String USE_SCHEMA_NAME_ENTRY = "useSchema";
}
