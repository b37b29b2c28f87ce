package com.norsanor.dev;

import java.util.Comparator;

/**
 * A field access descriptor. The interface is read-only.
 */
public interface FieldAccessDescriptor {
    /**
     * Uses property get and set methods to read and set the field data.
     */
    public static final int ACCESS_PROPERTY = 0;
    
    /**
     * Uses content of java.lang.reflect.Field to read and set the field data.
     */
    public static final int ACCESS_PUBLIC_FIELD = 1;
    
    /**
     * Uses the getter and setter methods to get and set field data.
     */
    public static final int ACCESS_USER_DEFINED = 2;
    
    /**
     * Returns field name (not the capitalized name, the pure field name).
     */
    public String getFieldName();
    
    /**
     * Returns the field data type.
     */
    public Class getType();
    
    /**
     * Returns the field access method. One of ACCESS_XXX constants.
     */
    public int getAccessMethod();
    
    /**
     * For ACCESS_USER_DEFINED access returns the getter method name.
     */
    public String getGetterName();
    
    /**
     * For ACCESS_USER_DEFINED access returns the setter method name.
     */
    public String getSetterName();
    
    /**
     * Returns custom comparator (or null).
     * If a custom comparator is specified it should be preffered over the 
     * default comparison algorithm.
     */
    public Comparator getComparator();
}
