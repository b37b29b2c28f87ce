/*
 * Property editor for an object id generator whose text form is the generator's class name.
 * Choosing NONE clears the value, while any other text sets the class name on the current
 * generator or on a new one. Tags are rebuilt by each constructor into a static array that all
 * instances share: NONE first, then the known generator names in sorted order. The custom editor
 * is an ObjectIdGeneratorPropertyPane, and updateCustomEditor passes the current value to it.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableObjectIdGenerator;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ObjectIdGeneratorUtilities;
import com.norsanor.ide.objectedit.CustomPropertyEditorSupport;

import java.awt.Component;
import java.util.Arrays;

public class ObjectIdGeneratorPropertyEditor extends CustomPropertyEditorSupport {
	public static final String NONE = "(" + GlobalStrings.getString("text.none") + ")"; // $NON-NLS-0$ $NON-NLS-1$
	/**
	 * Static, so every new editor overwrites the tags seen by all instances.
	 */
	private static String[] tags;

	public ObjectIdGeneratorPropertyEditor() {
		String[] generatorNames = ObjectIdGeneratorUtilities.getGeneratorNames();
		Arrays.sort(generatorNames);
		// One extra slot is kept for NONE, so the names {"b","a"} give {NONE,"a","b"}.
		tags = new String[generatorNames.length + 1];
		tags[0] = NONE;
		System.arraycopy(generatorNames, 0, tags, 1, generatorNames.length);
	}

	public String[] getTags() {
		return tags;
	}

	/**
	 * A null value shows as NONE. A generator with a blank class name shows the
	 * "unknown" text.
	 */
	public String getAsText() {
		EditableObjectIdGenerator value = (EditableObjectIdGenerator) getValue();
		if (value != null) {
			String className = value.getClassName();
			if (className == null || className.trim().length() == 0) {
				return GlobalStrings.getString("text.unknown");
			} else {
				return className;
			}
		} else {
			return NONE;
		}
	}

	public void setAsText(String text) throws IllegalArgumentException {
		if (text == null || text.equals(NONE)) {
			setValue(null);
		} else {
			// An existing generator is reused so that only its class name changes and its other
			// settings, such as its properties, stay as they were.
			EditableObjectIdGenerator generator = (EditableObjectIdGenerator) getValue();
			if (generator == null) {
				generator = new EditableObjectIdGenerator();
			}
			generator.setClassName(text);
			setValue(generator);
		}
	}

	protected Component createCustomEditor() {
		return new ObjectIdGeneratorPropertyPane(this);
	}

	protected void updateCustomEditor() {
		// The cast relies on the custom editor having been created by createCustomEditor.
		ObjectIdGeneratorPropertyPane pane = (ObjectIdGeneratorPropertyPane) getCustomEditor();
		pane.setValue((EditableObjectIdGenerator) getValue());
	}
}
