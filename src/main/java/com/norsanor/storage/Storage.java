package com.norsanor.storage;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Persistent storage interface.
 */
public interface Storage
{
    /**
     * Create a new root node.
     *
     * @param name Name of the root node.
     * @return The new root node.
     * @throws StorageException on error.
     */
    public Node createRoot(String name)
        throws StorageException;

    /**
     * Load a persistent node from a storage.
     *
     * @param source Storage to load from.
     * @return Node found or <code>null</code> if none was found.
     * @throws StorageException on error.
     */
    public Node load(InputStream source)
        throws StorageException;

    /**
     * Load a persistent node from a storage.
     *
     * @param source Storage to load from.
     * @return Node found or <code>null</code> if none was found.
     * @throws StorageException on error.
     */
    public Node load(File source)
        throws StorageException;

    /**
     * Write a persistent node to storage.
     *
     * @param target Storage to save to.
     * @param node Node to write to output file.
     * @throws StorageException on error.
     */
    public void store(OutputStream target, Node node)
        throws StorageException;

    /**
     * Write a persistent node to storage.
     *
     * @param target Storage to save to.
     * @param node Node to write to output file.
     * @throws StorageException on error.
     */
    public void store(File target, Node node)
        throws StorageException;
}
