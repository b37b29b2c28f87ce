package com.norsanor.ide.objectedit;

import java.beans.PropertyEditorSupport;

/**
 * StringPropertyEditor represents string editor.
 * 
 * This editor should be used to edit String values.
 */
public class StringPropertyEditor extends PropertyEditorSupport {

	/**
	 * Sets String value by parsing the given string.
	 * 
	 * @param text
	 *            image String. Value should be a non-null String.
	 */
	public void setAsText(String text) {
		// The text is stored as it is, without parsing; null is accepted.
		setValue(text);
	}

	/**
	 * Gets property value as text string. Default textual representation relies
	 * on 'value.toString()' expression
	 * 
	 * @return String a text representation of the value
	 */
	public String getAsText() {
		// A null value is shown as "", so this never returns null.
		Object value = getValue();
		if (value != null)
			return value.toString();
		else
			return ""; //$NON-NLS-1$
	}
}
