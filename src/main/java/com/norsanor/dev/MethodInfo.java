package com.norsanor.dev;

/**
 * A class holding basic method meta-data.
 */
public interface MethodInfo {
    /** 
     * Returns the method name. 
     */
    public String getName();

    /** 
     * Returns the modifiers Java Modifer flags (or some extra). 
     */    
    public int getModifiers();

    /**
     * Returns this method declaring class info.
     */
    public ClassInfo getDeclaringClass() throws ClassNotFoundException;

    /**
     * Returns this method return type.
     */
    public ClassInfo getReturnType() throws ClassNotFoundException;
    
    /**
     * If a method has parameters the method returns
     * their ClassInfo array. Otherwise the method will return
     * an empty array.
     */
    public ClassInfo[] getParameterTypes() throws ClassNotFoundException;

    /**
     * If a method throws exceptions the method returns
     * their ClassInfo array. Otherwise the method will return
     * an empty array.
     */
    public ClassInfo[] getExceptionTypes() throws ClassNotFoundException;
}
