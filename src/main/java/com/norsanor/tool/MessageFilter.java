package com.norsanor.tool;

import com.norsanor.message.ToolMessage;

/**
 * Interface for all message filters. Using this interface it is possible to
 * restrict the output of a tool based on some criteria, for example the
 * message type.
 */
public interface MessageFilter {
    
    /**
     * Filter operation. Checks if the given message should be transported.
     * @param message The message to check.
     * @return <b>true</b> if the message should be transported, <b>false</b> if it
     * shouldn't be transported.
     */
    public boolean accept(ToolMessage message);
}
