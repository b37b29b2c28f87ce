package com.norsanor.ibo.state;

import javax.jdo.PersistenceManager;

/**
 * Creatior of instances of InstanceManager and of ObjectId.
 * Only two methods are necessary for constructing these objects: 
 * one for instantiating an InstanceManager for a specific objectId, 
 * and another to acquire an InstanceManager given the managed instance.	 
 */
public interface InstanceManagerFactory {

    /**
     * Retrieves the associated id object for the given object.
     * @param obj Assiciated object to get the id for.
     * @return Associated id object of the given object.
     */
    public Object getObjectId(Object obj);
    
    /**
     * Queries a new InstanceManager object for the lifecycle
     * of the given PersistenceCable's implementation. 
     */
    public InstanceManager newManagedInstance(
            PersistenceManager pm, 
            Class pcClass);

    /**
     * Creates a new InstanceManager.
     */
	public InstanceManager newInstanceManager(
			PersistenceManager pm, 
			Object oid);
}
