/*
 * Property editor that offers JDO identity types as a fixed list of tags, where the first tag
 * stands for no value (null) and names datastore identity as the default.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;

import java.beans.PropertyEditorSupport;

public class IdentityTypePropertyEditor extends PropertyEditorSupport {

    /**
     * Built from the localized default text plus the DATASTORE name and matched exactly in
     * setAsText, so null and an explicit DATASTORE choice stay distinct.
     */
    private String UNDEFINED =  "(" + GlobalStrings.getString("text.default") +
                                ": " + JDOIdentityType.toString(JDOIdentityType.DATASTORE) +
                                ")";

    private String[] tags = new String[] { UNDEFINED,
    									   JDOIdentityType.toString(JDOIdentityType.APPLICATION),
    									   JDOIdentityType.toString(JDOIdentityType.DATASTORE),
    									   JDOIdentityType.toString(JDOIdentityType.NONDURABLE) };
    
    public void setAsText(String text) throws IllegalArgumentException {
        if(text.equals(UNDEFINED)) {
            setValue(null);
        } else {
            setValue(JDOIdentityType.parse(text));
        }
    }
    
    public String getAsText() {
        if (getValue() == null) {
            return UNDEFINED;
        }
        // Any failure while converting yields an empty string instead of an exception.
        try {
			return JDOIdentityType.toString((JDOIdentityType)getValue());
		} catch (Exception ex) {
			return "";
		}
    }
    
    public String[] getTags() {
        return tags;
    }
}
