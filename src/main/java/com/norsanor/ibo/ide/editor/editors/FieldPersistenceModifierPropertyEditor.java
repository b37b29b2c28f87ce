/*
 * Bean property editor offering three choices: a localized "(none)" entry that stands for null,
 * and the text forms of PERSISTENT and NOT_PERSISTENT. setAsText turns the none text back into
 * null and passes any other text to FieldPersistenceModifier.parse.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.FieldPersistenceModifier;

import java.beans.PropertyEditorSupport;

public class FieldPersistenceModifierPropertyEditor extends PropertyEditorSupport {
	private String UNDEFINED = "(" + GlobalStrings.getString("text.none") + ")";

	private String[] tags = new String[] {
			UNDEFINED,
			FieldPersistenceModifier.toString(FieldPersistenceModifier.PERSISTENT),
			FieldPersistenceModifier.toString(FieldPersistenceModifier.NOT_PERSISTENT) };

	public void setAsText(String text) throws IllegalArgumentException {
		if (text.equals(UNDEFINED)) {
			setValue(null);
		} else {
			setValue(FieldPersistenceModifier.parse(text));
		}
	}

	public String getAsText() {
		try {
			if (getValue() == null) {
				return UNDEFINED;
			}
			return FieldPersistenceModifier.toString((FieldPersistenceModifier) getValue());
		} catch (Exception ex) {
			return "";
		}
	}

	public String[] getTags() {
		return tags;
	}

}
