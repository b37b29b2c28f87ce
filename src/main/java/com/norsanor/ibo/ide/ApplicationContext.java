package com.norsanor.ibo.ide;

import com.norsanor.ibo.ide.plugin.ApplicationPlugin;
import com.norsanor.plugin.ToolPluginListener;
import com.norsanor.ui.swing.dialog.DialogPane;

/**
 * An <code>ApplicationContext</code> object holds a context of application. 
 */
public interface ApplicationContext {
	
	/**
	 * Shows given {@link DialogPane}.
	 * 
	 * @param pane	- the pane that should be shown
	 */
	boolean showPane(DialogPane pane);
	
	/**
	 * Executes a tool plugin under the context.
	 * 
	 * @param plugin - the plugin that should be executed.
	 * @param pluginListener - the callback plugin listener 
	 */
	boolean executeToolPlugin(final ApplicationPlugin plugin, final ToolPluginListener pluginListener);		
}
