/*
 * Receives tool messages, one ToolMessage per call.
 */
package com.norsanor.ibo.ide.plugin;

import com.norsanor.message.ToolMessage;

public interface PluginMessageWriter {
    public void writeMessage(ToolMessage msg);
}
