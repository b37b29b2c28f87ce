package com.norsanor.ide.objectedit;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

/**
 * Static helpers over java.beans descriptors. Read and write failures are printed and then
 * swallowed.
 */
public class PropertyUtils {

	/**
	 * Check if property described with property descriptor object is readable.
	 * 
	 * @param descriptor
	 *            Property descriptor
	 * @return True if property has read method and therefore is readable, false
	 *         otherwise
	 */
	public static boolean isReadable(PropertyDescriptor descriptor) {
		return descriptor.getReadMethod() != null;
	}

	/**
	 * Check if property described with property descriptor object is writeable.
	 * 
	 * @param descriptor
	 *            Property descriptor
	 * @return True if property has write method and therefore is writeable,
	 *         false otherwise
	 */
	public static boolean isWriteable(PropertyDescriptor descriptor) {
		return descriptor.getWriteMethod() != null;
	}

	/**
	 * Reads property value from given object.
	 * 
	 * @param descriptor
	 *            Property descriptor
	 * @param object
	 *            Object
	 * @return Property value
	 */
	public static Object readValue(PropertyDescriptor descriptor, Object object) {
		try {
			// A null argument list calls the getter with no arguments. Any failure, including a
			// missing read method, prints a trace and returns null, so a failure cannot be told
			// apart from a null property value.
			return descriptor.getReadMethod().invoke(object, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes property value to given object.
	 * 
	 * @param descriptor
	 *            Property descriptor
	 * @param object
	 *            Object
	 * @param value
	 *            Value to write
	 */
	public static void writeValue(PropertyDescriptor descriptor, Object object, Object value) {

		try {
			// A missing setter, a wrong value type or an exception from the setter is printed and
			// ignored; the caller is not told.
			descriptor.getWriteMethod().invoke(object, value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Creates new instance of property editor for given property.
	 * 
	 * @param descriptor
	 *            Property descriptor
	 * @return new instance of property editor for given property
	 */
	public static PropertyEditor createPropertyEditor(PropertyDescriptor descriptor) {
		PropertyEditor editor = null;
		Class editorClass = descriptor.getPropertyEditorClass();
		if (editorClass != null) {
			try {
				// The descriptor's own editor class wins. If it cannot be instantiated, the editor
				// registered for the property type is used instead.
				editor = (PropertyEditor) editorClass.newInstance();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// This may still return null when no editor is registered for the type.
		if (editor == null)
			editor = PropertyEditorManager.findEditor(descriptor.getPropertyType());

		return editor;
	}
}
