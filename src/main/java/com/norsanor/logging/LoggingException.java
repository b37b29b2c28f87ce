package com.norsanor.logging;

import com.norsanor.util.GenericException;

/**
 * Reading or applying a logging configuration has failed.
 */
public class LoggingException extends GenericException
{
    /**
     * Initialize this instance.
     *
     * @param message
     */
    public LoggingException(String message /* nls */)
    {
        super(message);
    }

    /**
     * Initialize this instance.
     *
     * @param message
     * @param nested
     */
    public LoggingException(
            String message /* nls */,
            Throwable nested)
    {
        super(message, nested);
    }
}
