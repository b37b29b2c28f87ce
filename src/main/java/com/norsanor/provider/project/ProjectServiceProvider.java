/*
 * Helper contract for working with the active project: path queries, per-plugin string properties,
 * refreshing the project and its view, saving, and resetting the cache, identified among providers
 * by SERVICE_NAME.
 */
package com.norsanor.provider.project;

import com.norsanor.provider.Provider;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/**
 * The ProjectServiceProvider interface defines some helper methods working with
 * the active intelliBO project in the Workbench.
 */
public interface ProjectServiceProvider extends Provider {

  final static String SERVICE_NAME = "project_service";

  File getProjectPath();

  void refreshProject();

  File[] getFullClassPath();

  File[] getSourcePath();

  File[] getToolSearchPath();

  File[] getOutPathArray();

  File getOutPath();

  /**
   * defaultValue is what the caller gets when the plugin has no value stored for key.
   */
  String getProperty(String pluginId, String key, String defaultValue);

  void setProperty(String pluginId, String key, String value);

  void refreshProjectView();

  File getWorkingDirectory();

  Component getBrowserAsComponent();

  void saveProject() throws IOException;

  String getProjectName();

  void resetCache();
}
