/*
 * Describes a collection-typed field: the Class of its elements and whether they are embedded.
 * AbstractFieldMappingMetadata creates one only when the JDO field declares a collection. It loads
 * the element type through the provider, or uses Object when none is named, and passes false when
 * embedded-element is absent. The object's presence alone makes isCollection return true.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

/**
 * Metadata for collection fields
 * 
 *
 */
public class CollectionMetadata {
    //=====================================================================
    // variables
    //=====================================================================
    
    /**
     * Type of elements in the collection
     */
    private Class elementType;
    
    
    /**
     * Whether or not the element type is embedded
     */
    private boolean embeddedElement;
    
    
    //=====================================================================
    // constructors
    //=====================================================================
    
    public CollectionMetadata(Class elementType, boolean embeddedElement) {
        this.elementType = elementType;
        this.embeddedElement = embeddedElement;
    }

    
    
    //=====================================================================
    // public instance methods
    //=====================================================================
    
    public Class getElementType() {
        return elementType;
    }
    
    
    public boolean isEmbeddedElement() {
        return embeddedElement;
    }
    
    
    public String toString() {
        // With the defaults this prints "element type: class java.lang.Object, embedded element:
        // false".
        return new StringBuffer("element type: ")
            .append(getElementType())
            .append(", embedded element: ")
            .append(isEmbeddedElement()).toString();
    }
}
