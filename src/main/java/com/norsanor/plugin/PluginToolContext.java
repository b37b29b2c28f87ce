/*
 * Holds the plugin and class loader a tool context is built for, and sets the inherited message
 * filter from the plugin's configuration. The constructor uses the configured message level, or
 * the info level when getConfiguration throws UnsupportedOperationException; when the
 * configuration is null, no filter is set here.
 */
package com.norsanor.plugin;

import com.norsanor.message.ToolMessage;
import com.norsanor.tool.MessageTypeFilter;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.context.AbstractToolContext;

/**
 * Base class for IBO.IDE plugin's API implemantion
 */
public abstract class PluginToolContext extends AbstractToolContext {
	private Plugin plugin;
	private ClassLoader classLoader;
	
	public PluginToolContext(ClassLoader classLoader, Plugin plugin) {
		this.classLoader = classLoader;
		this.plugin = plugin;
		
		try {			
			if (plugin.getConfiguration() != null) {
				setMessageFilter(new MessageTypeFilter(plugin.getConfiguration().getMessageLevel()));
			}
		}
		catch (UnsupportedOperationException ex) {
			// plugin has no configuration: fall back to a fixed message level
			setMessageFilter(new MessageTypeFilter(ToolMessage.INFO_MESSAGE));
		}
	}
	
	public Plugin getPlugin() {
		return plugin;
	}
	
	public ClassLoader getClassLoader() {
		return classLoader;
	}
	
	/**
	 * Asks the plugin on every call, so this may throw the UnsupportedOperationException that the
	 * constructor caught, or return null.
	 */
	public ToolConfiguration getConfiguration() {
		return plugin.getConfiguration();
	}

}
