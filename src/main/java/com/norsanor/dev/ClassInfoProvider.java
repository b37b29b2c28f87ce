package com.norsanor.dev;

/**
 * An interface for a class metadata lookup provider.
 */
public interface ClassInfoProvider {
    /**
     * Locates metadata for a class given its signature. The result class info object is returned.
     * The method does not load the class. It searches for the class pointed out by its type signature.
     */
    public ClassInfo getClassInfo(String signature) throws ClassNotFoundException;
    
    /**
     * Loads a class. The method may and probably will use the same mechanism for
     * class location as it is used in getClassInfo.
     */
    public Class loadClass(String name) throws ClassNotFoundException;
}
