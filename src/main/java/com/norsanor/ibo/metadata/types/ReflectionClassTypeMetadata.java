/*
 * Gathers field metadata by loading the class through the given loader and reading its declared
 * fields, which excludes inherited ones, recording each field's type name and modifiers. Any
 * failure becomes a MetadataException.
 */
package com.norsanor.ibo.metadata.types;

import com.norsanor.ibo.metadata.MetadataException;

import java.lang.reflect.Field;

public class ReflectionClassTypeMetadata extends AbstractClassTypeMetadata {

	public void createMetadata(String fullClassName, ClassLoader classLoader) throws MetadataException {
		super.createMetadata(fullClassName, classLoader);
		try {
			Class clazz = getClassLoader().loadClass(fullClassName);
			Field[] fields = clazz.getDeclaredFields();
			for (int i=0; i<fields.length; i++) {
				addFieldMetadata(fields[i].getName(), fields[i].getType().getName(), fields[i].getModifiers());
			}
		} catch (Exception ex) {
			throw new MetadataException("Failed to investigate class "+fullClassName, ex);
		}
	}
}
