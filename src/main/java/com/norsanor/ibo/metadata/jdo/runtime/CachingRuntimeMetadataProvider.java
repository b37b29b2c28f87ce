package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDOMetadata;
import com.norsanor.ibo.metadata.jdo.JDOMetadataLoader;
import com.norsanor.ibo.metadata.jdo.JDORoot;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base class for metadata providers that cache their metadata objects.
 * Subclasses must supply a method to load the JDOMetadata objects on a need-to-load basis.
 * 
 */
public abstract class CachingRuntimeMetadataProvider extends AbstractRuntimeMetadataProvider {
	
	 //=====================================================================
    // constructors
    //=====================================================================
    
    /**
     * Create a new provider using the default classloader, with caching enabled.
     */
    public CachingRuntimeMetadataProvider() {
        // A null loader makes getClassLoader fall back to the loader of the provider's class.
        this(null);
    }


    /**
     * Create a new provider using the classloader specified, with caching enabled.
     */
    public CachingRuntimeMetadataProvider(ClassLoader classLoader) {
        this(classLoader, true);
    }
    
    
    /**
     * Create a new provider using the classloader specified, with caching enabled as specified.
     */
    public CachingRuntimeMetadataProvider(ClassLoader classLoader, boolean enableCache) {
        this.setClassLoader(classLoader);
        this.enableCache = enableCache;
    }


    
    //=====================================================================
    // public instance methods
    //=====================================================================
    
    /**
     * @see RuntimeMetadataProvider#getMetadata(Class)
     */
    public JDOMetadata getMetadata(Class theClass) throws MetadataException {
        
        // A null class is reported as MDEX#10001.
        if(theClass == null)
            throw MetadataException.create("[MDEX#10001]");
        
        // check the cache first
        RuntimeMetadataCache cache = getCache();
        // Negative results are remembered. Once a class is marked non-persistence-capable, it
        // returns null without searching until the cache is dropped.
        if(cache.isKnownNonPersistenceCapable(theClass))
            return null;
        
        JDOMetadata metadata = null;
        metadata = cache.getMetadata(theClass);
        if(metadata != null)
            return metadata;
        
        // search for the metadata
        String fullClassName = theClass.getName();
        // These are candidate base names; one of them is named after the class itself.
        String[] searchPath = JDOMetadataLoader.getSearchPath(fullClassName);
        for(int i = 0; i < searchPath.length; i++) {
            String baseName = searchPath[i];
            
            // check for known no metadata before trying to reload
            if(cache.isKnownNoMetadata(baseName))
                continue;
            
            // check the cache for the base name already being loaded
            metadata = cache.getMetadata(baseName);
            // One metadata file may serve many classes, so files are cached by base name and
            // loaded once. Misses are recorded too, so a base name is not loaded again.
            if(metadata == null) {
                metadata = loadMetadata(theClass, baseName);
                if(metadata != null)
                    cache.putMetadata(baseName, metadata);
                else
                    cache.putKnownNoMetadata(baseName);
            }
            
            // check the contents of the metadata
            if(metadata != null) {
                JDORoot jdoRoot = metadata.getRoot();
                if(jdoRoot.findClassEntry(fullClassName) != null) {
                    // found a match, cache and return it
                    cache.putKnownPersistenceCapable(theClass);
                    cache.putMetadata(theClass, metadata);
                    return metadata;
                }
                // A file named for the class itself that does not declare it is an error. Other
                // files on the path that lack the class are simply skipped.
                if(baseName.equals(fullClassName)) {
                    // full class name match, report related error
                    throw MetadataException.create("[MDEX#11030]",
                                         new Object[] { fullClassName, metadata.getBaseName() });
                }
            }
        }
        
        // didn't find a match
        cache.putKnownNonPersistenceCapable(theClass);
        // Reached only when no path entry declares the class; the negative result is cached.
        return null;
    }
    
    
    /**
     * @see RuntimeMetadataProvider#isClassPersistenceCapable(Class)
     */
    public boolean isClassPersistenceCapable(Class theClass) throws MetadataException {
        // Both outcomes are cached. The superclass check also fills the cache through getMetadata
        // and getClassMappingMetadata.
        if(theClass == null)
            throw MetadataException.create("[MDEX#10001]");
        
        RuntimeMetadataCache cache = getCache();
        
        // try the cache first
        if(cache.isKnownPersistenceCapable(theClass))
            return true;
        if(cache.isKnownNonPersistenceCapable(theClass))
            return false;
        
        // not found in cache, use super method
        boolean isPC = super.isClassPersistenceCapable(theClass);
        if(isPC) {
            cache.putKnownPersistenceCapable(theClass);
            return true;
        }
        
        // not found
        cache.putKnownNonPersistenceCapable(theClass);
        return false;
    }

    
    /**
     * @see RuntimeMetadataProvider#isClassPersistenceCapable(String)
     */
    public boolean isClassPersistenceCapable(String fullClassName) throws MetadataException {
        return isClassPersistenceCapable(loadClass(fullClassName));
    }
    
    
    /**
     * @see RuntimeMetadataProvider#getMetadata(String)
     */
    public JDOMetadata getMetadata(String fullClassName) throws MetadataException {
        return getMetadata(loadClass(fullClassName));
    }
    
    
    /**
     * @see RuntimeMetadataProvider#getClassMappingMetadata(String)
     */
    public ClassMappingMetadata getClassMappingMetadata(String fullClassName) throws MetadataException {
        return getClassMappingMetadata(loadClass(fullClassName));
    }
    
    
    /**
     * @see RuntimeMetadataProvider#getClassMappingMetadata(Class)
     */
    public ClassMappingMetadata getClassMappingMetadata(Class theClass) throws MetadataException {
        if(theClass == null)
            throw MetadataException.create("[MDEX#10001]");
        
        RuntimeMetadataCache cache = getCache();
        if(cache.isKnownNonPersistenceCapable(theClass))
            return null;
        
        // check the cache
        ClassMappingMetadata classMapping = cache.getClassMappingMetadata(theClass);
        if(classMapping != null)
            return classMapping;
        
        // get the metadata
        JDOMetadata metadata = getMetadata(theClass);
        if(metadata != null) {
            // process the metadata to determine the class return
            JDORoot jdoRoot = metadata.getRoot();
            // Never null here, because getMetadata returns metadata only after findClassEntry
            // matched this class name.
            JDOClass jdoClass = jdoRoot.findClassEntry(theClass.getName());
            // Comes from the "ssibo" extension "persistence-type" and defaults to "jdbc". An
            // unregistered type throws in getPersistenceMetadataFactory.
            String persistenceType = jdoClass.getExtensionValue("ssibo", "persistence-type");
            if(persistenceType == null)
                persistenceType = "jdbc";
            classMapping = getPersistenceMetadataFactory(persistenceType).createClassMappingMetadata(this, jdoClass);
            // Cached per class, so the factory runs once per class while the cache survives.
            cache.putClassMappingMetadata(theClass, classMapping);
            return classMapping;
        }
        else {
            return null;
        }
    }
    
    
    
    //=====================================================================
    // protected instance methods
    //=====================================================================
    
    /**
     * Subclasses must implement this method to load a JDOMetadata object for the
     * fully-qualified base name.  Return null if no metadata is found.  Do not throw
     * exceptions if metadata is not found.
     */
    protected abstract JDOMetadata loadMetadata(Class theClass, String baseName) throws MetadataException;
    
    
    
    //=====================================================================
    // private instance methods
    //=====================================================================
    
    /**
     * Create and store the cache for this metadata provider's class loader.
     */
    private RuntimeMetadataCache getCache() {
        // One static map from class loader to cache, shared by all instances and subclasses.
        // Classes with the same name in different loaders are kept apart. The map is held softly.
        // When it is collected, a new empty map replaces it and all metadata is reloaded on
        // demand.
        if(!enableCache) {
            RuntimeMetadataCache cache = new RuntimeMetadataCache();
            cache.setEnabled(false);
            return cache;
        }
        synchronized(CachingRuntimeMetadataProvider.class) {
            Map cacheMap = null;
            if(cacheReference != null)
                cacheMap = (Map) cacheReference.get();
            if(cacheMap == null) {
                cacheMap = new HashMap();
                cacheReference = new SoftReference(cacheMap);
            }
            RuntimeMetadataCache cache = (RuntimeMetadataCache) cacheMap.get(getClassLoader());
            if(cache == null) {
                cache = new RuntimeMetadataCache();
                cache.setEnabled(true);
                cacheMap.put(getClassLoader(), cache);
            }
            return cache;
        }
    }
    
    
    
    //===================================================================== 
    // private static variables
    //=====================================================================
    
    /**
     * The cache is attached to the provider class, so it is shared across instances.
     * It is held through a SoftReference so it can be purged when memory runs low.
     */
    private static SoftReference cacheReference = null;
    
    /**
     * Whether this provider uses the shared cache.
     */
    private final boolean enableCache;
    
}
