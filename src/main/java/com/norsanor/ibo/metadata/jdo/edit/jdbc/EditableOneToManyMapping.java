/*
 * Edits a "one-to-many" mapping: on top of the base class's reference-mapping settings it keeps a
 * result type, an element type, the list of EditableSimpleReference entries and an optional key
 * mapping. readFrom fills these from "ssibo" extensions, and writeTo removes the same extensions
 * and rebuilds them from the current state. The key mapping lives two levels down, in a "mapping"
 * extension inside "key-mapping", whose value names the mapping kind.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;

import java.util.List;

public class EditableOneToManyMapping extends EditableReferenceMapping {

    private String resultType;
    private String elementType;
    private EditableMapping keyMapping;

    public EditableOneToManyMapping() {
        this((JDOExtendable) null);
    }

    public EditableOneToManyMapping(JDOExtendable src) {
        super(src);
    }

    public void readFrom(JDOExtendable src) {
        super.readFrom(src);
        if (src != null) {
            resultType = readStringValue(src, "ssibo", "result-type", null);
            elementType = readStringValue(src, "ssibo", "element-type", null);
            
            // References are appended to the list held by the base class, which the base clear
            // empties.
            JDOExtension[] refExts = src.getExtensionList("ssibo", "reference");
            for (int i = 0; i < refExts.length; i++) {
            	getReferences().add(new EditableSimpleReference(refExts[i]));
            }
            
            // Cleared first, so a source without a usable key mapping ends with none.
            this.keyMapping = null;
            JDOExtension keyExt = src.getExtension("ssibo", "key-mapping");
            if (keyExt != null) {
            	JDOExtension mappingExt = keyExt.getExtension("ssibo", "mapping");
            	if (mappingExt != null) {
            		// The extension's value names the kind; only "direct" builds a mapping, so any
            		// other value, such as "one-to-one", leaves the key mapping null.
            		String mappingName = mappingExt.getValue();
            		if (mappingName != null) {
            			// If building the direct mapping throws, the exception is dropped and the
            			// key mapping stays null.
            			try {
            				// only direct key mappings are supported
	            			if (mappingName.equals("direct")) {
	            				EditableMapping m = new EditableDirectMapping(mappingExt);
	            				if (m != null) {
	            					this.keyMapping = m;
	            				}
	            			}
            			}catch(Exception e) {
            				
            			}
            		}
            	}
	        }else{
	        	this.keyMapping = null;
	        }
        }
    }

    public void writeTo(JDOExtendable dst) {
        super.writeTo(dst);

        writeStringValue(dst, "ssibo", "result-type", this.resultType);
        writeStringValue(dst, "ssibo", "element-type", this.elementType);
        
        dst.removeExtensions("ssibo", "reference");
        List list = getReferences();
        for (int i = 0; i < list.size(); i++) {
        	// Every list entry must be an EditableSimpleReference, or this cast fails.
        	EditableSimpleReference ref = (EditableSimpleReference) list.get(i);
            JDOExtension refExt = dst.addExtension("ssibo", "reference");
            ref.writeTo(refExt);
        }
        
        // The key mapping writes itself into a fresh "mapping" extension nested under
        // "key-mapping", the same path readFrom looks in.
        dst.removeExtensions("ssibo", "key-mapping");
        if (this.keyMapping != null) {
            JDOExtension keyMappingExt = dst.addExtension("ssibo", "key-mapping");
            JDOExtension mappingExt = keyMappingExt.addExtension("ssibo", "mapping");
            this.keyMapping.writeTo(mappingExt);
        }
    }

    public void clear() {
        super.clear();
        resultType = null;
        elementType = null;
        keyMapping = null;
    }

    public String getMappingName() {
        return "one-to-many";
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public String getResultType() {
        return resultType;
    }
    
    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getElementType() {
        return elementType;
    }

    /**
     * Any EditableMapping can be set, but readFrom rebuilds one only from a "mapping" extension
     * whose value is "direct".
     */
    public void setKeyMapping(EditableMapping keyMapping) {
        this.keyMapping = keyMapping;
    }

    public EditableMapping getKeyMapping() {
        return keyMapping;
    }
}
