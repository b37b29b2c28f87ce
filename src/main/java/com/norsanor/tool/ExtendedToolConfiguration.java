package com.norsanor.tool;

import java.util.Properties;

/**
 * Adds to the tool configuration functionality for creating tool configuration
 * objects.
 * This is the factory for {@link ToolConfiguration} objects.
 */
public interface ExtendedToolConfiguration extends ToolConfiguration {
    
    /**
     * Create a new {@link ToolConfiguration} object out of the given command line argument set.
     */
    public ToolConfiguration fromCommandLine(String[] commandLineParameters, ToolContext toolContext);
    
    /**
     * Create a new {@link ToolConfiguration} object, concrete implementation.
     */
    public ToolConfiguration newToolConfigurationObject();
    
    /**
     * Initializes a tool configuration from the given properties.
     * @param properties The properties to read the tool configuration from.
     * @return The ToolConfiguration object instance.
     */
    public ToolConfiguration initFromProperties(Properties properties);
    
        
}
