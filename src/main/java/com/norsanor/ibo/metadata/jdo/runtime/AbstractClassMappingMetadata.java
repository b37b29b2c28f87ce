package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.JDOClassPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOFetchGroup;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.jdo.JDOPackage;
import com.norsanor.ibo.metadata.jdo.JDOVersion;
import com.norsanor.ibo.metadata.types.ClassTypeMetadata;
import com.norsanor.ibo.metadata.types.ClassTypeMetadataFactory;
import com.norsanor.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime mapping metadata for one persistence-capable class, computed once in the constructor
 * from its JDOClass. Values that may be inherited come from the superclass mapping that the owning
 * provider returns.
 */
public abstract 
class AbstractClassMappingMetadata
implements ClassMappingMetadata
{
    // Parent provider;
    private RuntimeMetadataProvider provider;

    // XML data.
    private JDOClass jdoClass;
    
    // Package and class data
    private String packageName;
    private String className;
    /**
     * The package-qualified name; it is used to load the class type and is compared with the
     * superclass name.
     */
    private String fullClassName;
    
    // Java types data.
    private ClassTypeMetadata classType;
    
    // Class data
    private JDOIdentityType identityType;
    /**
     * After construction this is either null or prefixed with this package whenever
     * DevUtils.hasPackage finds no package in it.
     */
    private String objectIdClass;
    private boolean requiresExtent;
    private boolean detachable;
    private JDOClassPersistenceModifier persistenceModifier;
    private String pcSuperClass;
    
    // Fields data, as given by the class type metadata.
    
    private String[] fieldNames;

    // Version data
    private VersionMetadata versionMetadata;

    // FetchGroup data
    private List fetchGroups;

    /**
     * Order matters here: fullClassName must be set before the class type is loaded, and
     * pcSuperClass before objectIdClass and identityType, since both of those can come from the
     * superclass mapping.
     */
    public 
    AbstractClassMappingMetadata ( RuntimeMetadataProvider provider,
                                   JDOClass jdoClass )
    throws MetadataException
    {
        this.provider = provider;
        this.jdoClass = jdoClass;
        
        // Default persistence modifier is PERSISTENCE_CAPABLE
        persistenceModifier = jdoClass.getPersistenceModifier();
        // A class without a declared modifier counts as persistence capable.
        if ( persistenceModifier == null )
            persistenceModifier = JDOClassPersistenceModifier.PERSISTENCE_CAPABLE;
        
        // Build the package name.  Note that the parent wrapper
        // of the JDO class is the package.
        
        this.packageName
            = ((JDOPackage) jdoClass.getParentWrapper()).getName();

        // Build class name
        
        this.className = jdoClass.getName();
        // For example, package "a.b" and class "C" give "a.b.C"; with no package the result is
        // just "C".
        if ( packageName == null )
            this.fullClassName = className;
        else
            this.fullClassName = 
                new StringBuffer()
                    .append(packageName)
                    .append('.')
                    .append(className)
                    .toString();
        
        // Create the class type metadata
        
        ClassTypeMetadataFactory ctmdf = ClassTypeMetadataFactory.newFactory();
        // The class is loaded through the provider's class loader, so it must be visible to that
        // loader.
        ctmdf.setClassLoader(this.getProvider().getClassLoader());
        classType = ctmdf.newClassTypeMetadata(this.getFullClassName());
        
        // Class information.
        // getPersistenceCapableSuperclass() might return null if no super 
        // class was specified.
        pcSuperClass = jdoClass.getPersistenceCapableSuperclass();
        // An unqualified superclass name is taken to be in this class's package; for example,
        // "Base" in package "a.b" becomes "a.b.Base".
        if ( ( pcSuperClass != null )
                && ( packageName != null )
                && ! DevUtils.hasPackage(pcSuperClass) )
        {
            pcSuperClass = 
                new StringBuffer()
                    .append(packageName)
                    .append('.')
                    .append(pcSuperClass).toString();
        }
        
        // if the class mapped by this metadata is its own super 
        // class, throw an exception; this would trouble the processing 
        // later (infinite recursion).
        
        if ( pcSuperClass != null )
        {
            if ( pcSuperClass.equals ( fullClassName ) )
            {
                throw ClassMappingExceptionUtils.create (
                    this,
                    "[MDEX#12001]");
            }
        }

        // The ObjectIdClass is either the one mentioned in the XML 
        // metadata, or the one defined in the super class metadata
        // (in the case the current class is a persistence capable 
        // sub class).
        
        objectIdClass = jdoClass.getObjectIdClass();
        // Falls back to the superclass mapping; the result stays null when there is no superclass
        // or the provider returns no mapping for it.
        if ( objectIdClass == null )
            objectIdClass = 
                getObjectIdClassFromSuperClass(pcSuperClass);
        // Qualified with this package in the same way as pcSuperClass; an inherited name that
        // already has a package is kept as it is.
        if ( ( objectIdClass != null )
                && ( packageName != null )
                && ! DevUtils.hasPackage(objectIdClass) )
        {
            objectIdClass = 
                new StringBuffer()
                    .append(packageName)
                    .append('.')
                    .append(objectIdClass).toString();
        }

        // An inherited identity type overrides the declared one and skips all the checks below. It
        // stays null when the provider has no mapping for the superclass.
        if ( pcSuperClass != null )
        {
            // If the current class is a persistence capable sub class 
            // of some existing class, then the identity type is the 
            // same value as the super class' one.
            
            identityType = 
                getIdentityTypeFromSuperClass (pcSuperClass);            
        }
        
        // Since && binds tighter than ||, the rules are as follows. No declared type with an id
        // class, or a declared APPLICATION type, gives APPLICATION, which requires an id class. No
        // declared type without an id class, or a declared DATASTORE type, gives DATASTORE, which
        // forbids an id class. Any other declared type is rejected.
        if ( identityType == null)
        {
            // Derive the identity type from the declared identity type
            // and the object id class.
            
            if ( jdoClass.getIdentityType() == null
                 && objectIdClass != null
                 || jdoClass.getIdentityType() == JDOIdentityType.APPLICATION )
            {
                // Reached only for a declared APPLICATION type, because a class with no declared
                // type enters this branch only when it has an id class.
                if ( objectIdClass == null )
                {
                    throw ClassMappingExceptionUtils.create (this,
                            "[MDEX#12002]",
                            new Object[] { className } );
                }
                
                identityType = JDOIdentityType.APPLICATION;
            }
            else if ( jdoClass.getIdentityType() == null
                    || jdoClass.getIdentityType() == JDOIdentityType.DATASTORE )
            {
                // Reached only for a declared DATASTORE type, because with no declared type an id
                // class would already have taken the first branch.
                if ( objectIdClass != null )
                {
                        throw ClassMappingExceptionUtils.create (this,
                            "[MDEX#12004]",
                            new Object[] { objectIdClass } );
                }

                identityType = JDOIdentityType.DATASTORE;
            }
            else
                throw ClassMappingExceptionUtils.create (this,
                        "[MDEX#12003]",
                        new Object[] { jdoClass.getIdentityType() } );
        }
        
        requiresExtent = jdoClass.isRequiresExtent();
        detachable = jdoClass.isDetachable();
        
        // Set here the class fields collections.  The mapping fields
        // specified in the xml metadata MUST conform with the field
        // names acquired through reflection.
        
        fieldNames = classType.getFieldNames();
        
        // if metdata uses versioning, need to cache that
        JDOVersion jdoVersion = jdoClass.getVersion();
        // Version metadata stays null for a class without a version element.
        if ( jdoVersion != null )
            buildVersionMetadata ( jdoVersion );
        
        // and fetch groups...
        createFetchGroupMetadata(jdoClass);
        
    }
    
    /**
     * Returns the parent metadata provider which owns this object.
     */
    
    public RuntimeMetadataProvider 
    getProvider () 
    {
        return provider;
    }

    /**
     * Returns the package name where this class type is declared.
     * Returns 'null' if the class does not belong to a package.
     */
    
    public String 
    getPackageName () 
    {
        return packageName;
    }

    /**
     * Returns the class name of this class type mapping.
     */
    
    public String 
    getClassName () 
    {
        return className;
    }

    /**
     * Returns the full class name of the persistence capable class type
     * this object references.  A full class name is made by prepending
     * the package name to the simple class name (separated by '.').
     * If the class is not part of any package, the simple class name
     * is simply returned.
     */

    public String 
    getFullClassName () 
    {
        return fullClassName;
    }

    /**
     * Returns the persistence metadata of the class this object 
     * contains mapping metadata information for.
     */
    
    public JDOClass 
    getJDOMetadata () 
    {
        return jdoClass;
    }

    /**
     * Returns an object class which encapsulates some useful 
     * reflection information about the class being mapped by 
     * this mapping object to the persistence store.
     */
    
    public ClassTypeMetadata 
    getTypeMetadata ()
    {
        return classType;
    }


    /**
     * This attribute indicates the type of the identity of instances 
     * in this class. 
     */
    
    public JDOIdentityType 
    getIdentityType () 
    {
        return identityType;
    }

    /**
     * Get the ObjectIdClass
     */
    
    public String 
    getObjectIdClass () 
    {
        return objectIdClass;
    }

    /**
     * This attribute requires an extent for this persistence capable 
     * class type.
     */
    
    public boolean 
    isRequiresExtent () 
    {
        return requiresExtent;
    }

    /**
     * This attribute indicates if the class is intended to be detachable 
     * or not.
     */

    public boolean 
    isDetachable ()
    {
        return detachable;
    }

    /**
     * Returns the category of the class according to its mapping modifier.
     */
    
    public JDOClassPersistenceModifier 
    getPersistenceModifier ()
    {
        return persistenceModifier;
    }

    /**
     * Returns the persistence capable super class of this mapping.
     */
    public String 
    getPersistenceCapableSuperclass () 
    {
        return pcSuperClass;
    }

    /**
     * Returns all field names.
     */
    
    public String[] 
    getFieldNames() 
    throws MetadataException 
    {
        return fieldNames;
    }

    /**
     * Returns persistent-capable fields with the given persistence modifiers.
     */
    
    public String[] 
    getFieldNames(JDOFieldPersistenceModifier[] persistenceModifiers)
    throws MetadataException 
    {
        // A null or empty filter returns the same array as getFieldNames(), not a copy of it.
        if ((persistenceModifiers == null) || (persistenceModifiers.length == 0)) {
            return this.getFieldNames();
        }
        // The list view lets contains() match the modifiers using equals().
        List mdPersistenceModifierList = Arrays.asList(persistenceModifiers);
        List idx = new ArrayList ();
        
        // The result keeps the order of fieldNames.
        for (int i = 0; i < fieldNames.length; i++) 
        {
            FieldMappingMetadata fieldMapping = getFieldMappingMetadata ( fieldNames[i] );

            // if this was a field we found in the metadata, then
            // add the name to our return list if it has the right
            // modifier.  Fields NOT included in the metdata will NOT
            // be included in the return list.
            
            if ( fieldMapping != null 
                   && mdPersistenceModifierList.contains(
                     fieldMapping.getPersistenceModifier() ) )
            {
              idx.add(fieldNames[i]);
            }
        }
        // Returns an empty array, not null, when no field matches.
        return (String[])idx.toArray (new String[idx.size()] );
    }

    /**
     * Returns the related class mapping metadata object of the 
     * super class extended by the one handled by this object.
     * 
     * @return the related class mapping object metadata which is the super
     * class of the current one, or a null object if such a class mapping
     * metadata object does not exist.
     * 
     * @throws MetadataException if such a class mapping metadata object
     * cannot be accessed through the owning metadata provider object.
     */
    
    public ClassMappingMetadata 
    getSuperClassMappingMetadata ( ) 
    throws MetadataException
    {
        // Without a superclass name the provider is never asked.
        if (!StringUtils.isEmpty(pcSuperClass)) 
        {
            return provider.getClassMappingMetadata(pcSuperClass);
        } else {
            return null;
        }
    }

    /**
     * Calculate the identity type from the super class.
     */

    private JDOIdentityType 
    getIdentityTypeFromSuperClass ( String superClass )
    throws MetadataException
    {
        // Returns null when there is no superclass or the provider returns no mapping for it.
        if ( superClass != null )
        {
            ClassMappingMetadata mappingMetadata
                = getProvider().getClassMappingMetadata(superClass);
            if ( mappingMetadata != null )
                return mappingMetadata.getIdentityType();
        }
        return null;
    }

    /**
     * Calculate the object id class from the super class.
     */
    
    private String 
    getObjectIdClassFromSuperClass ( String superClass )
    throws MetadataException
    {
        // Returns null when there is no superclass or the provider returns no mapping for it.
        if ( superClass != null )
        {
            ClassMappingMetadata mappingMetadata
                = getProvider().getClassMappingMetadata(superClass);
            if ( mappingMetadata != null )
                return mappingMetadata.getObjectIdClass();
        }
        return null;
    }

    /**
     * Returns the version metadata object.
     */
    
    public VersionMetadata getVersionMetadata ( )
    {
        return versionMetadata;
    }
    
    /**
     * Lets subclasses replace the version metadata built in the constructor.
     */
    protected void setVersionMetadata ( VersionMetadata versionMetadata )
    {
        this.versionMetadata = versionMetadata;
    }
    
    private void buildVersionMetadata ( JDOVersion jdoMetaVersion )
    throws MetadataException
    {        
        VersionMetadata metadataVersion;
        
        if ( jdoMetaVersion != null )
        {
            metadataVersion = new VersionMetadata ( jdoMetaVersion );
        }
        else
        {
            metadataVersion=null;
        }
        
        versionMetadata = metadataVersion;
    }

    private void
    createFetchGroupMetadata ( JDOClass jdoClass ) 
    {
      // This list is never null, so getFetchGroupMetadata returns an empty array when no fetch
      // groups are declared.
      fetchGroups = new ArrayList ();
      JDOFetchGroup[] fetchGroupArray = jdoClass.getFetchGroupList ( );
      if ( fetchGroupArray != null )
      {
        for ( int i=0; i<fetchGroupArray.length; i++ )
        {
          JDOFetchGroup fg = fetchGroupArray[i];
          FetchGroupMetadata fmd = new FetchGroupMetadata (fg );
          // Fetch groups keep the order in which they were declared.
          fetchGroups.add ( fmd );
        }
      }
    }
    
    /**
     * Returns the fetch group metadata objects.
     */
    
    public FetchGroupMetadata[]
    getFetchGroupMetadata ( )
    {
      // Each call returns a new array.
      return (FetchGroupMetadata[]) fetchGroups.toArray (new FetchGroupMetadata[0] );
    }
    
}
