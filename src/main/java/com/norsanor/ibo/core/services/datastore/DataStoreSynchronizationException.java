/*
 * Checked exception that DataStoreSynchronization.beforeCompletion may throw.
 */
package com.norsanor.ibo.core.services.datastore;

public class DataStoreSynchronizationException extends Exception {
    private static final long serialVersionUID = -14388650926242197L;
}
