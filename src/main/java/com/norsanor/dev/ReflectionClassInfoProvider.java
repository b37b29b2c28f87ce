/*
 * Builds ClassInfo objects by loading classes through a ClassLoader and storing each result by
 * signature with the parent provider. getClassInfo asks the parent first, then parses the
 * signature to a type name, loads that class and wraps it in a ReflectionClassInfo. The loader is
 * picked on first use and kept afterwards.
 */
package com.norsanor.dev;

/**
 * Reflection based class info provider.
 */
public class ReflectionClassInfoProvider extends AbstractClassInfoProvider {

	private ClassLoader classLoader;

	public ReflectionClassInfoProvider() {
		this(null);
	}

	public ReflectionClassInfoProvider(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * Returns ClassInfo for specified type signature.
	 * 
	 * @see Signature#parse(String)
	 */
	public ClassInfo getClassInfo(String signature) throws ClassNotFoundException {

		// A non-null result from the parent is returned as is, so a signature stored by put below
		// is loaded only once.
		ClassInfo classInfo = super.getClassInfo(signature);
		if (classInfo != null) {
			return classInfo;
		}
		Signature sig = Signature.parse(signature);
		// Only the element type name is loaded, so for "[Ljava.lang.String;" this loads
		// java.lang.String and the array dimension is not used here.
		Class theClass = getClassLoader().loadClass(sig.getTypeName());
		classInfo = new ReflectionClassInfo(this, theClass);
		put(signature, classInfo);
		return classInfo;
	}
	
	/**
	 * Loads class using the provider's class loader.
	 * Understands primitive type names.
	 */
	public Class loadClass(String name) throws ClassNotFoundException {
		return TypeNames.classForName(getClassLoader(), name);
	}

	/**
	 * Fills the field on first call with the constructor-given loader, else this class's loader,
	 * else the system loader, and keeps that choice.
	 */
	private ClassLoader getClassLoader() {
		if (classLoader == null) {
			classLoader = getClass().getClassLoader();
		}
		if (classLoader == null) {
			classLoader = ClassLoader.getSystemClassLoader();
		}
		if (classLoader == null) {
			throw new IllegalStateException("No classloader found.");
		}
		return classLoader;
	}
}
