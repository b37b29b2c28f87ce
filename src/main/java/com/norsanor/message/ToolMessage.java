package com.norsanor.message;

/**
 * Describes basic messaging capabilities. The interface contains <b>form factors</b>
 * for all supported message types:
 * <ul>
 * <li>Implicit Message: Error, will make the parsing fail</li>
 * <li>Error: Error, will make the parsing fail</li>
 * <li>Warning: Warning, will <b>not</b> make the parsing fail</li>
 * <li>Hint: Hint, will <b>not</b> make the parsing fail</li>
 * <li>Information: Information, will <b>not</b> make the parsing fail</li>
 * <li>Debug Message: Debug, will <b>not</b> make the parsing fail</li>
 * </ul>
 */
public interface ToolMessage {

    /**
     * The message type for implicit messages: These messages lead to
     * the objects parsing failure.
     */
    public static final int IMPLICIT_MESSAGE = -1;

    /**
     * The message type for error messages: These messages lead to
     * the objects parsing failure.
     */
    public static final int ERROR_MESSAGE = 0;

    /**
     * The message type for warning messages: These messages will <b>not</b>
     * lead to the objects parsing failure.
     */
    public static final int WARNING_MESSAGE = 1000;

    /**
     * The message type for hint messages: These messages will <b>not</b>
     * lead to the objects parsing failure.
     */
    public static final int HINT_MESSAGE = 2000;

    /**
     * The message type for information messages: These messages will <b>not</b>
     * lead to the objects parsing failure.
     */
    public static final int INFO_MESSAGE = 3000;

    /**
     * The message type for debug messages: These messages will <b>not</b>
     * lead to the objects parsing failure.
     */
    public static final int DEBUG_MESSAGE = 4000;

    /**
     * The type of the message.
     */
    public int getType();

    /**
     * Returns the messages content: This might be a message string, an URL or 
     * a message stack.
     */
    public Object getContent();

    /**
     * Returns true if this message contains a java.lang.Exception with a
     * stack trace.
     */
    public boolean isStackTrace();
}
