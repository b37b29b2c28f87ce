/*
 * Declares a Service that binds, unbinds and looks up object id generators, generates an object id
 * for a persistent instance within a transaction, applies a new identity to a managed instance,
 * and supplies object id field managers.
 */
package com.norsanor.ibo.core.services;

import com.norsanor.ibo.core.services.identity.ObjectIdGenerator;
import com.norsanor.ibo.state.InstanceManager;

import javax.jdo.spi.PersistenceCapable;

public interface ObjectIdentityService extends Service {
    public void bindOIDGenerator(ObjectIdGenerator oidg);
    public void unbindOIDGenerator(ObjectIdGenerator oidg);
    public ObjectIdGenerator lookupOIDGenerator(ObjectIdGenerator oidg);
    /**
     * generate an object id for the given instance
     * @param pc
     * @param tx
     */
    public Object generateObjectId(PersistenceCapable pc, TransactionService tx );
    public void applyNewIdentity(InstanceManager instance, TransactionService tx );
    public PersistenceCapable.ObjectIdFieldManager newObjectIdFieldManager();
}
