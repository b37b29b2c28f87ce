/*
 * Property editor for boolean and Boolean values that offers only true and false as choices.
 */
package com.norsanor.ide.objectedit;

import java.beans.PropertyEditorSupport;

/**
 * A support class to help PropertyEditord for Boolean or boolean
 * properties.
 */
public class BooleanPropertyEditor extends PropertyEditorSupport {

    private String[] tags = new String[] { Boolean.TRUE.toString(),
            Boolean.FALSE.toString() };

    public BooleanPropertyEditor() {
        super();
    }

    public String[] getTags() {
        return tags;
    }

    /**
     * Boolean.valueOf gives TRUE only for "true" in any letter case; any other text, null
     * included, gives FALSE.
     */
    public void setAsText(String text) {
        try {
            setValue(Boolean.valueOf(text));
        } catch (Exception ex) {
            setValue(Boolean.FALSE);
        }

    }

    /**
     * Returns an empty string if no value has been set.
     */
    public String getAsText() {
        Boolean value = (Boolean) getValue();
        if (value != null)
            return value.toString();
        return "";
    }

}
