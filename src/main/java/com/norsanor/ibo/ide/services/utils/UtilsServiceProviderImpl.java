/*
 * Builds a class path for the IDE's utility service. Boot and system class path entries come
 * first, followed by any entries of the active editor's IBO project that are not already listed,
 * and each is added to a ClassPath as an absolute path. When no application is registered, the
 * returned ClassPath gets no entries at all, not even the system ones. Both name methods return
 * the same service name.
 */
package com.norsanor.ibo.ide.services.utils;

import com.norsanor.ibo.ide.Application;
import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ibo.ide.editor.ProjectEditor;
import com.norsanor.ibo.ide.project.IBOProject;
import com.norsanor.provider.utils.UtilsServiceProvider;
import com.norsanor.tool.Project;
import com.norsanor.util.ClassPath;
import com.norsanor.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link UtilsServiceProvider} implementation.
 */
public class UtilsServiceProviderImpl implements UtilsServiceProvider {

  /** 
   * Gets the service name.
   * @return the service name
   */
  public String getServiceName() {
    return "utils_service";
  }
  
  /**
   * Gets classpath of all files that the current application will use 
   * including system classpath and classpath of the active project.
   *
   * @return full classpath
   */
  public ClassPath getFullProjectClassPath() {
    ClassPath cp = new ClassPath();
    File[] searchPath = null;
    List path = new ArrayList();
    path.addAll(Arrays.asList(SystemUtils.getBootClassPath()));
    path.addAll(Arrays.asList(SystemUtils.getSystemClassPath()));
    Application app = ApplicationManager.getApplication();
    if(app != null) {
      ProjectEditor projectEditor = app.getActiveEditor();
      if (projectEditor!=null) {
          Project project = projectEditor.getProject();
              if (project instanceof IBOProject) {
                  File[] projectPath = ((IBOProject)project).getFullClassPath();
                  for (int i = 0; i < projectPath.length; i++) {
                      File file = projectPath[i];
                      // Only project entries are checked against the list, so duplicates between
                      // boot and system entries are kept. For example, a project path of [a.jar,
                      // lib] where lib is already on the system path adds only a.jar.
                      if (!path.contains(file)) {
                          path.add(file);
                      }
                  }
              }
      }
      searchPath = (File[])path.toArray(new File[path.size()]);
      for (int i = 0; i < searchPath.length; i++) {
          File currentPath = searchPath[i];
          cp.addToClasspath(currentPath.getAbsolutePath());
      }
    }
      return cp;
  }

  /** 
   * @see com.norsanor.provider.Provider#getProviderName()
   */
  public String getProviderName() {
    return "utils_service";
  }
}
