package com.norsanor.ibo.state;

import com.norsanor.ibo.core.services.Service;

import java.util.Collection;

/** The ibo state service. */
public interface StateService extends Service {
    /**
     * Binds the factory for a class. The three-argument form also takes forceNonOpt, whose meaning
     * this interface leaves to the implementation.
     */
    void bindInstanceManagerFactory(Class theClass, InstanceManagerFactory imf);
    void bindInstanceManagerFactory(Class theClass,
                                    InstanceManagerFactory imf,
                                    boolean forceNonOpt);
    
    InstanceManagerFactory unbindInstanceManagerFacory(Class theClass);
    
    InstanceManagerFactory getInstanceManagerFacory(Class theClass);

    
    /**
     * Per-instance counterparts of the class bindings above, keyed by the object itself.
     */
    void bindInstanceManager(Object object, InstanceManager im);
    InstanceManager unbindInstanceManager(Object object);
    InstanceManager getInstanceManager(Object object);

    /** Makes the given instance persistent.
     * @param pc The IBO instance to make persistent.
     * @param forceRetrieve If the persistent instance has to be reloaded.
     */
    void makePersistent(Object pc, boolean forceRetrieve);
    /** Makes all instances of a Collection persistent.
     * @param collection The collection of instances to become persistent.
     * @param forceRetrieve If the persistent instances have to be reloaded.
     * @return the collection of persistent instances.
     */
    Collection makePersistentAll(Collection collection, boolean forceRetrieve);
    /**
     * Unlike makePersistent, these operations take no forceRetrieve flag. Only makePersistentAll
     * returns a collection.
     */
    void makeNontransactional(Object pc);
    void makeNontransactionalAll(Collection collection);
    void makeTransactional(Object pc);
    void makeTransactionalAll(Collection collection);
    void makeTransient(Object pc);
    void makeTransientAll(Collection collection);
    void invalidate(Object pc);
    void deletePersistent(Object pc);
    void deletePersistentAll(Collection collection);
}
