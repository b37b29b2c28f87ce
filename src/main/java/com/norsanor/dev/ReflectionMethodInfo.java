/*
 * Copies a reflected method's name, modifiers, return type, parameter types and declared
 * exceptions into the abstract method info. Return and parameter types become signatures and
 * exceptions plain class names.
 */
package com.norsanor.dev;

import java.lang.reflect.Method;

/**
 * Reflection based method info.
 */
class ReflectionMethodInfo extends AbstractMethodInfo {

	public ReflectionMethodInfo(ClassInfoProvider provider, Method method, String declaringClassName) {

		super(provider, declaringClassName);

		setName(method.getName());
		setModifiers(method.getModifiers());
		Class returnType = method.getReturnType();
		// A void return gives "V", because void.class is primitive and is listed in the primitive
		// tables.
		setReturnTypeSignature(TypeNames.getSignature(returnType));

		Class[] parameters = method.getParameterTypes();
		String[] parameterTypeSignatures = new String[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			parameterTypeSignatures[i] = TypeNames.getSignature(parameters[i]);
		}
		setParameterTypeSignatures(parameterTypeSignatures);

		Class[] exceptions = method.getExceptionTypes();
		String[] exceptionTypeNames = new String[exceptions.length];
		for (int i = 0; i < exceptions.length; i++) {
			exceptionTypeNames[i] = exceptions[i].getName();
		}
		setExceptionTypeNames(exceptionTypeNames);
	}
}
