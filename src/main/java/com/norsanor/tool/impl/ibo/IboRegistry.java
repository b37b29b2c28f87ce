/*
 * Names the keys and file names used for ibo-registry settings documents and resolves the URL of
 * the ibo-registry.dtd resource. getSystemId looks the resource up once and caches the URL string
 * in a static field, so later calls return the cached value without another lookup.
 */
package com.norsanor.tool.impl.ibo;

import com.norsanor.storage.StorageException;

import java.net.URL;

public class IboRegistry {
  public static final String DOCUMENT_TYPE_DEFINITION = "ibo-registry";
  public static final String DOCUMENT_TYPE_RESOURCE = "ibo-registry.dtd";

  public static final String KEY_CLASS_PATH = "class-path";
  public static final String KEY_SEARCH_PATH = "search-path";
  public static final String KEY_SOURCE_PATH = "source-path";
  public static final String KEY_DESTINATION_PATH = "dest-path";
  public static final String KEY_USE_PROJECT_SOURCE_PATH =
      "use-project-source-path";
  public static final String KEY_START_GUI = "gui";
  public static final String KEY_HELP = "help";
  public static final String KEY_STOP_AT_FIRST_ERROR = "stop-at-first-error";
  public static final String KEY_MESSAGE_LEVEL = "message-level";
  public static final String KEY_STACK_TRACE = "stack-trace";
  public static final String KEY_DATABASE_CONNECTION = "db-connection";
  public static final String KEY_DB_CONFIG = "db-config";
  public static final String KEY_CHECK_DATABASE = "check-db";


  public final static String PROJECT_ELEMENT_NAME = "ibo-registry";
  public final static String TOOL_PARAMETER_SETTINGS_FILE_NAME =
      "toolsettings.xml";

  private static String systemId;

  public IboRegistry() {
  }

  /**
   * Every failure, including a missing resource or a failing reflective instantiation, ends as a
   * StorageException carrying the cause's message. systemId then stays null, so the next call
   * tries again.
   */
  public static String getSystemId() throws StorageException {
    if (systemId == null) {
      try {
        Class.forName("com.norsanor.tool.impl.ibo.IboRegistry").newInstance();
        // A relative name given to Class.getResource is resolved in this class's package
        // directory, so the DTD has to lie next to IboRegistry on the classpath.
        URL url = IboRegistry.class.getResource(DOCUMENT_TYPE_RESOURCE);
        if (url == null) {
          throw new StorageException("Could not load dtd resource " +
                                     DOCUMENT_TYPE_RESOURCE);
        }
        systemId = url.toString();
      }
      catch (Exception ex) {
        throw new StorageException("Could not load dtd resource " +
                                   DOCUMENT_TYPE_RESOURCE + ": " +
                                   ex.getMessage());
      }
    }
    return systemId;
  }
}
