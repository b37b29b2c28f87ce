/*
 * Creates ClassTypeMetadata objects. The investigation mode picks the implementation class from a
 * static table, a fresh instance is made for each request, and that instance is filled using the
 * factory's current class loader. Reflection mode and the factory's own loader are the defaults.
 */
package com.norsanor.ibo.metadata.types;

import com.norsanor.ibo.metadata.MetadataException;

import java.util.HashMap;

public final class ClassTypeMetadataFactory {

	public static final int INVESTIGATION_MODE_REFLECTION = 0;
	public static final int INVESTIGATION_MODE_BYTECODE = 1;

	public static ClassTypeMetadataFactory newFactory() {
		return new ClassTypeMetadataFactory();
	}

	private int investigationMode = INVESTIGATION_MODE_REFLECTION;
	private ClassLoader classLoader;

	/**
	 * Constructor.
	 */
	private ClassTypeMetadataFactory() {
		classLoader = getClass().getClassLoader();
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public void setInvestigationMode(int value) {
		investigationMode = value;
	}

	public int getInvestigationMode() {
		return investigationMode;
	}

	public ClassTypeMetadata newClassTypeMetadata(String fullClassName) throws MetadataException {
		// Only modes 0 (reflection) and 1 (bytecode) are registered, so any other value ends in
		// the MetadataException below.
		Class implClass = (Class) implementations.get(new Integer(investigationMode));
		if (implClass == null) {
			throw new MetadataException("No implementation found for investigation mode " + investigationMode);
		}
		ClassTypeMetadata impl;
		try {
			// newInstance needs a public no-argument constructor, which both registered classes
			// have implicitly.
			impl = (ClassTypeMetadata) implClass.newInstance();
		} catch (Exception ex) {
			throw new MetadataException("Failed to create implementation: " + implClass.getName(), ex);
		}
		// The loader is read at call time, so setClassLoader affects only later requests.
		impl.createMetadata(fullClassName, classLoader);
		return impl;
	}

	private static HashMap implementations = new HashMap();

	static {
		implementations.put(new Integer(INVESTIGATION_MODE_REFLECTION), ReflectionClassTypeMetadata.class);
		implementations.put(new Integer(INVESTIGATION_MODE_BYTECODE), ByteCodeClassTypeMetadata.class);
	}
}
