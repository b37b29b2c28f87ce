/*
 * Describes one named database connection as a mutable bean: driver, URL, catalog and schema,
 * connection properties, support settings and class path entries. Text setters store empty input
 * as null, and catalog and schema names are reported only while their use flags are on. User name
 * and password live inside the properties table under fixed keys, so replacing the properties
 * replaces them too. Renaming is checked against the list holding the configuration, which keeps
 * names unique there.
 */
package com.norsanor.ibo.metadata.db;

import com.norsanor.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class ConnectionConfig
{
   /**
    * Copies every field except the name through the public getters and setters, so the new object
    * gets its own properties table and class path list. The use flags are set after the names, and
    * a false flag clears the name. The copy belongs to no list, so no name check happens here.
    */
   public static ConnectionConfig createCopy(String name, ConnectionConfig from)
   {
      ConnectionConfig result = new ConnectionConfig(name);

      result.setShortDescription(from.getShortDescription());
      result.setDriverClassName(from.getDriverClassName());
      result.setUrl(from.getUrl());
      result.setCatalogName(from.getCatalogName());
      result.setUseCatalogName(from.isUseCatalogName());
      result.setSchemaName(from.getSchemaName());
      result.setUseSchemaName(from.isUseSchemaName());
      result.setProperties(from.getProperties());
      result.setSupportBaseName(from.getSupportBaseName());
      result.setSupportDriverClassName(from.getSupportDriverClassName());
      result.setClassPathEntries(from.getClassPathEntries());
      
      return result;
   }
   
   /**
    * The list is created before the check; a name that StringUtils.isEmpty treats as empty throws
    * IllegalArgumentException.
    */
   public ConnectionConfig(String name) throws IllegalArgumentException
   {
      classPathEntries = new ArrayList();
      
      if (StringUtils.isEmpty(name))
      {
         throw new IllegalArgumentException("A name is required for a " +
            "connection configuration.");
      }
      
      this.name = name;
   }

   /**
    * Returns null while the flag is off, "" when it is on but no name is stored, and the name
    * otherwise. For example, flag on with name SALES gives SALES, and flag off gives null whatever
    * was stored.
    */
   public String getCatalogName()
   {
      if (useCatalogName)
      {
         return catalogName != null ? catalogName : "";
      }
      
      return null;
   }

   /**
    * Builds a fresh array on each call, so changing it does not affect this configuration.
    */
   public File[] getClassPathEntries()
   {
      return (File[])classPathEntries.toArray(new File[classPathEntries.size()]);
   }

   public String getDriverClassName()
   {
      return driverClassName;
   }

   public String getName()
   {
      return name;
   }

   public String getPassword()
   {
      return properties.getProperty(PASSWORD_PROPERTY, null);
   }

   public Properties getProperties()
   {
      // Returns a copy of the table, so callers must use setProperties, setUserName or setPassword
      // to change the stored values.
      return (Properties)properties.clone();
   }

   public String getSchemaName()
   {
      if (useSchemaName)
      {
         return schemaName != null ? schemaName : "";
      }
      
      return null;
   }

   public String getShortDescription()
   {
      return shortDescription;
   }

   public String getSupportBaseName()
   {
      return supportBaseName;
   }

   public String getSupportDriverClassName()
   {
      return supportDriverClassName;
   }

   public String getUrl()
   {
      return url;
   }

   public String getUserName()
   {
      return properties.getProperty(USER_NAME_PROPERTY, null);
   }

   public boolean isUseCatalogName()
   {
      return useCatalogName;
   }

   public boolean isUseSchemaName()
   {
      return useSchemaName;
   }
   
   /**
    * Checks run in order: empty name, then membership of this object in the list, then a clash
    * with an existing name. Membership uses List.contains, and this class keeps Object.equals, so
    * membership is by identity. Renaming to the current name fails because the list already holds
    * that name.
    */
   public void rename(String newName, ConnectionConfigList withList)
      throws IllegalArgumentException
   {
      if (StringUtils.isEmpty(newName))
      {
         throw new IllegalArgumentException("A name is required for a " +
            "connection configuration.");
      }
      
      if (!withList.containsConfig(this))
      {
         throw new IllegalArgumentException("This connection configuration " +
            "is not a member of the given list.");
      }
      
      if (withList.containsConfig(newName))
      {
         throw new IllegalArgumentException("A connection configuration " +
            "with the name " + newName + " already in list.");
      }
      
      name = newName;
   }
   
   /**
    * Like the other text setters, this stores null for null or empty input. A name set while the
    * use flag is off is kept but hidden by the getter.
    */
   public void setCatalogName(String catalogName)
   {
      if (!StringUtils.isEmpty(catalogName))
      {
         this.catalogName = catalogName;
      }
      else
      {
         this.catalogName = null;
      }
   }
   
   /**
    * Replaces the whole list; null leaves it empty. The array's elements are copied into the list,
    * so later changes to the caller's array are not seen.
    */
   public void setClassPathEntries(File[] classPathEntries)
   {
      this.classPathEntries.clear();
      
      if (classPathEntries != null)
      {
         this.classPathEntries.addAll(Arrays.asList(classPathEntries));
      }
   }
   
   public void setDriverClassName(String driverClassName)
   {
      if (!StringUtils.isEmpty(driverClassName))
      {
         this.driverClassName = driverClassName;
      }
      else
      {
         this.driverClassName = null;
      }
   }
   
   /**
    * A null or empty password removes the key, so getPassword then returns null.
    */
   public void setPassword(String password)
   {
      if (password != null && password.length() > 0)
      {
         properties.setProperty(PASSWORD_PROPERTY, password);
      }
      else
      {
         properties.remove(PASSWORD_PROPERTY);
      }
   }
   
   /**
    * Clears first, so null or an empty table also drops the user name and password. propertyNames
    * also yields keys from the given table's defaults, which end up as plain entries here.
    */
   public void setProperties(Properties properties)
   {
      this.properties.clear();
      
      if (properties != null)
      {
         for (Enumeration it = properties.propertyNames(); it.hasMoreElements(); )
         {
            String key = (String)it.nextElement();

            this.properties.setProperty(key, properties.getProperty(key));
         }
      }
   }
   
   public void setSchemaName(String schemaName)
   {
      if (!StringUtils.isEmpty(schemaName))
      {
         this.schemaName = schemaName;
      }
      else
      {
         this.schemaName = null;
      }
   }
   
   public void setShortDescription(String shortDescription)
   {
      if (!StringUtils.isEmpty(shortDescription))
      {
         this.shortDescription = shortDescription;
      }
      else
      {
         this.shortDescription = null;
      }
   }
   
   public void setSupportBaseName(String supportBaseName)
   {
      if (!StringUtils.isEmpty(supportBaseName))
      {
         this.supportBaseName = supportBaseName;
      }
      else
      {
         this.supportBaseName = null;
      }
   }
   
   public void setSupportDriverClassName(String supportDriverClassName)
   {
      if (!StringUtils.isEmpty(supportDriverClassName))
      {
         this.supportDriverClassName = supportDriverClassName;
      }
      else
      {
         this.supportDriverClassName = null;
      }
   }
   
   public void setUrl(String url)
   {
      if (!StringUtils.isEmpty(url))
      {
         this.url = url;
      }
      else
      {
         this.url = null;
      }
   }
   
   /**
    * Turning the flag off discards the stored name, so turning it back on yields "" until a name
    * is set again.
    */
   public void setUseCatalogName(boolean useCatalogName)
   {
      this.useCatalogName = useCatalogName;
      
      if (!useCatalogName)
      {
         this.catalogName = null;
      }
   }
   
   public void setUserName(String userName)
   {
      if (!StringUtils.isEmpty(userName))
      {
         properties.setProperty(USER_NAME_PROPERTY, userName);
      }
      else
      {
         properties.remove(USER_NAME_PROPERTY);
      }
   }
   
   public void setUseSchemaName(boolean useSchemaName)
   {
      this.useSchemaName = useSchemaName;
      
      if (!useSchemaName)
      {
         this.schemaName = null;
      }
   }

   private String catalogName;
   private List classPathEntries;
   private String driverClassName;
   private String name;
   /**
    * Backing table for getProperties; it also holds the user name and password under the two keys
    * below.
    */
   private Properties properties = new Properties();
   private String schemaName;
   private String shortDescription;
   private String supportBaseName;
   private String supportDriverClassName;
   private String url;
   private boolean useCatalogName;
   private boolean useSchemaName;
   
   public static final String PASSWORD_PROPERTY = "password";
   public static final String USER_NAME_PROPERTY = "user";
}
