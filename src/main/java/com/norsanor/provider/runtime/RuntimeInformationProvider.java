package com.norsanor.provider.runtime;

import com.norsanor.provider.Provider;

import java.io.File;

import org.apache.log4j.Appender;

/**
 * This interface is used in order to keep track of dynamically changing
 * informations about the current runtime of the application.
 */
public interface RuntimeInformationProvider extends Provider {

  /**
   * Returned by getProviderName of IboRuntimeInformationProviderImpl.
   */
  final static String PROVIDER_NAME = "runtimeinformationprovider";

  File getHomePath();

  File getTempPath();

  File getUserPath();

  /**
   * The implementation returns an empty string, never null, when nothing is stored.
   */
  String getLastSelectedFolder();

  void setLastSelectedFolder(String selectedFolder);

  /**
   * The implementation resolves location as a class path resource.
   */
  void configureLog4jSystem(String location);

  Appender getCurrentUsedLogAppender();
}
