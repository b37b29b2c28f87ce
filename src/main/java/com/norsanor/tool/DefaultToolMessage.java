package com.norsanor.tool;

import com.norsanor.message.ToolMessage;

/**
 * An implementation of a tool message, carrying a message type and content.
 */
public class DefaultToolMessage implements ToolMessage {
    
    /**
     * The type of the message.
     */
    private int m_type;
    
    /**
     * The content of the message.
     */
    private Object m_content;
    
    /**
     * Indicates that this log entry contains a stacktrace dump.
     */
    private boolean m_stackTrace;

    /**
     * Constructor. New instance.
     *
     * @param type the type of the message.
     * @param content the content of the message.
     */
    public DefaultToolMessage(int type, Object content) {
        // Messages built without the flag are not stack traces.
        this(type, content, false);
    }
    
    /**
     * Constructor. New instance.
     *
     * @param type the type of the message.
     * @param content the content of the message.
     * @param stackTraceMsg true if the content is a stacktrace dump.
     */
    public DefaultToolMessage(int type, Object content, boolean stackTraceMsg) {
        m_type = type;
        m_content = content;
        m_stackTrace = stackTraceMsg;
    }

    /**
     * Constructor. New instance.
     *
     * @param type the type of the message.
     * @param content the content of the message.
     */
    public DefaultToolMessage(int type, String content) {
        // The String content is stored as the same Object, and getContent returns it unchanged.
        this(type, (Object) content, false);
    }
    
    /**
     * Constructor. New instance.
     *
     * @param type the type of the message.
     * @param content the content of the message.
     * @param stackTraceMessage true if the content is a stacktrace dump.
     */
    public DefaultToolMessage(int type, String content, boolean stackTraceMessage) {
        // The cast is needed: without it, the call would select this same constructor, which Java
        // rejects as recursive.
        this(type, (Object) content, stackTraceMessage);
    }
    
    public int getType() {
        return m_type;
    }

    public Object getContent() {
        return m_content;
    }

    public String toString() {
        // Concatenation turns a null content into "null" instead of throwing.
        return m_content + "";
    }

    
    public boolean isStackTrace() {
        return m_stackTrace;
    }

    /**
     * The flag can change after construction.
     */
    public void setStackTrace(boolean stackTrace) {
        this.m_stackTrace = stackTrace;
    }
}
