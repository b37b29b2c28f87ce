package com.norsanor.storage;

import com.norsanor.util.GenericException;

/**
 * A storage operation has failed.
 */
public class StorageException extends GenericException
{
    /**
     * Initialize this instance.
     *
     * @param message
     */
    public StorageException(String message /* nls */)
    {
        // Message only, with no cause attached.
        super(message);
    }

    /**
     * Initialize this instance.
     *
     * @param message
     * @param nested
     */
    public StorageException(
            String message /* nls */,
            Throwable nested)
    {
        // Keeps the nested cause so callers can see the underlying failure.
        super(message, nested);
    }
}
