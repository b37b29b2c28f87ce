package com.norsanor.dev;

/**
 * A class holding basic constructor meta-data.
 */
public interface ConstructorInfo {
    /** 
     * Returns the full Java name (i.e. java.lang.String). 
     */
    public String getName();

    /** 
     * Returns the modifiers Java Modifer flags (or some extra). 
     */    
    public int getModifiers();
    
    /**
     * Returns this constructor declaring class info.
     */
    public ClassInfo getDeclaringClass() throws ClassNotFoundException;

    /**
     * If a constructor has parameters the method returns
     * their ClassInfo array. Otherwise the method will return
     * an empty array.
     */
    public ClassInfo[] getParameterTypes() throws ClassNotFoundException;

    /**
     * If a constructor throws exceptions the method returns
     * their ClassInfo array. Otherwise the method will return
     * an empty array.
     */
    public ClassInfo[] getExceptionTypes() throws ClassNotFoundException;
    
    /**
     * Returns a human readable presentation of this constructor, in the manner of
     * ClassInfo.getDisplayString.
     */
    public String getDisplayString();
}
