/*
 * Plugin tool context that passes messages to the IBO.TOOL logger. A message that passes
 * shouldProcessMessage is logged only while D.debugIBO_TOOL is on, with the plugin's display name
 * put in the log4j MDC under "topic". Otherwise this method does nothing with it.
 */
package com.norsanor.tool.impl.ibo;

import com.norsanor.message.ToolMessage;
import com.norsanor.plugin.Plugin;
import com.norsanor.plugin.PluginToolContext;

import org.apache.log4j.MDC;

public class PluginToolContextImpl extends PluginToolContext {
    public PluginToolContextImpl(ClassLoader classLoader, Plugin plugin) {
        super(classLoader, plugin);
    }

    public void sendMessage(ToolMessage message) {
        if (shouldProcessMessage(message)) {
            if (D.debugIBO_TOOL) {
                MDC.put("topic", getPlugin().getDisplayName());
                // Warnings go to warn and debug messages to debug, while error, implicit, info and
                // any unknown type are all logged at info level.
                switch (message.getType()) {
                    case ToolMessage.IMPLICIT_MESSAGE:
                        D.info(D.IBO_TOOL, message);
                        break;
                    case ToolMessage.ERROR_MESSAGE:
                        D.info(D.IBO_TOOL, message);
                        break;
                    case ToolMessage.WARNING_MESSAGE:
                        D.warn(D.IBO_TOOL, message);
                        break;
                    case ToolMessage.INFO_MESSAGE:
                        D.info(D.IBO_TOOL, message);
                        break;
                    case ToolMessage.DEBUG_MESSAGE:
                        D.debug(D.IBO_TOOL, message);
                        break;
                    default:
                        D.info(D.IBO_TOOL, message);
                        break;
                }
            }
        }
    }

}
