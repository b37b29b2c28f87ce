/*
 * Property editor for nullable Boolean values, offering three choices: a localised 'none' entry,
 * true and false.
 */
package com.norsanor.ide.objectedit;

import com.norsanor.util.Strings;

import java.beans.PropertyEditorSupport;

/**
 * A support class to help PropertyEditord for Boolean (object)
 * properties. 
 */
public class BooleanObjectPropertyEditor extends PropertyEditorSupport {

    /* Internationalization */
    private static final String NONE = Strings.getString(
            BooleanObjectPropertyEditor.class, "text.none");

    private String[] tags = new String[] { NONE, Boolean.TRUE.toString(),
            Boolean.FALSE.toString() };

    public BooleanObjectPropertyEditor() {
        super();
    }

    public String[] getTags() {
        return tags;
    }

    /**
     * Matching is exact and case-sensitive: only "true" and "false" map to values. Any other text,
     * including the 'none' tag or null, sets the value to null.
     */
    public void setAsText(String text) {
        if (text != null && text.equals(Boolean.TRUE.toString())) {
            setValue(Boolean.TRUE);
        } else if (text != null && text.equals(Boolean.FALSE.toString())) {
            setValue(Boolean.FALSE);
        } else {
            setValue(null);
        }

    }

    /**
     * A null value is shown as an empty string, not as the 'none' tag text.
     */
    public String getAsText() {
        Boolean value = (Boolean) getValue();
        if (value != null)
            return value.toString();
        return "";
    }

}
