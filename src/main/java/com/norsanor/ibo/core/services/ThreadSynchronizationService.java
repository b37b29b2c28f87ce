/*
 * Service exposing a lock and unlock pair for thread synchronization.
 */
package com.norsanor.ibo.core.services;

public interface ThreadSynchronizationService extends Service {
    public void lock();
    public void unlock();
    
}
