package com.norsanor.ibo.state;

import java.util.Map;

import javax.jdo.PersistenceManager;

/**
 * Manager object that is associated with a PersistenceCapable object.
 * Ensures transactional behaviour for its associated object and
 * prvides field management.  
 */
public interface InstanceManager {
	
    /**
     * Interface fields are implicitly public, static and final, so this is one object shared by
     * all implementations. A plain Object equals only itself, so it can be recognised only by
     * reference (==).
     */
    Object LD = new Object();
    
	/**
	 * Returns the InstanceManager's associated object.
	 * @return The object associated with this manager.
	 */
	public Object getManagedInstance();
	
	/**
	 * Returns the current object id associated with this
	 * InstanceManager. If neither an id nor an associated
	 * object is set null is returned.
	 * @return Current object id associated with this manager.
	 */
	public Object getObjectId();
	
	/**
	 * Returns the current set object id. The id of the manager's
	 * associated object is left unchanged. 
	 * @param objectId The object id to set.
	 * @return The current value of the Object id associated to 
	 * this manager.
	 */
	public Object setObjectId(Object objectId);
	
	/**
	 * Sets a field to the associated object.
	 * If only the state/dirty flags are changed but not the value
	 * itself than setDirty(int) can be called instead of this method.
	 * @param field Field to set.
	 * @param value New value of the field.
	 * @param makeDirty If true the marks the field as dirty.
	 */
	public void setField(int field, final Object value, final boolean makeDirty);

	/**
	 * Returns the value of a field that matches th given field number.
	 * If the field value is null - the Persistence Manager is asked to load 
	 * the field if it has fetch fetch option. However null is returned if the
	 * datastore can't provide a field value.
	 * @param field Number of the field to retrieve the value for.
	 * @param loadIfPossible If set this field is going to be loaded if possible.
	 * @return Value of the field that matches the given field number.
	 */
	public Object getField(int field, boolean loadIfPossible);
	
	/**
	 * Returns the original object value of the field with the specified field number.
	 * If the loadIfPossible is set and the field value is null then an attempt is made
	 * to load it. Null is returned if the datastore can't provide a value.
	 * @param field Number of the field to retrieve the value for.
	 * @param loadIfPossible If set this field is going to be loaded if possible.
	 * @return Original value of the field that matches the given field number.
	 */	
	public Object getOriginalField(int field, boolean loadIfPossible);
	
	/**
	 * Tests if the field with the given field number is loaded.
	 * @param field Number of the field to retrieve the value for.
	 * @return True if and only if the field is loaded otherwise the mehtod returns false.
	 */
	public boolean isLoaded(int field);

	/**
	 * Sets the loaded state of the field with the given field number. 
	 * Note that this will NOT trigger loading of the field. See InstanceManager.isLoaded(int).
	 * @param field Number of the field to retrieve the value for.
	 * @param state The state to set for the given field.
	 */
	public void setLoaded(int field, boolean state);

	
	/**
	 * Removes the current field value and tells the underlying
	 * field manger that its value has become unloaded.
	 * This means that the previous values are set to null. Additionaly
	 * the current value is going to be set null as well, so the field
	 * is reloaded the next time it is requested.
	 * @param field Number of the field to retrieve the value for.
	 * @return The unloaded value for the associated field.
	 */
	public Object unloadField(int field);
	
	/**
	 * Test if the field that is associated with the giveni field number
	 * has changed comparing to its initial value.
	 * @param field Number of the field to retrieve the value for.
	 * @return True is and only if the initial value is replaced by a new
	 * value for the field that matches the given field otherwise esle is retuened.
	 */
	public boolean isDirty(int field);

	/**
	 * Marks the value of the field that matches the given field number
	 * as dirty. That means it has been changed. This enforces the 
	 * Persistence manager to update this value on the next user commit. 
	 * This method is useful for marking sub values (e.g. inside an array or
	 * collection) as dirty without replacing the field itself.
	 * @param field Number of the field to retrieve the value for.
	 */
	public void setDirty(int field);
	
	/**
	 * Rolls back all changes that have been made to the fields of the
	 * associated object. If the parameter keepUnsaved is FALSE all
	 * fields become unloaded when they are set back to the state they had
	 * before any modifications were made during the current transaction.
	 * @param keepUnsaved If set to TRUE the current state of the fields
	 * is kept intact - else it becomes unloaded.
	 */
	public void rollbackFields(final boolean keepUnsaved);

	/**
	 * Commits all fields of the associated object. If the keepData 
	 * parameter is true field values are kept. Otherwise the fields 
	 * are set to unloaded when they have been successfully committed.
	 * @param keepData If set to TRUE the current state 
	 * of the fields are kept intact - else they become unloaded.
	 */
	public void commitFields(final boolean keepData);
	
	/**
	 * Retrieves the value of Field in the associated object.
	 * If the field value is not loaded, dirty or nobroadcast
	 * the returned field type is of pc reference.
	 * @param field Field to read the vlaue for.
	 * @return Value of the diven field of the associated object.
	 */
	public Object getFieldInternal(int field);
	
	/**
	 * Retunes an iteratable object of all field values that
	 * have changed comparing to their initial values.
	 * @return Iteratable object that contains all modified fields.
	 */
	public Map getFieldsInternal();
	
	/**
	 * Changes all field values to unloaded without locking.
	 * The PersistenceManager has to be locked before invoking
	 * this method.
	 */
	public void clearFields();
	
	/**
	 * Sets the new current State implementation for this InstanceManger
	 * @param state The new State implementation to set.
	 */
	public void setState(final State state);
	
	/**
	 * Returns the current state of this InstanceManager.
	 * @return Current state implementation Object.
	 */
	public State getState();

	/**
	 * Performs the state transition for the given event.
	 * @param event Event that triggers the transition.
	 */
	public void stateTransition(final byte event);
	
	/**
	 * Sets the default fetch group on the associated object. 
	 * @param flag Flag to set as default fetch groun.
	 * In general this is going to be BitFlag.Field_....
	 */
	public void setDefaultFetchGroupFlag(byte flag);
	
	/**
	 * Returns the current default fetch group flag that is used by
	 * the associated object instance.
	 * In general this is BitFlag.Field_....
	 * @return The current default fetch group flag.
	 */
	public byte getDefaultFetchGroupFlag();
	
	/**
	 * Sets the PersistenceManager to be used with
	 * this InstanceManager.
	 * @param pm The PersistenceMansger to use.
	 */
	public void setPersistenceManager(final PersistenceManager pm);
	
	/**
	 * Returns the current PersistenceManager that is
	 * associated with this InstanceManager.
	 * @return The PersistenceManager associated to this
	 * InstanceManager.
	 */
	public PersistenceManager getPersistenceManager();
	
	/**
	 * Performs clean up operations.
	 */
	public void close();
}
