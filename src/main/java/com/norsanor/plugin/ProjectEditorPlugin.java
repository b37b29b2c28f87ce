package com.norsanor.plugin;

import com.norsanor.plugin.ibo.ProjectEditorContext;

import javax.swing.Action;

/**
 * A {@link Plugin} used to extend the
 * Project Editor application. Plugin's actions
 * will be listed in the Project Editor's menu bar. 
 */
public interface ProjectEditorPlugin extends Plugin {
	/**
	 * Returns on optional action to be listed in the
	 * menu bar under the menu item representing the 
	 * plugin, or <code>null</code> if not used.
	 * 
	 * @return
	 * 		plugin's representative action
	 */
	public Action getDefaultAction();
	/**
	 * Returns the actions the plugin would like to be listed
	 * under the menu item representing the plugin, or
	 * <code>null</code> if not used.
	 *  
	 * @return
	 * 		plugin's actions
	 */
	public Action[] getActions();
	/**
	 * Sets the context to be used by the plugin. This method
	 * is called by the Project Editor application in order
	 * to initialize the plugin.
	 *  
	 * @param context
	 * 		the context to be used by the plugin
	 */
	public void setProjectEditorContext(ProjectEditorContext context);
}
