package com.norsanor.tool;

import com.norsanor.message.ToolMessage;

/**
 * Implementation of a {@link MessageFilter} which uses the message type
 * to filter content. Only messages with a type smaller or equal to the
 * specified limit will be accepted. 
 */
public class MessageTypeFilter implements MessageFilter {
    
    /**
     * The type limit. 
     */
    private int m_typeLimit;
    
    /**
     * Constructor.
     * @param typeLimit the limit of the message type, must not be negative.
     */
    public MessageTypeFilter (int typeLimit) {
        
        // Zero is allowed and is the default limit.
        if (typeLimit < 0) {
            throw new IllegalArgumentException("The type limit must not be negative.");
        }
        
        this.m_typeLimit = typeLimit;
        
    }

    /**
     * Constructor.
     * Creates a new instance with type limit 0.
     */
    public MessageTypeFilter () {
        this(ToolMessage.ERROR_MESSAGE);
    }
    
    public boolean accept(ToolMessage message) {
        // The limit is inclusive, and a null message is rejected. A negative type always passes.
        return (message != null) && (message.getType() <= m_typeLimit);
    }
    
    /**
     * Returns the message type limit.
     */
    public int getTypeLimit () {
        return m_typeLimit;
    }
    
    public int hashCode () {
        // Equal filters have equal limits, which matches equals.
        return m_typeLimit;
    }
    
    public boolean equals (Object o) {
        MessageTypeFilter other;
        if (o == null) {
            return false;
        } else if (getClass() == o.getClass()) {
            // that's ok
        } else {
            // The exact class comparison keeps a subclass from equalling a base filter, so equals
            // stays symmetric.
            return false;
        }
        other = (MessageTypeFilter) o;
        return m_typeLimit == other.m_typeLimit;
    }
}
