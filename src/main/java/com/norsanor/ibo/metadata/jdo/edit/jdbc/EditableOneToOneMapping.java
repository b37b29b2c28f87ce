/*
 * Edits a "one-to-one" mapping: the base class's reference-mapping settings plus an element type
 * and the list of EditableSimpleReference entries, kept in "ssibo" extensions. writeTo replaces
 * every "reference" extension with one per list entry, in list order.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

import java.util.List;

public class EditableOneToOneMapping extends EditableReferenceMapping {

    private String elementType;

    public EditableOneToOneMapping() {
        this((JDOExtendable) null);
    }

    public EditableOneToOneMapping(JDOExtendable src) {
        super(src);
    }

    public void readFrom(JDOExtendable src) {
        super.readFrom(src);
        if (src != null) {
        	elementType = readStringValue(src, "ssibo", "element-type", null);
        	
            // Each "reference" extension is wrapped and appended to the base class's list, after
            // any entries already there.
            JDOExtension[] refExts = src.getExtensionList("ssibo", "reference");
            for (int i = 0; i < refExts.length; i++) {
            	getReferences().add(new EditableSimpleReference(refExts[i]));
            }
        }
    }

    public void writeTo(JDOExtendable dst) {
        super.writeTo(dst);

        writeStringValue(dst, "ssibo", "element-type", this.elementType);

        dst.removeExtensions("ssibo", "reference");
        List list = getReferences();
        for (int i = 0; i < list.size(); i++) {
        	// The list must hold only EditableSimpleReference objects, or this cast fails.
        	EditableSimpleReference ref = (EditableSimpleReference) list.get(i);
            JDOExtension refExt = dst.addExtension("ssibo", "reference");
            ref.writeTo(refExt);
        }
    }

    /**
     * The base clear runs first, and it also empties the reference list.
     */
    public void clear() {
        super.clear();
        elementType = null;
    }

    public String getMappingName() {
        return "one-to-one";
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getElementType() {
        return elementType;
    }
}
