/*
 * Declares what a project offers: loading and saving through a project file, change tracking for
 * ChangeListeners, search and class paths with a derived class loader, a metadata provider, cached
 * table metadata, and settings stored per plugin id.
 */
package com.norsanor.provider.project;

import com.norsanor.ibo.metadata.jdo.edit.EditableMetadataProvider;
import com.norsanor.tool.Project;
import com.norsanor.tool.ToolConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.swing.event.ChangeListener;

/**
 * The IboProject interface defines what a intelliBO project is made of.
 */
public interface IboProject extends Project {

  /**
   * Keys for stored values; LAST_SELECTED_FOLDER is the property key the runtime information
   * provider reads and writes through the property service.
   */
  final static String IBO_LICENSE = "IBO_LICENSE";
  final static String IBO_HOME = "IBO_HOME";
  final static String LAST_SELECTED_FOLDER = "LAST_SELECTED_FOLDER";

  void setProjectFile(File projectFile);

  File getProjectFile();

  boolean isChanged();

  void addChangeListener(ChangeListener changeListener);

  void removeChangeListener(ChangeListener changeListener);

  File getProjectPath();

  void load(File projectFile) throws IOException;

  void save() throws IOException;

  void saveAs(File projectFile) throws IOException;

  void setSearchPath(File[] searchPath);

  File[] getSearchPath();

  void setClassPath(File[] classPath);

  File[] getClassPath();

  File[] getFullClassPath();

  ClassLoader getClassLoader();

  EditableMetadataProvider getProvider();

  TableMetadata[] getCachedTables();

  void setCachedTables(TableMetadata[] cachedTables);

  Properties getPluginProperties(String pluginId);

  ToolConfiguration getToolConfiguration(String pluginId);

  /**
   * The two overloads store a plugin's settings either as raw Properties or as a
   * ToolConfiguration, pairing with getPluginProperties and getToolConfiguration for the same
   * plugin id.
   */
  void setPluginProperties(String pluginId, Properties pluginProperties);

  void setPluginProperties(String pluginId, ToolConfiguration toolConfiguration);
}
