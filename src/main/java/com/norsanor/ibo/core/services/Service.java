/*
 * Lifecycle every service shares: init with the NamingService, then release resources or close.
 */
package com.norsanor.ibo.core.services;

public interface Service {
    void init( NamingService ns );
    void close();
    void releaseAllResources();
}
