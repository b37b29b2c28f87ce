/*
 * Holds one flag for an array-typed field: whether its elements are embedded.
 * AbstractFieldMappingMetadata builds one only when the JDO field declares an array, and passes
 * false when embedded-element is absent. The object's presence alone is what makes isArray return
 * true.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

/**
 * Metadata for array fields
 * 
 *
 */
public class ArrayMetadata {
    //=====================================================================
    // variables
    //=====================================================================
    
    /**
     * Whether or not the element type is embedded
     */
    private boolean embeddedElement;
    
    
    //=====================================================================
    // constructors
    //=====================================================================
    
    public ArrayMetadata(boolean embeddedElement) {
        this.embeddedElement = embeddedElement;
    }

    
    
    //=====================================================================
    // public instance methods
    //=====================================================================
    
    public boolean isEmbeddedElement() {
        return embeddedElement;
    }
    
    
    public String toString() {
        // Produces text such as "embedded element: false", reading the flag through the getter.
        return new StringBuffer("embedded element: ")
            .append(isEmbeddedElement()).toString();
    }
}
