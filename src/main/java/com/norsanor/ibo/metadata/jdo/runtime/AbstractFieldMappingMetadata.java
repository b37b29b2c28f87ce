package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOArray;
import com.norsanor.ibo.metadata.jdo.JDOCollection;
import com.norsanor.ibo.metadata.jdo.JDOField;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.JDOMap;
import com.norsanor.ibo.metadata.jdo.JDOMetadataControlFlags;
import com.norsanor.ibo.metadata.jdo.JDONullValue;
import com.norsanor.ibo.metadata.types.FieldTypeMetadata;

/**
 * Abstract implementation of the FieldMappingMetadata interface that serves as a base class for all persistence-specific implementations.
 * 
 */
public abstract class AbstractFieldMappingMetadata implements FieldMappingMetadata {
    //=====================================================================
    // variables
    //=====================================================================
    
    private ClassMappingMetadata classMapping;
    private String fieldName;
    private JDOField jdoField;
    private FieldTypeMetadata fieldType;
    private int typeCategory;
    private JDOFieldPersistenceModifier persistenceModifier;
    private boolean primaryKey;
    private JDONullValue nullValue;
    private boolean defaultFetchGroup;
    private CollectionMetadata collectionMetadata;
    private MapMetadata mapMetadata;
    private ArrayMetadata arrayMetadata;
    
    
    //=====================================================================
    // constructors
    //=====================================================================
    
    public AbstractFieldMappingMetadata(ClassMappingMetadata classMapping, String fieldName)
    	throws MetadataException {
        
        // Resolves every mapping property once, in a fixed order. The JDO entry and type metadata
        // come first, then the persistence modifier, then the flags that depend on the modifier.
        // Any lookup that fails surfaces as MetadataException.
        this.classMapping = classMapping;
        this.fieldName = fieldName;
        
        // load metadata
        this.jdoField = classMapping.getJDOMetadata().getFieldEntry(fieldName);
        // The type metadata is looked up by name even when there is no JDO field entry, so
        // jdoField may be null from here on and every later step checks it.
        this.fieldType = classMapping.getTypeMetadata().getFieldTypeMetadata(fieldName);
        // Computed before the flags because the default fetch group below falls back to this
        // category.
        this.typeCategory = RuntimeUtils.getTypeCategory(classMapping.getProvider(), this.fieldType);
        if(jdoField != null)
            persistenceModifier = jdoField.getPersistenceModifier();
        // The modifier is resolved from the explicit field entry first. If that leaves it null,
        // the persistence-capable superclass is tried, but only when the control flag is set. Last
        // comes the provider default for the field type.
        if(persistenceModifier == null && JDOMetadataControlFlags.derivePersistenceModifierFromSuperclass) {
            // This goes through the provider, so it may build the superclass's class mapping
            // metadata as a side effect.
            persistenceModifier = getPersistenceModifierFromSuperClass(classMapping.getPersistenceCapableSuperclass(), fieldName);
        }
        // Each source is consulted only while the modifier is still null, so an explicit entry
        // always wins.
        if(persistenceModifier == null)
            persistenceModifier = RuntimeUtils.getDefaultPersistenceModifier(classMapping.getProvider(), fieldType);
        
        // on non-persistent fields, make sure these are initialized but do nothing more
        if(persistenceModifier != JDOFieldPersistenceModifier.PERSISTENT &&
           persistenceModifier != JDOFieldPersistenceModifier.TRANSACTIONAL) {
            // Fields other than persistent or transactional never get collection, map or array
            // metadata. Those stay null, so isCollection, isMap and isArray report false for them.
            primaryKey = false;
            nullValue = JDONullValue.NONE;
            defaultFetchGroup = false;
        }
        else {
            // handle persistent and transactional fields
            
            // primary key
            if(jdoField != null)
                primaryKey = jdoField.isPrimaryKey();
            else
                primaryKey = false;
            
            // null value
            if(jdoField != null)
                nullValue = jdoField.getNullValue();
            else
                nullValue = JDONullValue.NONE;
            
            // default fetch group
            if(primaryKey)
                defaultFetchGroup = true;
            else if(jdoField != null && jdoField.getDefaultFetchGroup() != null)
                defaultFetchGroup = jdoField.getDefaultFetchGroup();
            else
                defaultFetchGroup = RuntimeUtils.getDefaultFetchGroup(typeCategory);
            
            // collection/map/array
            if(jdoField != null) {
                // Each builder sets only its own field, and a null description leaves it null. A
                // field entry can therefore yield any combination of collection, map and array
                // metadata.
                buildCollectionMetadata(jdoField.getCollection());
                buildMapMetadata(jdoField.getMap());
                buildArrayMetadata(jdoField.getArray());
            }
        }
    }
    
    
    //=====================================================================
    // public instance methods
    //=====================================================================
    
    /**
     * @see FieldMappingMetadata#getProvider()
     */
    public RuntimeMetadataProvider getProvider() {
        // Follows the owning class mapping, so it changes if setClassMappingMetadata replaces it.
        return classMapping.getProvider();
    }
    
    
    /**
     * @see FieldMappingMetadata#getClassMappingMetadata()
     */
    public ClassMappingMetadata getClassMappingMetadata() {
        return classMapping;
    }
    
    
    /**
     * @see FieldMappingMetadata#getFieldName()
     */
    public String getFieldName() {
        return fieldName;
    }
    
    
    /**
     * @see FieldMappingMetadata#getJDOMetadata()
     */
    public JDOField getJDOMetadata() {
        return jdoField;
    }
    
    
    /**
     * @see FieldMappingMetadata#getTypeMetadata()
     */
    public FieldTypeMetadata getTypeMetadata() {
        return fieldType;
    }
    
    
    /**
     * @see FieldMappingMetadata#getTypeCategory()
     */
    public int getTypeCategory() {
        return typeCategory;
    }
    
    
    /**
     * @see FieldMappingMetadata#getPersistenceModifier()
     */
    public JDOFieldPersistenceModifier getPersistenceModifier() {
        return persistenceModifier;
    }
    
    
    /**
     * @see FieldMappingMetadata#isPrimaryKey()
     */
    public boolean isPrimaryKey() {
        return primaryKey;
    }
    
    
    /**
     * @see FieldMappingMetadata#getNullValue()
     */
    public JDONullValue getNullValue() {
        return nullValue;
    }
    
    
    /**
     * @see FieldMappingMetadata#isDefaultFetchGroup()
     */
    public boolean isDefaultFetchGroup() {
        return defaultFetchGroup;
    }
    
    public boolean isCollection() {
        return (collectionMetadata != null);
    }

    public CollectionMetadata getCollectionMetadata() {
        return collectionMetadata;
    }
    
    
    public boolean isMap() {
        return mapMetadata != null;
    }
    
    
    /**
     * @see FieldMappingMetadata#getMapMetadata()
     */
    public MapMetadata getMapMetadata() {
        return mapMetadata;
    }
    
    
    /**
     * @see FieldMappingMetadata#isArray()
     */
    public boolean isArray() {
        return arrayMetadata != null;
    }
    
    
    /**
     * @see FieldMappingMetadata#getArrayMetadata()
     */
    public ArrayMetadata getArrayMetadata() {
        return arrayMetadata;
    }
    
    
    
    //=====================================================================
    // protected instance methods  
    //=====================================================================
    
    
    protected void setCollectionMetadata(CollectionMetadata collectionMetadata) {
        // Lets subclasses replace the metadata built in the constructor. Nothing here ties the
        // value to the field's persistence modifier.
        this.collectionMetadata = collectionMetadata;
    }
    
    
    protected void setMapMetadata(MapMetadata mapMetadata) {
        this.mapMetadata = mapMetadata;
    }
    
    
    protected void setArrayMetadata(ArrayMetadata arrayMetadata) {
        this.arrayMetadata = arrayMetadata;
    }
    
    
    
    //=====================================================================
    // private instance methods  
    //=====================================================================
    
    /**
     * Generate collection metadata from the JDO metadata.
     * 
     * @param jdoCollection jdo representation of the collection
     * @throws MetadataException
     */
    private void buildCollectionMetadata(JDOCollection jdoCollection) throws MetadataException {
        // A null collection description clears any earlier collection metadata.
        if(jdoCollection != null) {
            // element type defaults to java.lang.Object if not specified
            String elementTypeName = jdoCollection.getElementType();
            Class elementType;
            if(elementTypeName != null) {
                // The name is expanded relative to the owning class mapping, then loaded through
                // the provider's class loader. A class that cannot be loaded surfaces as
                // MetadataException.
                elementType = getProvider().loadClass(RuntimeUtils.expandClassName(classMapping, elementTypeName));
            }
            else {
                elementType = Object.class;
            }
            
            // embedded-element defaults to false if not specified
            boolean embeddedElement = false;
            // A null Boolean means the attribute was not specified, which counts as false.
            if(jdoCollection.getEmbeddedElement() != null)
                embeddedElement = jdoCollection.getEmbeddedElement().booleanValue();
            
            collectionMetadata = new CollectionMetadata(elementType, embeddedElement);
        }
        else
            collectionMetadata = null;
    }
    
    
    /**
     * Generate map metadata from the JDO metadata.
     * 
     * @param jdoMap jdo representation of the map
     * @throws MetadataException
     */
    private void buildMapMetadata(JDOMap jdoMap) throws MetadataException {
        if(jdoMap != null) {
            // key-type defaults to java.lang.Object if not specified
            String keyTypeName = jdoMap.getKeyType();
            Class keyType;
            if(keyTypeName != null) {
                // Key and value types are resolved independently. One can be a loaded class while
                // the other falls back to Object.
                keyType = getProvider().loadClass(RuntimeUtils.expandClassName(classMapping, keyTypeName));
            }
            else {
                keyType = Object.class;
            }
            
            // embedded-key defaults to false if not specified
            boolean embeddedKey = false;
            if(jdoMap.getEmbeddedKey() != null)
                embeddedKey = jdoMap.getEmbeddedKey().booleanValue();
            
            // value-type defaults to java.lang.Object if not specified
            String valueTypeName = jdoMap.getValueType();
            Class valueType;
            if(valueTypeName != null) {
                valueType = getProvider().loadClass(RuntimeUtils.expandClassName(classMapping, valueTypeName));
            }
            else {
                valueType = Object.class;
            }
            
            // embedded-value defaults to false if not specified
            boolean embeddedValue = false;
            if(jdoMap.getEmbeddedValue() != null)
                embeddedValue = jdoMap.getEmbeddedValue().booleanValue();
            
            mapMetadata = new MapMetadata(keyType, embeddedKey, valueType, embeddedValue);
        }
        else
            mapMetadata = null;
    }
    
    
    /**
     * Generate array metadata from the JDO metadata.
     * 
     * @param jdoArray jdo representation of the array
     */
    private void buildArrayMetadata(JDOArray jdoArray) {
        // Only the embedded-element flag is recorded and no class is loaded, so unlike the
        // collection and map builders this cannot throw.
        if(jdoArray != null) {
            // embedded-element defaults to false if not specified
            boolean embeddedElement = false;
            if(jdoArray.getEmbeddedElement() != null) {
                embeddedElement = jdoArray.getEmbeddedElement().booleanValue();
            }
            
            arrayMetadata = new ArrayMetadata(embeddedElement);
        }
        else
            arrayMetadata = null;
    }
    
    
    /**
     * Get a field's persistence modifier from its superclass, if possible.  If the field is not present in the
     * superclass, or if no suitable superclass is available, this method returns null.  Otherwise it returns the
     * persistence modifier that the field has in the superclass.
     * 
     * @param superClass full class name of superclass to check
     * @param fieldName name of the field to check
     * @return persistence modifier, or null
     * @throws MetadataException
     */
    private JDOFieldPersistenceModifier getPersistenceModifierFromSuperClass(String superClass, String fieldName)
    	throws MetadataException {
        
        // Returns null at the first missing link: no superclass name, no mapping for it, or no
        // such field in it. The null lets the constructor fall through to the provider default.
        if(superClass == null)
            return null;
        
        // try to find the field's type metadata from the parent class
        ClassMappingMetadata classMapping = getProvider().getClassMappingMetadata(superClass);
        if(classMapping == null)
            return null;
        FieldMappingMetadata fieldMapping = classMapping.getFieldMappingMetadata(fieldName);
        if(fieldMapping == null)
            return null;
        
        // found a match in the superclass, use its persistence modifier
        return fieldMapping.getPersistenceModifier();
    }
    
    
    /**
     * Replaces the owner only. Values derived in the constructor from the previous owner are kept.
     */
    public void setClassMappingMetadata(ClassMappingMetadata classMapping) {
        this.classMapping = classMapping;
    }
    
    
    /**
     * Equality depends on the field name alone. Mappings of equally named fields in different
     * classes compare equal, and two null names are equal.
     */
    public boolean equals(Object o) {
        if(o == null)
            return false;
        if(!(o instanceof AbstractFieldMappingMetadata))
            return false;
        AbstractFieldMappingMetadata other = (AbstractFieldMappingMetadata)o;
        
        if(fieldName != null)
            return fieldName.equals(other.fieldName);
        else
            return other.fieldName == null;
    }
    
    
    /**
     * Consistent with equals: depends on the field name alone.
     */
    public int hashCode() {
        return fieldName != null ? fieldName.hashCode() : 0;
    }
    
    //=====================================================================
    // other
    //=====================================================================
}
