package com.norsanor.plugin;

import com.norsanor.tool.Tool;
import com.norsanor.tool.UISupportingTool;

/**
 * Represents an IBO.IDE plugin. The {@link Plugin} provides a {@link Tool}
 * that will be executed when the user activate the plugin through the UI.
 *
 * @see Tool
 */
public interface Plugin extends UISupportingTool {
	/**
	 * Returns the {@link Tool} to be executed when user select the plugin
	 * to activate it.
	 *
	 * @return
	 * 		The {@link Tool} to be executed
	 */
	public Tool getTool();
	
}
