package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.ExtendedProperties;
import com.norsanor.ibo.metadata.jdo.JDOExtendable;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOMetadataUtils;

import java.util.Iterator;

/**
 * Editable mapping for constant properties.
 * 
 *
 */
public class EditableCodeMapping extends EditableDirectMapping {


	private ExtendedProperties codes;
    

	public EditableCodeMapping() {
	    this(null);
	}


	public EditableCodeMapping(JDOExtendable jdoExtendable) {
	    super(jdoExtendable);
	}


	/** 		
	 * Reads the mapping from XML meta data. If the extendable is null, the properties
	 * of this class are not touched at all.
	 *
     * @param jdoExtendable the extendable instance
	 */
	public void readFrom(JDOExtendable jdoExtendable) {
	    super.readFrom(jdoExtendable);
	    if (jdoExtendable == null) {
	        return;
	    }
		// When a codes extension is present, the read properties replace the codes. Otherwise the
		// existing codes are emptied so no stale entries remain.
		JDOExtension codeExt = jdoExtendable.getExtension("ssibo", "codes");
		if (codeExt != null) {
			codes = JDOMetadataUtils.readExtendedProperties(codeExt, "ssibo");
		} else {
			getCodes().clear();
		}
	}
	
	
	/** 		
	 * Writes the mapping to XML meta data into a given extendable instance.
	 *
     * @param jdoExtendable the extendable instance
	 */
	public void writeTo(JDOExtendable jdoExtendable) {
	    super.writeTo(jdoExtendable);
	    // getCodes never returns null.
	    ExtendedProperties codeProps = getCodes();
		if (codeProps.size() > 0) {
			// An existing codes extension is reused with its children removed, so only one codes
			// extension exists and no code is written twice.
			JDOExtension codeExt = jdoExtendable.getExtension("ssibo", "codes");
			if (codeExt != null) {
				codeExt.removeExtensions();
			} else {
				codeExt = jdoExtendable.addExtension("ssibo", "codes");
			}
			// Each code becomes a child extension whose key is the property name.
			for (Iterator it = codeProps.keySet().iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                String value = codeProps.getProperty(key);
                codeExt.addExtension("ssibo", key, value);
            }
		} else {
            // With no codes, the extension is removed instead of being left empty.
            jdoExtendable.removeExtensions("ssibo", "codes");
		}
	}
	
	
    public void clear() {
        super.clear();
        getCodes().clear();
    }


    public String getMappingName() {
        return "code";
    }


	/** 
	 * Returns editable properties to modify the constant value dependency on the used
	 * constant value.
	 *
	 * @return the editable constants
	 */
	public ExtendedProperties getCodes() {
		// Created lazily, so callers can edit the codes before any read.
		if (codes == null) {
			codes = new ExtendedProperties();
		}
		return codes;
	}
}
