package com.norsanor.dev;

import com.norsanor.util.GenericRuntimeException;

/**
 * An exception that occurs when issues with field access occurs.
 */
public class FieldAccessException extends GenericRuntimeException {
    /**
     * Carries only a message; use the other constructor to keep the underlying cause.
     */
    public FieldAccessException(String msg) {
        super(msg);
    }

    public FieldAccessException(String msg, Throwable nested) {
        super(msg, nested);
    }
}
