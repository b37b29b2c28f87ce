package com.norsanor.dev;

/**
 * A class holding basic class meta-data.
 */
public interface ClassInfo {
    /** 
     * Returns the JVM signature. 
     */
    public String getSignature();

    /** 
     * Returns the full Java name (i.e. java.lang.String). 
     */
    public String getName();

    /** 
     * Returns the modifiers Java Modifer flags (or some extra). 
     */    
    public int getModifiers();

    /**
     * Returns true if the class or interface represented by this
     * ClassInfo object is a Java interface.
     */
    public boolean isInterface();

    /**
     * Returns true if this ClassInfo is associated with
     * a primitive type (boolean, byte, etc...)
     */
    public boolean isPrimitive();

    /**
     * Returns true if this ClassInfo represents an array type.
     */
    public boolean isArray();

    /**
     * If this classInfo is associated with an array type the method
     * will returns the array dimension.
     * If this type is an array then getArrayDimension equals to number
     * of '[' symbols in the type signature.
     * If this is not an array then getArrayDimension is equal to 0
     */
    public int getArrayDimension();

    /**
     * If the ClassInfo object represents a class, the
     * method will return the super-class ClassInfo entry.
     * If this object represents the java.lang.Object or
     * an interface the method returns null.
     */
    public ClassInfo getSuperclass() throws ClassNotFoundException;
    
    /**
     * Returns the list of made of this class and all of the super-classes.
     * The first element of the list is this ClassInfo. The list ends with
     * java.lang.Object.
     */
    public ClassInfo[] getSuperClasses() throws ClassNotFoundException;
    
    /**
     * If this is an interface the method will return an empty
     * array.
     *
     * Returns the list of implemented interfaces. If this is
     * a class, the method will return all interfaces implemented
     * by this class and its superclasses even if the same super-class
     * is not explicitely declared as implemented.
     */
    public ClassInfo[] getInterfaces() throws ClassNotFoundException;
    
    /**
     * Returns all classes and interfaces implemented by this class
     * or interface and its super-classes.
     */
    public ClassInfo[] getClasses() throws ClassNotFoundException;
    
    /**
     * Returns the classes and interfaces declared in this class
     * or interface.
     */
    public ClassInfo[] getDeclaredClasses() throws ClassNotFoundException;

    /**
     * Returns the public constructors.
     */
    public ConstructorInfo[] getConstructors() throws ClassNotFoundException;
    
    /**
     * Returns all declared constructors.
     */
    public ConstructorInfo[] getDeclaredConstructors();

    /**
     * Returns the public fields.
     */
    public FieldInfo[] getFields() throws ClassNotFoundException;
    
    /**
     * Returns all declared fields.
     */
    public FieldInfo[] getDeclaredFields();
    
    /**
     * Returns the field with specified name or null.
     */
    public FieldInfo getDeclaredField(String fieldName);

    /**
     * Returns public methods of this class or interface and its super-classes.
     * It does not return methods declared in java.lang.Object.
     */
    public MethodInfo[] getMethods() throws ClassNotFoundException;
    
    /**
     * Returns methods declared in this class or interface.
     */
    public MethodInfo[] getDeclaredMethods();
    
    /**
     * Returns true if this interface directly or indirectly implements an interface.
     */
    public boolean implementsInterface(String fullIntfName) throws ClassNotFoundException;
    
    /**
     * Returns true if this classes directly or indirectly extends a superclass.
     */
    public boolean extendsClass(String fullSuperclassName) throws ClassNotFoundException;
    
    /**
     * Provides a human readable presentation of this class and
     * what it may implement or extend.
     */
    public String getDisplayString();
}
