package com.norsanor.dev;

/**
 * A class holding basic field meta-data.
 */
public interface FieldInfo {
    /** 
     * Returns the field name. 
     */
    public String getName();

    /** 
     * Returns the modifiers Java Modifer flags (or some extra). 
     */    
    public int getModifiers();
    
    /**
     * Returns this field declaring class info.
     */
    public ClassInfo getDeclaringClass() throws ClassNotFoundException;

    /**
     * Returns this field type.
     */
    public ClassInfo getType() throws ClassNotFoundException;
    
    /**
     * Returns a human readable presentation of this field.
     */
    public String getDisplayString();
}
