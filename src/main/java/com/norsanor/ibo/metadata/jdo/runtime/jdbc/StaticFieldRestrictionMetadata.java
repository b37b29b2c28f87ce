/*
 * Holds a restriction built from nested field and value extensions under the ssibo vendor;
 * ReferenceMappingMetadata.initRestrictions creates one when a restriction extension's value
 * equals RESTRICTION_NAME.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtension;

/**
 * Represents a restriction derived from a field.
 */
public class StaticFieldRestrictionMetadata implements RestrictionMetadata {
    public static final String RESTRICTION_NAME="staticfield";

    public static final String EXT_FIELD="field";
    public static final String EXT_VALUE="value";
    
    private String field=null;
    private String value;
    
    public StaticFieldRestrictionMetadata(JDOExtension src) {
        JDOExtension fieldExt=src.getExtension("ssibo", EXT_FIELD);
        if (fieldExt!=null)
            field=fieldExt.getValue();
        value=null;
        JDOExtension valueExt=src.getExtension("ssibo", EXT_VALUE);
        if (valueExt!=null)
            value=valueExt.getValue();
        // Both nested extensions are required, and a missing one or one without a value fails
        // construction with a RuntimeException naming both.
        if (field==null || value==null)
            throw new RuntimeException("invalid staticfield restriction "+field+" / "+value);
    }

    public String getRestrictionName() {
        return RESTRICTION_NAME;
    }

    public String getField() {
        return field;
    }
    
    public String getValue() {
        return value;
    }
}
