/*
 * Supplies runtime paths and settings, computing each on first request and caching it in a field
 * so later calls return the same value. The home path comes from where ibo.jar sits on the
 * classpath, falling back to the working directory, and the temp path is derived from the home
 * path. The last selected folder is read from and written to the property service, and a single
 * log appender is created lazily.
 */
package com.norsanor.provider.runtime.impl.ibo;

import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.project.IboProject;
import com.norsanor.provider.property.PropertyServiceProvider;
import com.norsanor.provider.runtime.RuntimeInformationProvider;
import com.norsanor.ui.logging.swing.ScrollableTextAreaAppender;
import com.norsanor.util.StringUtils;

import java.io.File;
import java.net.URL;

import org.apache.log4j.Appender;
import org.apache.log4j.PropertyConfigurator;

/**
 * The IboRuntimeInformationProviderImpl class provides some useful information
 * about some dynamically changeable information of this runtime.
 */
public class IboRuntimeInformationProviderImpl implements RuntimeInformationProvider {

  public static final String IBO_JAR_FILE_NAME = "ibo.jar";

  private File homePath;
  private File tempPath;
  private File userPath;
  private String lastSelectedFolder;

  protected Appender appender;

  public File getHomePath() {
    if (homePath != null) {
      return homePath;
    }
    // ibo.jar is looked up at the classpath root and its parent directory becomes home; for
    // file:/opt/My%20App/lib/ibo.jar this gives /opt/My App/lib, and only %20 is decoded.
    URL url = this.getClass().getResource("/" + IBO_JAR_FILE_NAME);
    String fileName = null;
    if (url != null) {
      fileName = url.getPath();
    }
    if (fileName != null) {
      homePath = new File(StringUtils.replace(url.getFile(), "%20", " ")).getParentFile();
    }
    if (homePath == null) {
      homePath = new File(System.getProperty("user.dir"));
    }
    return homePath;
  }

  public File getTempPath() {
    if (tempPath != null) {
      return tempPath;
    }
    File homePath = getHomePath();
    File parent = homePath.getParentFile();
    // Temp is a "temp" sibling of home, so home /opt/app/lib gives /opt/app/temp; java.io.tmpdir
    // is used only when home has no parent.
    if (parent != null) {
      tempPath = new File(parent, "temp");
      return tempPath;
    }
    tempPath = new File(System.getProperty("java.io.tmpdir"));
    return tempPath;
  }

  public File getUserPath() {
    if (userPath != null) {
      return userPath;
    }
    userPath = new File(System.getProperty("user.dir"));
    return userPath;
  }

  public String getLastSelectedFolder() {
    if (lastSelectedFolder == null) {
      try {
        lastSelectedFolder = ((PropertyServiceProvider)ProviderManagerFactory.getProviderManager().getProvider(
            PropertyServiceProvider.SERVICE_NAME)).getProperty(IboProject.LAST_SELECTED_FOLDER);
        // A missing value or a failed lookup both become "", which is cached, so the property
        // service is asked at most once.
        if (lastSelectedFolder == null) {
          lastSelectedFolder = "";
        }
      } catch (Exception e) {
        e.printStackTrace();
        lastSelectedFolder = "";
      }
    }
    return lastSelectedFolder;
  }

  public void setLastSelectedFolder(String selectedFolder) {
    if (selectedFolder == null) {
      lastSelectedFolder = "";
    }
    else {
      lastSelectedFolder = selectedFolder;
    }
    try {
      PropertyServiceProvider psp = (PropertyServiceProvider)ProviderManagerFactory
          .getProviderManager().getProvider(PropertyServiceProvider.SERVICE_NAME);
      // The raw argument is stored, so null goes to the property service while the field holds "";
      // failures are ignored, but the field keeps its new value.
      psp.setProperty(IboProject.LAST_SELECTED_FOLDER, selectedFolder);
    } catch (Exception e) {
    }
  }

  public String getProviderName() {
    return RuntimeInformationProvider.PROVIDER_NAME;
  }

  public void configureLog4jSystem(String location) {
    try {
      PropertyConfigurator.configure(this.getClass().getResource(location));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Appender getCurrentUsedLogAppender() {
    if (appender == null) {
      appender = new ScrollableTextAreaAppender();
    }
    return appender;
  }
}
