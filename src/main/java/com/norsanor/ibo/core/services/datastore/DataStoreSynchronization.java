package com.norsanor.ibo.core.services.datastore;

public interface DataStoreSynchronization {
    /**
     * Call before completing either from commit or rollback.
     */
    public void beforeCompletion(boolean confirm) throws DataStoreSynchronizationException;

    /**
     * Call after completion.
     */
    public void afterCompletion(boolean confirmed);
}
