/*
 * Converts a JDO null-value setting to and from display text for a property sheet, with a null
 * value meaning the setting is left at its default. The UNDEFINED label joins the localized
 * default text with the NONE value's name, and getTags offers that label first, followed by the
 * EXCEPTION, DEFAULT and NONE names.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.JDONullValue;

import java.beans.PropertyEditorSupport;

public class NullValuePropertyEditor extends PropertyEditorSupport {

    private String UNDEFINED = "(" + GlobalStrings.getString("text.default") + ": "                                                              // $NON-NLS-0$ $NON-NLS-1$
                               + JDONullValue.toString(JDONullValue.NONE) + ")";
    private String[] tags = {
            UNDEFINED, JDONullValue.toString(JDONullValue.EXCEPTION), JDONullValue.toString(JDONullValue.DEFAULT),
            JDONullValue.toString(JDONullValue.NONE)
    };

    @Override
    public void setAsText(String text) throws IllegalArgumentException {
        // Picking the UNDEFINED label clears the value to null; any other text goes to
        // JDONullValue.parse.
        if (text.equals(UNDEFINED)) {
            setValue(null);
        } else {
            setValue(JDONullValue.parse(text));
        }
    }

    @Override
    public String getAsText() {
        if (getValue() == null) {
            return UNDEFINED;
        }
        // If the stored value is not a JDONullValue, the cast throws and empty text is shown.
        try {
            return JDONullValue.toString((JDONullValue) getValue());
        } catch (Exception ex) {
            return ""; // $NON-NLS-0$
        }
    }

    @Override
    public String[] getTags() {
        return tags;
    }
}
