package com.norsanor.tool;

/**
 * Static pass-throughs only. The given ExtendedToolConfiguration decides the concrete type, and a
 * null one throws NullPointerException.
 */
public class ToolConfigurationFactory {

    /**
     * Create a new {@link ToolConfiguration} object out of the given command line argument set.
     */
    public static ToolConfiguration getToolConfigFromCommandLine(ExtendedToolConfiguration etc, String commandLine[], ToolContext toolContext) {
        return etc.fromCommandLine(commandLine, toolContext);
    }
    
    /**
     * Create a new {@link ToolConfiguration} object, concrete implementation.
     */
    public static ToolConfiguration getToolConfig(ExtendedToolConfiguration etc) {
        return etc.newToolConfigurationObject();
    }
}
