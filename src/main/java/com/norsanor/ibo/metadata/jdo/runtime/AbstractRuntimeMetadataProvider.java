package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOClassPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCPersistenceMetadataFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides default implementation for a class that provides access to metadata for a query.  Implementations
 * should add proper caching for performance reasons.  It can be extended to provide extension-specific
 * metadata.
 * 
 */
public abstract class AbstractRuntimeMetadataProvider implements RuntimeMetadataProvider {
    //=====================================================================
    // constructors
    //=====================================================================
    
    /**
     * Create a new provider using the default classloader (the one that loaded the provider class).
     */
    public AbstractRuntimeMetadataProvider() {
    }
    
    
    
    //=====================================================================
    // public instance methods
    //=====================================================================
    
    /**
     * @see RuntimeMetadataProvider#setClassLoader(ClassLoader)
     */
    public void setClassLoader(ClassLoader classLoader) {
        // Null is allowed; getClassLoader then falls back to the provider's own loader.
        this.classLoader = classLoader;
    }
    
    
    /**
     * @see RuntimeMetadataProvider#getClassLoader()
     */
    public ClassLoader getClassLoader() {
        // The fallback is stored on first read and returned from then on, until setClassLoader is
        // called again.
        if(classLoader == null)
            classLoader = getClass().getClassLoader();
        return classLoader;
    }
    
    
    /**
     * @see RuntimeMetadataProvider#loadClass(String)
     */
    public Class loadClass(String fullClassName) throws MetadataException {
        try {
            // With initialize set to true, the class's static initializers run on load. Exceptions
            // become MDEX#10003 with the class name as argument. Errors, such as
            // ExceptionInInitializerError, are not caught and propagate.
            return Class.forName(fullClassName, true, getClassLoader());
        }
        catch(Exception ex) {
            throw MetadataException.create("[MDEX#10003]", ex, new Object[] { fullClassName } );
        }
    }
    
    
    /**
     * @see RuntimeMetadataProvider#getMetadata(String)
     */
    public JDOMetadata getMetadata(String fullClassName) throws MetadataException {
        return getMetadata(loadClass(fullClassName));
    }
    
    
    /**
     * @see RuntimeMetadataProvider#isClassPersistenceCapable(String)
     */
    public boolean isClassPersistenceCapable(String fullClassName) throws MetadataException {
        return isClassPersistenceCapable(loadClass(fullClassName));
    }
    
    
    /**
     * @see RuntimeMetadataProvider#isClassPersistenceCapable(Class)
     */
    public boolean isClassPersistenceCapable(Class theClass) throws MetadataException {
        // Requires both conditions. Short-circuiting skips the class mapping lookup when no
        // metadata exists.
        return getMetadata(theClass) != null && getClassMappingMetadata(theClass).getPersistenceModifier() == JDOClassPersistenceModifier.PERSISTENCE_CAPABLE;
    }
    
    
    /**
     * @see RuntimeMetadataProvider#getClassMappingMetadata(String)
     */
    public ClassMappingMetadata getClassMappingMetadata(String fullClassName) throws MetadataException {
        return getClassMappingMetadata(loadClass(fullClassName));
    }
    
    
    
    //=====================================================================
    // public static methods
    //=====================================================================
    
    /**
     * Retrieve a persistence metadata factory for the persistence type given.  Throws a MetadataException if the
     * factory is not found.
     * 
     * @param persistenceType persistence type
     * @return persistence metadata factory
     * @throws MetadataException
     */
    public static PersistenceMetadataFactory getPersistenceMetadataFactory(String persistenceType)
    	throws MetadataException {
        
        // The lookup uses the exact persistence-type string. Any type with no registered factory
        // throws MDEX#10002.
        PersistenceMetadataFactory factory = (PersistenceMetadataFactory) persistenceFactories.get(persistenceType);
        if(factory == null) {
            throw MetadataException.create("[MDEX#10002]", new Object[] { persistenceType });
        }
        return factory;
    }
    
    
    
    //=====================================================================
    // private instance variables
    //=====================================================================
    
    // default to the class loader that was used to load the provider
    private ClassLoader classLoader;
    
    
    
    //=====================================================================
    // private static variables
    //=====================================================================
    
    private static Map persistenceFactories = new HashMap();
    
    
	//=====================================================================
    // static initializer
    //=====================================================================
    
    static {
        // create all of the built-in metadata factories
        PersistenceMetadataFactory factory = new JDBCPersistenceMetadataFactory();
        // The registry is written only here. The JDBC factory is keyed by the type name it reports
        // itself.
        persistenceFactories.put(factory.getPersistenceType(), factory);        
    }
    
}
