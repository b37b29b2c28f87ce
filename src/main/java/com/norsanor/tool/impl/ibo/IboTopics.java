package com.norsanor.tool.impl.ibo;

/**
 * This interface contains all global topic names that the various ibo tools
 * provide and use.
 */
public interface IboTopics {

    /**
     * Published by AbstractTool whenever a configuration pane reports a change. The message
     * carries no payload.
     */
    public static final String IBOTOOL_CONFIGURATION_HAS_CHANGED = "ibo/tool/configuration/hasChanged";
}
