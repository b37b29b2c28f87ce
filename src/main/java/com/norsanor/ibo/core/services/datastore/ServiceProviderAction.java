/*
 * Pairs a persistent instance with its object id, read once at construction rather than on each
 * getObjectId call.
 */
package com.norsanor.ibo.core.services.datastore;

import javax.jdo.spi.PersistenceCapable;

public class ServiceProviderAction {
    private Object oid;
    private PersistenceCapable pc;

    public ServiceProviderAction( PersistenceCapable p ) {
        oid = p.jdoGetObjectId();
        pc = p;
    }

    public Object getObjectId() { return oid; }
    public PersistenceCapable getObject() { return pc; }
}
