/*
 * Base for editable objects that keep, beside their own fields, a set of free-form "ssibo"
 * extension values as ExtendedProperties. readFrom replaces the whole set from the source, and
 * writeTo writes it back. Both pass the keys named in getExcludeKeys as the ones to exclude, so a
 * subclass can handle those keys itself.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.ExtendedProperties;
import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOMetadataUtils;

public abstract class EditablePropertyExtendable extends EditableExtendable {

    private ExtendedProperties properties;

    public EditablePropertyExtendable() {
        this((JDOExtendable) null);
    }

    public EditablePropertyExtendable(JDOExtendable dst) {
        super(dst);
    }
    
    /**
     * Only the properties are cleared; subclasses that override this call it before resetting
     * their own fields.
     */
    public void clear() {
        getProperties().clear();
    }

    public void readFrom(JDOExtendable src) {
        super.readFrom(src);
        // The set is replaced with a new one read from src, not merged into the old one.
        properties = JDOMetadataUtils.readExtendedProperties(src, "ssibo",	getExcludeKeys());
    }

    public void writeTo(JDOExtendable dst) {
        JDOMetadataUtils.writeExtendedProperties(dst, "ssibo", this.getProperties(), getExcludeKeys());
    }    

    /**
     * Created on first use, so this never returns null, though readFrom may swap in another
     * instance and leave older references stale.
     */
    public ExtendedProperties getProperties() {
        if (properties == null) {
            properties = new ExtendedProperties();
        }
        return properties;
    }
    
    /**
     * Returns null unless a subclass overrides it with the keys it stores itself.
     */
    protected String[] getExcludeKeys() {
    	return null;
    }
}
