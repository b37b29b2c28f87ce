package com.norsanor.ibo.ide.services.dialog;

import com.norsanor.ibo.ide.Application;
import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ibo.ide.editor.ProjectEditor;
import com.norsanor.ibo.ide.editor.TableChooserPane;
import com.norsanor.ibo.ide.project.CachedField;
import com.norsanor.ibo.ide.project.CachedTable;
import com.norsanor.ibo.ide.project.IBOProject;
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

/**
 * Default Dialog Service Provider implementation.
 */
public class DefaultDialogServiceProvider extends AbstractDialogServiceProvider {

  /**
   * May be null; the chooser methods fill it from ApplicationManager on first use and keep it.
   */
  private Application application;
  
  /**
   * Creates a provider for the given application.
   * @param application the application, or null to look it up on first use
   */
  public DefaultDialogServiceProvider(Application application) {
    this.application = application;
  }

  /** 
   * Returns true if class chooser dialog is available.
   * @return true if class chooser dialog is available
   */
  public boolean isClassChooserAvailable() {
    return true;
  }
  
  /**
   * Shows class chooser dialog.
   * @param parent parent component
   * @param properties are the dialog properties.<br>
   * Properties are:
   * <ul>
   * <li><code>searchPath</code> - instanceof File[] - Class Path searching through
   * <li><code>superClassName</code> - instanceof String[] - names of super classes for class filtering
   * <li><code>interfaceNames</code> - instanceof String[] - names of interfaces which object classes must implement for class filtering.
   * <li><code>packageNames</code> - instanceof String[] - names of class packages for class filtering
   * <li><code>selectedClassName</code> - initial selected class and selected class on exit
   * </ul>
   * @return true if dialog finishes normally and false otherwise
   */
  public boolean showClassChooser(Component parent, Map properties) {
    // Resolved here, not in the constructor, so a null passed at construction is replaced on first
    // use.
    if(application == null) {
      application = ApplicationManager.getApplication();
    }
    File[] searchPath = null;
    Object searchPathValue = properties.get("searchPath");
    // Only a File[] value is used; an absent key or a value of another type falls back to the
    // computed path.
    if(searchPathValue instanceof File[]) {
      searchPath = (File[])searchPathValue;
    }
    else {
      // Default order is boot class path, then system class path, then the active IBO project's
      // class path. Project entries already present (by File equality) are skipped.
      List path = new ArrayList();
      path.addAll(Arrays.asList(SystemUtils.getBootClassPath()));
      path.addAll(Arrays.asList(SystemUtils.getSystemClassPath()));
      ProjectEditor editor = application.getActiveEditor();
      // Without an active editor, or with a project that is not an IBOProject, only the JVM class
      // paths are searched.
      if (editor != null) {
          Project project = editor.getProject();
          if (project instanceof IBOProject) {
              File[] projectClassPath = ((IBOProject)project).getFullClassPath();
              for (int i = 0; i < projectClassPath.length; i++) {
                  File file = projectClassPath[i];
                  if (!path.contains(file)) {
                      path.add(file);
                  }
              }
          }
      }
      searchPath = (File[])path.toArray(new File[path.size()]);
    }
    
    String[] superClassNames = null;
    Object superClassNamesValue = properties.get("superClassName");
    // A value of the wrong type is ignored and passed on as null.
    if(superClassNamesValue instanceof String[]) {
      superClassNames = (String[])superClassNamesValue;
    }

    String[] interfaceNames = null;
    Object interfaceNamesValue = properties.get("interfaceNames");
    if(interfaceNamesValue instanceof String[]) {
      interfaceNames = (String[])interfaceNamesValue;
    }
    
    String[] invisiblePackagesNames = null;
    Object packageNamesValue = properties.get("packageNames");
    if(packageNamesValue instanceof String[]) {
      invisiblePackagesNames = (String[])packageNamesValue;
    }

    // If selectedClassName is present it must be a String, or this cast throws ClassCastException.
    String className = ClassChooserPane.showDialog(parent, searchPath, superClassNames, interfaceNames, invisiblePackagesNames, (String)properties.get("selectedClassName"));
    // The chosen name replaces the entry. On cancel or an empty result the key is removed, so the
    // initial value is not handed back.
    if(!StringUtils.isEmpty(className)) {
      properties.put("selectedClassName", className);
      return true;
    }
    
    properties.remove("selectedClassName");
    return false;
  }
  
  /** 
   * Returns true if table chooser dialog is available.
   * @return true if table chooser dialog is available
   */
  public boolean isTableChooserAvailable() {
    return true;
  }
  
  /**
   * Shows table chooser dialog.
   * @param parent parent component
   * @param properties are the dialog properties.<br>
   * Properties set on exit are:
   * <ul>
   * <li><code>selectedTableName</code> - name of the selected table
   * <li><code>selectedFieldName</code> - name of the selected field
   * </ul>
   * @return true if dialog finishes normally and false otherwise
   */
  public boolean showTableChooser(Component parent, Map properties) {
    if(application == null) {
      application = ApplicationManager.getApplication();
    }
    // With no active editor, or with a project that is not an IBOProject, the user is told and
    // false is returned.
    ProjectEditor editor = application.getActiveEditor();
        if (editor != null) {
            Project project = editor.getProject();
            if (project instanceof IBOProject) {
                IBOProject iboProject = (IBOProject)project;
                TableChooserPane pane = new TableChooserPane(iboProject);
                BasicDialog dlg = BasicDialog.create(parent, null, BasicDialog.MODE_OK_CANCEL);
                dlg.setUserPane(pane);
                // Only a showModal result of 1 counts as acceptance; any other result leaves
                // properties untouched.
                if (dlg.showModal() == BasicDialog.RESULT_OK) {
                    CachedTable table = pane.getSelectedTable();
                    CachedField field = pane.getSelectedField();
                    // Each key is set or removed on its own, so a table can be returned without a
                    // field.
                    if (table != null) {
                        properties.put("selectedTableName", table.getName());
                    } else {
                        properties.remove("selectedTableName");
                    }
                    if (field != null) {
                        properties.put("selectedFieldName", field.getName());
                    } else {
                        properties.remove("selectedFieldName");
                    }
                    return true;
                }
                return false;
            }
        }
    showInformationDialog(parent, "No active project found.");
    return false;
  }

  /**
   * Class chooser filter which hides <br>
   * NorsaNor packages.
   */
  public static class PackageFilter implements ClassChooserFilter {
    
    /**
     * Filter type which hides all NorsaNor packages.
     */
    public static final int DISABLE_ALL_NORSANOR_PACKAGES = 1;

    private List packageNames = new ArrayList();
    
    /**
     * Constructor initialized with <code>type</code> filtering type.
     * @param FilterType is a <code>DISABLE_...</code> constant
     */
    public PackageFilter(int FilterType) {
      // Type 0, from the default constructor, hides the NO_PUBLIC_NORSANOR_PACKAGES list.
      // DISABLE_ALL_NORSANOR_PACKAGES hides everything under com.norsanor.; any other type hides
      // nothing.
      if(FilterType == 0) {
        packageNames.addAll(Arrays.asList(DialogServiceProvider.NO_PUBLIC_NORSANOR_PACKAGES));
      }
      else
      if(FilterType == DISABLE_ALL_NORSANOR_PACKAGES) {
        // The trailing dot keeps a longer name such as com.signsoftx from matching.
        packageNames.add("com.norsanor.");
      }
    }
    
    /**
     * Default constructor.
     */
    public PackageFilter() {
      this(0);
    }

    /**
     * @see com.norsanor.ui.swing.dialog.common.ClassChooserFilter#accept(java.lang.String)
     */
    public boolean accept(String className) {
      for(int i = 0; i < packageNames.size(); i++) {
        // This is a plain prefix match; className must not be null.
        if(className.startsWith((String)packageNames.get(i)))
          return false;
      }
      return true;
    }
  }

  /** 
   * @see com.norsanor.provider.Provider#getProviderName()
   */
  public String getProviderName() {
    // Same name as the base class; Services finds the provider by this key.
    return "dialog_service";
  }

}
