package com.norsanor.dev;

import com.norsanor.util.ArrayUtils;

/**
 * Utility methods for handling type names and signatures.
 */
public final class TypeNames {

	public static final char byteTypeChar = 'B';
	public static final char charTypeChar = 'C';
	public static final char doubleTypeChar = 'D';
	public static final char floatTypeChar = 'F';
	public static final char intTypeChar = 'I';
	public static final char longTypeChar = 'J';
	public static final char shortTypeChar = 'S';
	public static final char booleanTypeChar = 'Z';
	public static final char voidTypeChar = 'V';

	public static final String byteType = "B";
	public static final String charType = "C";
	public static final String doubleType = "D";
	public static final String floatType = "F";
	public static final String intType = "I";
	public static final String longType = "J";
	public static final String shortType = "S";
	public static final String booleanType = "Z";
	public static final String voidType = "V";

	public static final char objectPrefixChar = 'L';
	public static final char objectPostfixChar = ';';
	public static final String objectPrefix = "L";
	public static final String objectPostfix = ";";
	
	public static final char arrayPrefixChar = '[';
	public static final String arrayPrefix = "[";
	
	/**
	 * These four arrays and both wrapper arrays share one index order. Lookups use an index found
	 * in one array to read another, so reorder them all together.
	 */
	public static final char[] primitiveTypeSignatureChars = { byteTypeChar, charTypeChar, doubleTypeChar,
			floatTypeChar, intTypeChar, longTypeChar, shortTypeChar, booleanTypeChar, voidTypeChar };

	public static final String[] primitiveTypeSignatures = { byteType, charType, doubleType, floatType, intType,
			longType, shortType, booleanType, voidType };

	public static final String[] primitiveTypeNames = { byte.class.getName(), char.class.getName(),
			double.class.getName(), float.class.getName(), int.class.getName(), long.class.getName(),
			short.class.getName(), boolean.class.getName(), void.class.getName() };

	public static final Class[] primitiveTypes = { byte.class, char.class, double.class, float.class, int.class,
			long.class, short.class, boolean.class, void.class };

	/**
	 * Its order matches primitiveTypeNames, so index 4 is "int" here and Integer there.
	 */
	public static final String[] wrapperClassNames = { Byte.class.getName(),
		Character.class.getName(),
		Double.class.getName(),
		Float.class.getName(),
		Integer.class.getName(),
		Long.class.getName(),
		Short.class.getName(),
		Boolean.class.getName(),
		Void.class.getName()
	};

	/**
	 * Same order as wrapperClassNames and the primitive arrays, so getPrimitiveWrapper can share
	 * their index.
	 */
	public static final Class[] wrapperClasses = { Byte.class,
		Character.class,
		Double.class,
		Float.class,
		Integer.class,
		Long.class,
		Short.class,
		Boolean.class,
		Void.class
	};

	/**
	 * An array's class name is already descriptor-like, e.g. "[I" or "[Ljava.lang.String;". It
	 * uses dots, not slashes.
	 */
	public static String getSignature(Class theClass) {
		if (theClass.isArray()) {
			return theClass.getName();
		}
		if (theClass.isPrimitive()) {
			// All nine primitives, including void, are listed, so idx is never negative here.
			int idx = ArrayUtils.indexOf(primitiveTypeNames, theClass.getName());
			return primitiveTypeSignatures[idx];
		}
		// Object types become "L" + name + ";", keeping dots and any '$' of nested classes.
		return "L" + theClass.getName() + ";";
	}

	/**
	 * Returns a type name for specified type signature.
	 */
	public static String getName(String signature) {
		Signature sig = new Signature(signature);
		return sig.getTypeName();
	}

	/**
	 * Returns a display name for specified type signature.
	 */
	public static String getDisplayName(String signature) {
		Signature sig = new Signature(signature);
		return sig.toString();
	}

	/**
	 * Returns true if specified type name is primitive.
	 * 
	 * @param typeName 
	 * 			a type name (not signature)
	 */
	public static boolean isPrimitive(String typeName) {
		// Expects names like "int". A signature like "I" returns false.
		return ArrayUtils.contains(primitiveTypeNames, typeName);
	}

	/**
	 * Returns true if specified class is primitive.
	 * 
	 * @param type
	 *            the class
	 */
	public static boolean isPrimitive(Class type) {
		return ArrayUtils.contains(primitiveTypes, type);
	}

	/**
	 * Returns a primitive class for specified type name.
	 * 
	 * @throws IllegalArgumentException
	 *             if specified type name doesn't represent a primitive type.
	 */
	public static Class getPrimitiveType(String typeName) {
		int idx = ArrayUtils.indexOf(primitiveTypeNames, typeName);
		if (idx >= 0) {
			return primitiveTypes[idx];
		}
		throw new IllegalArgumentException("Not a primitive type name: " + typeName);
	}
	
	/**
	 * Returns a wrapper class for specified primitive type name.
	 * 
	 * @throws IllegalArgumentException
	 *             if specified type name doesn't represent a primitive type.
	 */
	public static Class getPrimitiveWrapper(String typeName) {
		// The same index picks the wrapper, e.g. "int" gives java.lang.Integer.
		int idx = ArrayUtils.indexOf(primitiveTypeNames, typeName);
		if (idx >= 0) {
			return wrapperClasses[idx];
		}
		throw new IllegalArgumentException("Not a primitive type: " + typeName);
	}

	/**
	 * Returns a wrapper class for specified primitive class.
	 * 
	 * @throws IllegalArgumentException
	 *             if specified class doesn't represent a primitive type.
	 */
	public static Class getPrimitiveWrapper(Class primitiveType) {
		int idx = ArrayUtils.indexOf(primitiveTypes, primitiveType);
		if (idx >= 0) {
			return wrapperClasses[idx];
		}
		throw new IllegalArgumentException("Not a primitive type: " + primitiveType.getName());
	}
	
	/**
	 * Returns true if specified class name represents primitive wrapper type
	 * java.lang.Boolean, java.lang.Character, java.lang.Byte, java.lang.Short,
	 * java.lang.Integer, java.lang.Long, java.lang.Float,
	 * java.lang.Double or java.lang.Void
	 * 
	 * @param className
	 *            a class name
	 */
	public static boolean isPrimitiveWrapper(String className) {
		return ArrayUtils.contains(wrapperClassNames, className);
	}

	/**
	 * Returns true if specified class represents primitive wrapper type
	 * java.lang.Boolean, java.lang.Character, java.lang.Byte, java.lang.Short,
	 * java.lang.Integer, java.lang.Long, java.lang.Float,
	 * java.lang.Double or java.lang.Void
	 * 
	 * @param theClass
	 *            a class object
	 */
	public static boolean isPrimitiveWrapper(Class theClass) {
		return ArrayUtils.contains(wrapperClasses, theClass);
	}
	
	/**
	 * Returns true if specified class is byte, int, long, float or double,
	 * or the wrapper class of one of these.
	 * 
	 * @param type
	 * 			a class object
	 */
	public static boolean isNumber(Class type) {
		// Only byte, int, long, float and double count. Short, char, boolean and their wrappers
		// give false.
		return type == Byte.class || type == byte.class ||
			type == Integer.class || type == int.class ||
			type == Long.class || type == long.class ||
			type == Float.class || type == float.class ||
			type == Double.class || type == double.class;
	}	
	
	/**
	 * Returns java.lang.Class for specified class or primitive type name.
	 */
	public static Class classForName(String typeName) throws ClassNotFoundException {
		// Uses the system loader, not the caller's loader.
		return classForName(ClassLoader.getSystemClassLoader(), typeName);
	}

	/**
	 * Returns java.lang.Class for specified class or primitive type name.
	 */
	public static Class classForName(ClassLoader classLoader, String typeName) throws ClassNotFoundException {
		// Primitive names are answered from the table, because a class loader cannot load them.
		if (isPrimitive(typeName)) {
			return getPrimitiveType(typeName);
		}
		try {
			return classLoader.loadClass(typeName);
		} catch (ClassNotFoundException e) {
			// Retries with a "java.lang." prefix so short names like "String" resolve. If both
			// attempts fail, the second exception propagates and the first is discarded.
			return classLoader.loadClass("java.lang." + typeName);
		}
	}

	private TypeNames() {
	}
}
