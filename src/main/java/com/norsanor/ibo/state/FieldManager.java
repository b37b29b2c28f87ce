package com.norsanor.ibo.state;

/**
 * Manges field values of Persistence capable classes
 * and provides access to the previously set ones.
 * 
 */
public interface FieldManager {
    
	/**
     * Returns the initial value of this FieldManager object. If the
     * value is loaded field value for the associated instance it is returned.
     * If the value is retrieved for first time and its current value is null 
     * than the for extismain instances Default refferenced- or Id- value is 
     * returned. 
     * @return Initial value of the associated field.
     */
    public Object getInitialValue();
    
    /**
     * Sets the current value for the associated field. If this value 
     * is equal to the current value, it is not changed and its dirty flag is
     * set to false.
     * @param value Value to set.
     */
    public void setCurrentValue(Object value);
    
    /**
     * Returns the current value of this FieldManager object. If no 
     * value has been set - null is returned.
     * @return Current value of the associated field.
     */
    public Object getCurrentValue();
    
    /**
     * Makes this FieldManager object dirty.
     * @param dirty New dirty flag.
     */
    public void setDirty(boolean dirty);
    
    /**
     * Returns the dirty flag of this FieldManager object.
     * @return True if this object is dirty - otherwise false.
     */
    public boolean isDirty();
}
