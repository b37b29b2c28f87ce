/*
 * Decides whether a tool message is shown and writes it to a log4j Logger at a level chosen from
 * the message type. The optional MessageFilter is shared state set by callers, and
 * shouldProcessMessage is meant to be checked before writeMessage, as
 * DefaultToolContext.sendMessage does.
 */
package com.norsanor.tool.context;

import com.norsanor.message.ToolMessage;
import com.norsanor.tool.MessageFilter;
import com.norsanor.tool.ToolContext;

import org.apache.log4j.Logger;

public abstract class AbstractToolContext implements ToolContext {
    private MessageFilter messageFilter;
    
    /* (non-Javadoc)
     * @see com.norsanor.tool.ToolContext#getClassLoader()
     */
    public ClassLoader getClassLoader()
    {
        // getClass() gives the runtime subclass, so this returns the loader that loaded the
        // concrete context, which need not be the one that loaded this abstract class.
        return getClass().getClassLoader();
    }
    
    /* (non-Javadoc)
     * @see com.norsanor.tool.ToolContext#setMessageFilter(com.norsanor.tool.MessageFilter)
     */
    public final void setMessageFilter(MessageFilter filter)
    {
        messageFilter = filter;
    }
    
    /* (non-Javadoc)
     * @see com.norsanor.tool.ToolContext#getMessageFilter()
     */
    public final MessageFilter getMessageFilter()
    {
        return messageFilter;
    }
    
    /**
     * Hilfsmethode dient lediglich zur Bestimmung, ob eine Nachricht prinzipiell darstellbar 
     * ist. Ohne Filter ist jede Nachricht darstellbar.
     */
    protected final boolean shouldProcessMessage(ToolMessage msg)
    {
        if (messageFilter == null) return true;
        return messageFilter.accept(msg);
        
    }

    protected void writeMessage(ToolMessage msg, Logger logger) {
        Object content=msg.getContent();
        // When the content is null nothing is logged at all, even for an unknown message type.
        if (content != null) {
        	switch (msg.getType()) {
	        	case ToolMessage.DEBUG_MESSAGE: {
	        		logger.debug(content);
	        		break;
	        	}
	        	case ToolMessage.INFO_MESSAGE: {
	        		logger.info(content);
	        		break;
	        	}
	        	case ToolMessage.ERROR_MESSAGE: {
	        		logger.error(content);
	        		break;
	        	}
	        	case ToolMessage.HINT_MESSAGE: {
	        		logger.info(content);
	        		break;
	        	}
	        	case ToolMessage.IMPLICIT_MESSAGE: {
	        		logger.info(content);
	        		break;
	        	}
	        	case ToolMessage.WARNING_MESSAGE: {
	        		logger.warn(content);
	        		break;
	        	}
	        	// Any type not listed above logs the whole message object at debug level, not just
	        	// its content.
	        	default: {
	        		logger.debug(msg);
	        	}
        	}
        }
    }
}
