/*
 * Keeps connection configurations in insertion order with unique names, plus the name of an
 * optional default. Each name lookup rebuilds the name array from the list and relies on its
 * indexes matching list positions.
 */
package com.norsanor.ibo.metadata.db;

import com.norsanor.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnectionConfigList
{
   public ConnectionConfigList()
   {
      configurations = new ArrayList();
   }
   
   /**
    * Rejects a name already present with IllegalArgumentException; a null config fails with
    * NullPointerException at getName.
    */
   public void addConfig(ConnectionConfig config) throws IllegalArgumentException
   {
      final String name = config.getName();
      
      if (containsConfig(name))
      {
         throw new IllegalArgumentException("A connection configuration " +
            "with the name " + name + " already in list.");
      }
      
      configurations.add(config);
   }
   
   /**
    * Uses equals, which ConnectionConfig does not override, so only the same object counts.
    */
   public boolean containsConfig(ConnectionConfig config)
   {
      return configurations.contains(config);
   }
   
   public boolean containsConfig(String name)
   {
      return ArrayUtils.contains(getConfigNames(), name);
   }
   
   /**
    * The index found in the name array is the list position, because getConfigNames fills the
    * array in list order; an unknown name gives null.
    */
   public ConnectionConfig getConfig(String configName)
   {
      final int idx = ArrayUtils.indexOf(getConfigNames(), configName);
      
      if (idx >= 0)
      {
         return (ConnectionConfig)configurations.get(idx);
      }
      
      return null;
   }
   
   public String[] getConfigNames()
   {
      final String[] result = new String[configurations.size()];
      
      for (int i = 0; i < result.length; i++)
      {
         result[i] = ((ConnectionConfig)configurations.get(i)).getName();
      }
      
      return result;
   }
   
   public ConnectionConfig getDefaultConfig()
   {
      if (defaultConfigName != null)
      {
         return getConfig(defaultConfigName);
      }
      
      return null;
   }
   
   public String getDefaultConfigName()
   {
      return defaultConfigName;
   }
   
   /**
    * Removes the matching entry and clears the default if it named that entry, then returns
    * whether anything was removed.
    */
   public boolean removeConfig(String configName)
   {
      final int idx = ArrayUtils.indexOf(getConfigNames(), configName);
      
      if (idx >= 0)
      {
         configurations.remove(idx);
         
         if (defaultConfigName != null &&
            configName.equals(defaultConfigName))
         {
            this.defaultConfigName = null;
         }
         
         return true;
      }
      
      return false;
   }
   
   /**
    * A name not in the list throws and leaves the previous default in place.
    */
   public void setDefaultConfigName(String defaultConfigName)
      throws IllegalArgumentException
   {
      if (!containsConfig(defaultConfigName))
      {
         throw new IllegalArgumentException("A connection with the name " +
            defaultConfigName + " was not found.");
      }
      
      this.defaultConfigName = defaultConfigName;
   }
   
   public int size()
   {
      return configurations.size();
   }
   
   private String defaultConfigName;
   private List configurations;
}
