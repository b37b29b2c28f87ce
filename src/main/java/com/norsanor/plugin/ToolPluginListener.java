package com.norsanor.plugin;

import java.util.EventListener;

/**
 * Listener interface used to receive plugin events.
 */
public interface ToolPluginListener extends EventListener {
	/**
	 * Called by the managed plugin when the plugin execution start. 
	 * @param event
	 * 		the event object
	 */
	public void pluginStarted(ToolPluginEvent event);
	/**
	 * Called by the managed plugin when the plugin execution finish. 
	 * @param event
	 * 		the event object
	 */
	public void pluginFinsihed(ToolPluginEvent event);
	/**
	 * Called by the managed plugin when the plugin execution is aborted. 
	 * @param event
	 * 		the event object
	 */
	public void pluginAborted(ToolPluginEvent event);
}
