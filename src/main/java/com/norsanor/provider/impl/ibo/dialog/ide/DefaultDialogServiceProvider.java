/*
 * Implements the class and table chooser dialogs, using a caller-supplied Map both for input
 * options and for the results. showClassChooser builds a class search path and filters from the
 * map, shows ClassChooserPane and stores or clears "selectedClassName"; showTableChooser needs an
 * IBO project in the application's active editor and stores or clears "selectedTableName" and
 * "selectedFieldName". PackageFilter is a prefix-based class name filter for the chooser.
 */
package com.norsanor.provider.impl.ibo.dialog.ide;

import com.norsanor.ibo.ide.Application;
import com.norsanor.ibo.ide.editor.ProjectEditor;
import com.norsanor.ibo.ide.editor.TableChooserPane;
import com.norsanor.ibo.ide.project.CachedField;
import com.norsanor.ibo.ide.project.CachedTable;
import com.norsanor.ibo.ide.project.IBOProject;
import com.norsanor.ibo.ide.services.dialog.AbstractDialogServiceProvider;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.tool.Project;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.common.ClassChooserFilter;
import com.norsanor.ui.swing.dialog.common.ClassChooserPane;
import com.norsanor.util.StringUtils;
import com.norsanor.util.SystemUtils;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DefaultDialogServiceProvider extends AbstractDialogServiceProvider {

  private Application application;

  public DefaultDialogServiceProvider(Application application) {
    this.application = application;
  }


  public boolean isClassChooserAvailable() {
    return true;
  }

  public boolean showClassChooser(Component parent, Map properties) {

    // A File[] under "searchPath" is used as is; any other value, including none, falls back to
    // the boot class path, system class path and the active IBO project's class path.
    File[] searchPath = null;
    Object obj = properties.get("searchPath");
    if (obj instanceof File[]) {
      searchPath = (File[])obj;
    } else {
      List pathList = new ArrayList();
      pathList.addAll(Arrays.asList(SystemUtils.getBootClassPath()));
      pathList.addAll(Arrays.asList(SystemUtils.getSystemClassPath()));

      ProjectEditor projEditor = this.application.getActiveEditor();
      if (projEditor != null) {
        Project project = projEditor.getProject();
        if (project instanceof IBOProject) {
          IBOProject iboProject = (IBOProject)project;

          File[] classPath = iboProject.getFullClassPath();
          for (int i = 0; i < classPath.length; i++) {
            File f = classPath[i];
            // Only project entries are checked against the list, so one already on the boot or
            // system path is not added twice, while duplicates between those two paths are kept.
            if (!pathList.contains(f)) {
              pathList.add(f);
            }
          }
        }
      }

      searchPath = (File[])pathList.toArray(new File[pathList.size()]);
    }

    // Filter options are used only when stored as String[]; a single String or any other type is
    // ignored and passed on as null.
    String[] superClasses = null;
    obj = properties.get("superClassName");
    if (obj instanceof String[]) {
      superClasses = (String[])obj;
    }

    String[] interfaces = null;
    obj = properties.get("interfaceNames");
    if (obj instanceof String[]) {
      interfaces = (String[])obj;
    }

    String[] packages = null;
    obj = properties.get("packageNames");
    if (obj instanceof String[]) {
      packages = (String[])obj;
    }


    // The previous "selectedClassName" seeds the dialog's selection; it must be a String or
    // absent, since the cast fails on any other type.
    String selectedClass = ClassChooserPane.showDialog(parent, searchPath, superClasses, interfaces, packages, (String)properties.get("selectedClassName"));
    // An empty or missing result counts as cancel: the old selection is removed from the map and
    // false is returned, so no stale class name is left behind.
    if (!StringUtils.isEmpty(selectedClass)) {
      properties.put("selectedClassName", selectedClass);
      return true;
    }

    properties.remove("selectedClassName");
    return false;
  }

  public boolean isTableChooserAvailable() {
    return true;
  }

  public boolean showTableChooser(Component parent, Map properties) {
    ProjectEditor projEditor = this.application.getActiveEditor();
    if (projEditor != null) {
      Project project = projEditor.getProject();
      if (project instanceof IBOProject) {
        IBOProject iboProject = (IBOProject)project;

        TableChooserPane tcPanel = new TableChooserPane(iboProject);

        BasicDialog dlg = BasicDialog.create(parent, null, BasicDialog.MODE_OK_CANCEL);
        dlg.setUserPane(tcPanel);

        // OK returns true even when no table or field is selected, each missing selection removing
        // its key instead; cancel returns false and leaves the map untouched.
        if (dlg.showModal() == BasicDialog.RESULT_OK) {
          CachedTable selectedTable = tcPanel.getSelectedTable();
          CachedField selectedField = tcPanel.getSelectedField();

          if (selectedTable != null) {
            properties.put("selectedTableName", selectedTable.getName());
          } else {
            properties.remove("selectedTableName");
          }

          if (selectedField != null) {
            properties.put("selectedFieldName", selectedField.getName());
          } else {
            properties.remove("selectedFieldName");
          }

          return true;
        }

        return false;

      }
    }

    // Reached when there is no active editor or its project is not an IBOProject.
    showInformationDialog(parent, "No active project found.");
    return false;
  }

  public static class PackageFilter implements ClassChooserFilter {

    public static final int DISABLE_ALL_NORSANOR_PACKAGES = 1;
    /**
     * Class name prefixes to reject; when empty, accept lets every class through.
     */
    private java.util.List packageNames = new java.util.ArrayList();

    /**
     * 0 blocks the prefixes in NO_PUBLIC_NORSANOR_PACKAGES; DISABLE_ALL_NORSANOR_PACKAGES blocks
     * every class under "com.norsanor."; any other value blocks nothing.
     */
    public PackageFilter(int filterType) {
      if (filterType == 0) {
        this.packageNames.addAll(java.util.Arrays.asList(DialogServiceProvider.NO_PUBLIC_NORSANOR_PACKAGES));
        return;
      }

      if (filterType == DISABLE_ALL_NORSANOR_PACKAGES) {
        this.packageNames.add("com.norsanor.");
      }
    }

    public PackageFilter() {
      this(0);
    }

    /**
     * Plain prefix test: with filter type 1, "com.norsanor.util.StringUtils" is rejected and
     * "java.lang.String" is accepted.
     */
    public boolean accept(String className) {
      for (int i = 0; i < this.packageNames.size(); i++) {
        if (className.startsWith( (String)this.packageNames.get(i))) {
          return false;
        }

      }

      return true;
    }
  }

  /**
   * Name under which a provider manager's registry stores this provider.
   */
  public String getProviderName() {
    return "dialog_service";
  }
}
