package com.norsanor.tool;

import com.norsanor.message.ToolMessage;

/**
 * Declares a tool context, which is mainly a class loader and a message
 * interface. This interface delivers the means to establish the communication
 * between the tool and any controlling entity. By passing a class loader
 * through this context, it is possible to load necessary resources within
 * the correct class loader context.
 */
public interface ToolContext {
    
    /**
     * Returns the class loader to be used by the tools.
     *
     * @return A configured class loader to load necessary resources within the correct class loader.
     */
    public ClassLoader getClassLoader();
    
    /**
     * Set a new message filter for the tool context.
     */
    public void setMessageFilter(MessageFilter messageFilter);
    
    /**
     * Returns the currently set message filter.
     */
    public MessageFilter getMessageFilter();
    
    /**
     * Sends the given message onto the tool's context.
     */
    public void sendMessage(ToolMessage toolMessage);
}
