/*
 * Answers the IDE's project queries for plugins, mostly with fixed empty results. Only
 * getFullClassPath and getToolSearchPath consult live state. Each takes the project of the
 * application's active editor and returns that project's paths when it is an IboProject, otherwise
 * null. Every other getter except getProviderName returns null, and the remaining actions do
 * nothing.
 */
package com.norsanor.ibo.ide.provider.project;

import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.provider.project.IboProject;
import com.norsanor.provider.project.ProjectServiceProvider;
import com.norsanor.tool.Project;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/**
 * Default implementation of {@link ProjectServiceProvider} interface.
 */
public class IboIdeProjectServiceProvider implements ProjectServiceProvider {

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#getProjectPath()
     */
    public File getProjectPath() {
        // No project directory is reported; callers receive null.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#refreshProject()
     */
    public void refreshProject() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#getFullClassPath()
     */
    public File[] getFullClassPath() {
        // The active editor is asked afresh on each call, so the result follows whichever editor
        // is currently active.
        Project p = ApplicationManager.getApplication().getActiveEditor().getProject();
        // No project, or a project that is not an IboProject, gives null rather than an empty
        // array.
        if (p != null && p instanceof IboProject) {
            return ((IboProject) p).getClassPath();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#getSourcePath()
     */
    public File[] getSourcePath() {
        // Source paths are not provided, so null is returned.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#getToolSearchPath()
     */
    public File[] getToolSearchPath() {
        // Same active-editor lookup as getFullClassPath, but it returns the IboProject's search
        // path.
        Project p = ApplicationManager.getApplication().getActiveEditor().getProject();
        if (p != null && p instanceof IboProject) {
            return ((IboProject) p).getSearchPath();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#getOutPathArray()
     */
    public File[] getOutPathArray() {
        // No output locations are known, so both output getters return null.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#getOutPath()
     */
    public File getOutPath() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#getProperty(java.lang.String, java.lang.String,
     *      java.lang.String)
     */
    public String getProperty(String category, String property, String defaultValue) {
        // defaultValue is ignored: null comes back for every category and property.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#setProperty(java.lang.String, java.lang.String,
     *      java.lang.String)
     */
    public void setProperty(String category, String property, String value) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#refreshProjectView()
     */
    public void refreshProjectView() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#getWorkingDirectory()
     */
    public File getWorkingDirectory() {
        // No working directory is known, so null is returned.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#getBrowserAsComponent()
     */
    public Component getBrowserAsComponent() {
        // No browser component exists here, so null is returned.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#saveProject()
     */
    public void saveProject() throws IOException {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#getProjectName()
     */
    public String getProjectName() {
        // Returns null rather than a name, even when the active editor has a project.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.project.ProjectServiceProvider#resetCache()
     */
    public void resetCache() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsanor.provider.Provider#getProviderName()
     */
    public String getProviderName() {
        // Name under which this provider is identified.
        return "project_service";
    }

}
