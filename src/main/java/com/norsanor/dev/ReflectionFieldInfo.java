/*
 * Copies a reflected field's name, modifiers and type into the abstract field info, storing the
 * type as a signature such as "J" for long.
 */
package com.norsanor.dev;

import java.lang.reflect.Field;

/**
 * Reflection based field info object.
 */
class ReflectionFieldInfo extends AbstractFieldInfo {

	public ReflectionFieldInfo(ClassInfoProvider provider, Field field, String declaringClassName) {

		super(provider, declaringClassName);

		setName(field.getName());
		setModifiers(field.getModifiers());
		Class type = field.getType();
		setTypeSignature(TypeNames.getSignature(type));
	}
}
