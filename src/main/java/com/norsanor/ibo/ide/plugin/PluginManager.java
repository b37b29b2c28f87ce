/*
 * Builds plugin instances by reflection from two fixed lists of class names: one list for
 * application plugins and one for project plugins. Each load method walks its list in order and
 * calls the matching create method, which loads the class and calls its no-argument constructor. A
 * class that fails to load, construct or cast is printed to standard error and dropped. The
 * returned array can therefore be shorter than the list. Each call builds new instances.
 */
package com.norsanor.ibo.ide.plugin;

import com.norsanor.plugin.ProjectEditorPlugin;

import java.util.ArrayList;
import java.util.List;

public final class PluginManager {
    /**
     * The result keeps list order with failed entries left out; if every entry fails, it is an
     * empty array rather than null.
     */
    public static ProjectEditorPlugin[] loadApplicationPlugins() {
        List plugins = new ArrayList();
        for(int i = 0; i < applicationPluginNames.length; i++) {
            ProjectEditorPlugin plugin = createApplicationPlugin(applicationPluginNames[i]);
            if(plugin != null) {
                plugins.add(plugin);
            }
        }
        return (ProjectEditorPlugin[])plugins.toArray(new ProjectEditorPlugin[plugins.size()]);
    }
    
    public static ProjectEditorPlugin[] loadProjectPlugins() {
        List plugins = new ArrayList();
        for(int i = 0; i < projectPluginNames.length; i++) {
            ProjectEditorPlugin plugin = createProjectPlugin(projectPluginNames[i]);
            if(plugin != null) {
                plugins.add(plugin);
            }
        }
        return (ProjectEditorPlugin[])plugins.toArray(new ProjectEditorPlugin[plugins.size()]);
    }
    
    /**
     * Any exception is caught, including a missing class, a missing no-argument constructor or a
     * failed cast, so the caller only sees null.
     */
    private static ProjectEditorPlugin createApplicationPlugin(String className) {
        try {
            Class pluginClass = Class.forName(className);
            return (ProjectEditorPlugin)pluginClass.newInstance();
        } catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    private static ProjectEditorPlugin createProjectPlugin(String className) {
        try {
            Class pluginClass = Class.forName(className);
            return (ProjectEditorPlugin)pluginClass.newInstance();
        } catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Order here is the order of the returned array.
     */
    private static String[] applicationPluginNames = {
	"com.norsanor.ibo.refint.Main",
	"com.norsanor.ibo.classgen.Main"
    };
    private static String[] projectPluginNames = {
	"com.norsanor.ibo.enhancer.Main",
	"com.norsanor.ibo.verifier.Main",
	"com.norsanor.ibo.schemagen.Main"
    };
}
