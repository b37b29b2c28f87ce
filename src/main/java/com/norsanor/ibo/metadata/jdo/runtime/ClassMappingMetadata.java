package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDOClassPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.types.ClassTypeMetadata;

/**
 * Interface for information that is related to a mapping for a class, such as mapping to a database table in
 * JDBC persistence.  This record contains the combined information from JDOClass, JDOTableMap, JDOClassMap, etc.
 * 
 */
public interface ClassMappingMetadata {
    //=====================================================================
    // instance methods
    //=====================================================================
    
    RuntimeMetadataProvider getProvider();
    
    
    /**
     * Return the full class name (package.ClassName, package.OuterClassName$InnerClassName) of the class this metadata
     * encapsulates.
     */
    String getFullClassName();
    
    
    /**
     * Returns the JDOClass entry for the class this metadata encapsulates.
     */
    JDOClass getJDOMetadata();
    
    
    /**
     * Returns the type metadata for the class this metadata encapsulates.
     */
    ClassTypeMetadata getTypeMetadata();
    
    
    /**
     * Return the type of persistence that this class is persisted in.  Will be null if not set in the metadata.
     */
    String getPersistenceType();
    
    
    /**
     * Returns the identity type for the class, which establishes the object ID for instances of the class.  Will return
     * JDOIdentityType.NONE if not provided.
     */
    JDOIdentityType getIdentityType();
    
    
    /**
     * Returns the object ID class specified for this class, or null.
     */
    String getObjectIdClass();
    
    
    /**
     * Return whether or not instances of this class must be in an extent (if space is allocated for it in the underlying
     * storage system).  If not specified in the metadata, this returns true by default.
     */
    boolean isRequiresExtent();
    
    
    /**
     * Returns the persistence modifier for the class, which determines its persistence treatment.  Will return
     * JDOClassPersistenceModifier.UNKNOWN if not set in the metadata.
     */
    JDOClassPersistenceModifier getPersistenceModifier();
    
    
    /**
     * Returns the class name of the class that is a persistence-capable superclass, if specified.  Null if not specified.
     */
    String getPersistenceCapableSuperclass();
    
    
    /**
     * Return true if the class supports JDO detachable-java instances.  If not specified, returns false.
     */
    boolean isDetachable();
    
    /**
     * Return the names of the fields of this class.  Will never
     * return null but may return an array of length zero.
     */
    String[] getFieldNames() throws MetadataException;
    
    
    /**
     * Return an array of fields matching the persistence modifiers given.
     */
    String[] getFieldNames(JDOFieldPersistenceModifier[] modifiers) throws MetadataException;

    
    /**
     * Returns the field mapping metadata for the field requested.  Returns null if the field is not found.
     */
    FieldMappingMetadata getFieldMappingMetadata(String fieldName) throws MetadataException;
    
    
    /**
     * Get the mapping metadata for the superclass of this class, if possible.  Caution should be used here to avoid
     * loading too much metadata on of this throws a MetadataException in the case of a problem.  Returns null in the
     * case of no superclass. 
     */
    ClassMappingMetadata getSuperClassMappingMetadata() throws MetadataException;
    
    
    /*
     * Get version strategy metadata for this class.  Throws a MetadataException in the case of a problem.
     */
    VersionMetadata getVersionMetadata() throws MetadataException;
    
    
    /**
     * Returns the field groups for this class, if any.  Never returns null, but may return an array of size zero.
     */
    FetchGroupMetadata[] getFetchGroupMetadata();

}
