/*
 * Copies a reflected constructor's name, modifiers, parameter types and declared exceptions into
 * the abstract constructor info for the given provider and declaring class name. Parameters are
 * stored as type signatures and exceptions as plain class names.
 */
package com.norsanor.dev;

import java.lang.reflect.Constructor;

/**
 * Reflection based constructor info object.
 */
class ReflectionConstructorInfo extends AbstractConstructorInfo {

	public ReflectionConstructorInfo(ClassInfoProvider provider, Constructor constructor, String declaringClassName) {

		super(provider, declaringClassName);

		setName(constructor.getName());
		setModifiers(constructor.getModifiers());

		Class[] parameters = constructor.getParameterTypes();
		String[] parameterTypeSignatures = new String[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			// For example, int.class gives "I", String.class gives "Ljava.lang.String;" and
			// int[].class gives "[I".
			parameterTypeSignatures[i] = TypeNames.getSignature(parameters[i]);
		}
		setParameterTypeSignatures(parameterTypeSignatures);

		Class[] exceptions = constructor.getExceptionTypes();
		String[] exceptionTypeNames = new String[exceptions.length];
		for (int i = 0; i < exceptions.length; i++) {
			// Exceptions keep the Class.getName form, such as java.io.IOException, not the L...;
			// signature form.
			exceptionTypeNames[i] = exceptions[i].getName();
		}
		setExceptionTypeNames(exceptionTypeNames);
	}
}
