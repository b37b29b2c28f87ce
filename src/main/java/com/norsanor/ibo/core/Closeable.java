package com.norsanor.ibo.core;

/**
 * Interface to be implemented by objects that
 * have to be closed by the client. 
 */
public interface Closeable {

    /**
     * Closes the object. 
     */
    public void close();
}
