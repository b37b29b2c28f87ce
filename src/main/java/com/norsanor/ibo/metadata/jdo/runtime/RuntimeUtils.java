package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.dev.DevUtils;
import com.norsanor.dev.TypeNames;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.TypeCategories;
import com.norsanor.ibo.metadata.types.FieldTypeMetadata;
import com.norsanor.util.ArrayUtils;

import java.lang.reflect.Modifier;

/**
 * Static helpers that sort field types into numeric categories and derive JDO defaults from them.
 * Categories: 10 simple, 11 simple array, 20/21 persistence-capable object or array, 30/31 other
 * object or array, 40 LOB, 41 LOB array, 100 collection, 200 map, -1 multi-dimensional array.
 */
public class RuntimeUtils {
	/**
	 * Class cache filled lazily through loadClass. The static arrays below are initialized in
	 * textual order, and each one reuses any entry an earlier array has already loaded.
	 */
	static Class collectionClass;
	static Class mapClass;

	static Class booleanClass;
	static Class byteClass;
	static Class shortClass;
	static Class integerClass;
	static Class longClass;
	static Class characterClass;
	static Class floatClass;
	static Class doubleClass;
	static Class bigIntegerClass;
	static Class bigDecimalClass;
	static Class numberClass;
	static Class stringClass;
	static Class utilDateClass;
	static Class localeClass;
	static Class sqlDateClass;
	static Class timestampClass;
	static Class sqlTimeClass;

	static Class blobClass;
	static Class clobClass;
	static Class inputStreamClass;
	static Class readerClass;
	static Class objectClass;

	/**
	 * Fully qualified names compared with fieldType.getTypeName(). Primitives give names such as
	 * "int".
	 */
	private static String[] SIMPLE_TYPE_NAMES = {
			boolean.class.getName(),
			byte.class.getName(),
			short.class.getName(),
			int.class.getName(),
			long.class.getName(),
			char.class.getName(),
			float.class.getName(),
			double.class.getName(),
			(booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass).getName(),
			(byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass).getName(),
			(shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass).getName(),
			(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass).getName(),
			(longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass).getName(),
			(characterClass == null ? (characterClass = loadClass("java.lang.Character")) : characterClass).getName(),
			(floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass).getName(),
			(doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass).getName(),
			(bigIntegerClass == null ? (bigIntegerClass = loadClass("java.math.BigInteger")) : bigIntegerClass).getName(),
			(bigDecimalClass == null ? (bigDecimalClass = loadClass("java.math.BigDecimal")) : bigDecimalClass).getName(),
			(numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).getName(),
			(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName(),
			(utilDateClass == null ? (utilDateClass = loadClass("java.util.Date")) : utilDateClass).getName(),
			(localeClass == null ? (localeClass = loadClass("java.util.Locale")) : localeClass).getName(),
			(sqlDateClass == null ? (sqlDateClass = loadClass("java.sql.Date")) : sqlDateClass).getName(),
			(timestampClass == null ? (timestampClass = loadClass("java.sql.Timestamp")) : timestampClass).getName(),
			(sqlTimeClass == null ? (sqlTimeClass = loadClass("java.sql.Time")) : sqlTimeClass).getName() };

	/**
	 * Unlike SIMPLE_TYPE_NAMES, this omits byte, char, Byte, Character and Locale. Byte and char
	 * arrays are LOB arrays (41), and Locale[] falls through to 31.
	 */
	private static String[] SIMPLE_ARRAY_TYPE_NAMES = {
			boolean.class.getName(),
			short.class.getName(),
			int.class.getName(),
			long.class.getName(),
			float.class.getName(),
			double.class.getName(),
			(booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass).getName(),
			(shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass).getName(),
			(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass).getName(),
			(longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass).getName(),
			(floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass).getName(),
			(doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass).getName(),
			(bigIntegerClass == null ? (bigIntegerClass = loadClass("java.math.BigInteger")) : bigIntegerClass).getName(),
			(bigDecimalClass == null ? (bigDecimalClass = loadClass("java.math.BigDecimal")) : bigDecimalClass).getName(),
			(numberClass == null ? (numberClass = loadClass("java.lang.Number")) : numberClass).getName(),
			(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName(),
			(utilDateClass == null ? (utilDateClass = loadClass("java.util.Date")) : utilDateClass).getName(),
			(sqlDateClass == null ? (sqlDateClass = loadClass("java.sql.Date")) : sqlDateClass).getName(),
			(timestampClass == null ? (timestampClass = loadClass("java.sql.Timestamp")) : timestampClass).getName(),
			(sqlTimeClass == null ? (sqlTimeClass = loadClass("java.sql.Time")) : sqlTimeClass).getName() };

	/**
	 * Matched through DevUtils.implementsInterface, so implementing classes count as LOBs too.
	 */
	private static String[] LOB_INTERFACE_NAMES = {
			(blobClass == null ? (blobClass = loadClass("java.sql.Blob")) : blobClass).getName(),
			(clobClass == null ? (clobClass = loadClass("java.sql.Clob")) : clobClass).getName() };

	/**
	 * Matched by exact name or through DevUtils.extendsClass, so subclasses of InputStream and
	 * Reader count as LOBs.
	 */
	private static String[] LOB_CLASS_NAMES = {
			(inputStreamClass == null ? (inputStreamClass = loadClass("java.io.InputStream")) : inputStreamClass).getName(),
			(readerClass == null ? (readerClass = loadClass("java.io.Reader")) : readerClass).getName() };

	private static String[] LOB_ARRAY_TYPE_NAMES = {
			byte.class.getName(),
			char.class.getName(),
			(byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass).getName(),
			(characterClass == null ? (characterClass = loadClass("java.lang.Character")) : characterClass).getName() };

	/**
	 * Short names without a package, used by expandClassName. For example, "Integer" expands to
	 * "java.lang.Integer".
	 */
	private static String[] JAVA_LANG_TYPES = new String[] {
			DevUtils.extractClassName(
					(objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass).getName()),
			DevUtils.extractClassName(
					(booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass).getName()),
			DevUtils.extractClassName((byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass).getName()),
			DevUtils.extractClassName(
					(shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass).getName()),
			DevUtils.extractClassName(
					(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass).getName()),
			DevUtils.extractClassName((longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass).getName()),
			DevUtils.extractClassName(
					(characterClass == null ? (characterClass = loadClass("java.lang.Character")) : characterClass).getName()),
			DevUtils.extractClassName(
					(floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass).getName()),
			DevUtils.extractClassName(
					(doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass).getName()),
			DevUtils.extractClassName(
					(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass).getName()) };

	private static String[] JAVA_MATH_TYPES = new String[] {
			DevUtils.extractClassName((bigIntegerClass == null ? (bigIntegerClass = loadClass("java.math.BigInteger")) : bigIntegerClass)
					.getName()),
			DevUtils.extractClassName((bigDecimalClass == null ? (bigDecimalClass = loadClass("java.math.BigDecimal")) : bigDecimalClass)
					.getName()) };

	private static String[] JAVA_UTIL_TYPES = new String[] {
			DevUtils.extractClassName((utilDateClass == null ? (utilDateClass = loadClass("java.util.Date")) : utilDateClass)
					.getName()),
			DevUtils.extractClassName((localeClass == null ? (localeClass = loadClass("java.util.Locale")) : localeClass)
					.getName()) };

	/**
	 * Returns null and names that DevUtils.hasPackage reports as qualified unchanged. "Date"
	 * always expands to java.util.Date, never java.sql.Date.
	 */
	public static String expandClassName(ClassMappingMetadata classMapping, String className) {
		if (className != null && !DevUtils.hasPackage(className)) {
			if (ArrayUtils.contains(JAVA_LANG_TYPES, className)) {
				return "java.lang." + className;
			} else if (ArrayUtils.contains(JAVA_MATH_TYPES, className)) {
				return "java.math." + className;
			} else if (ArrayUtils.contains(JAVA_UTIL_TYPES, className)) {
				return "java.util." + className;
			} else {
				// classMapping is only dereferenced here, so it must be non-null when an unlisted
				// short name is passed. For example, with mapping class com.x.Order, "Item"
				// becomes "com.x.Item"; with a mapping class in no package it stays "Item".
				String packageName = DevUtils.extractPackageName(classMapping.getFullClassName());
				return packageName == null ? className : packageName + '.' + className;
			}

		} else {
			return className;
		}
	}

	/**
	 * Returns the category of the type: 10 simple type, 11 simple type array,
	 * 30 other object, 31 other object array, 40 LOB, 41 LOB array,
	 * 100 collection, 200 map, -1 multi-dimensional array.
	 * 
	 * @throws MetadataException if the type cannot be loaded
	 */
	public static int getTypeCategory(FieldTypeMetadata fieldType, ClassLoader classLoader) throws MetadataException {
		Class theType;
		try {
			// Loaded with the caller's class loader, not the one behind loadClass. For arrays the
			// type name is compared with element names such as "byte", so theType is the element
			// type.
			theType = TypeNames.classForName(classLoader, fieldType.getTypeName());
		} catch (ClassNotFoundException ex) {
			throw MetadataException.create("[MDEX#10003]", ex, new Object[] { fieldType.getTypeName() });
		}

		if (fieldType.isArray()) {
			if (fieldType.getArrayDimensions() == 1) {
				// Must run before the simple-array check so byte[], char[], Byte[] and Character[]
				// give 41, not 11.
				if (ArrayUtils.contains(LOB_ARRAY_TYPE_NAMES, fieldType.getTypeName())) {
					return TypeCategories.LOB_ARRAY;
				} else {
					// Arrays whose element type is itself a LOB type return 40 here, not 41.
					for (int i = 0; i < LOB_INTERFACE_NAMES.length; i++) {
						if (DevUtils.implementsInterface(theType, LOB_INTERFACE_NAMES[i])) {
							return TypeCategories.LOB;
						}
					}
					for (int i = 0; i < LOB_CLASS_NAMES.length; i++) {
						if (theType.getName().equals(LOB_CLASS_NAMES[i])) {
							return TypeCategories.LOB;
						}
						if (DevUtils.extendsClass(theType, LOB_CLASS_NAMES[i])) {
							return TypeCategories.LOB;
						}
					}
					// For example, int[] and String[] give 11.
					if (ArrayUtils.contains(SIMPLE_ARRAY_TYPE_NAMES, fieldType.getTypeName())) {
						return TypeCategories.SIMPLE_ARRAY;
					}
					return TypeCategories.NON_PC_CLASS_ARRAY;
				}
			} else {
				// multi-dimensional arrays are not categorized
				return TypeCategories.UNSUPPORTED;
			}
		} else {
			// the passed in type is not an array

			if (ArrayUtils.contains(LOB_INTERFACE_NAMES, theType.getName())) {
				return TypeCategories.LOB;
			}
			// Blob and Clob themselves match the exact-name check above. Their implementations are
			// caught here.
			for (int i = 0; i < LOB_INTERFACE_NAMES.length; i++) {
				if (DevUtils.implementsInterface(theType, LOB_INTERFACE_NAMES[i])) {
					return TypeCategories.LOB;
				}
			}
			// any type that extends the LOB class
			for (int i = 0; i < LOB_CLASS_NAMES.length; i++) {
				if (theType.getName().equals(LOB_CLASS_NAMES[i])) {
					return TypeCategories.LOB;
				}
				if (DevUtils.extendsClass(theType, LOB_CLASS_NAMES[i])) {
					return TypeCategories.LOB;
				}
			}

			// Runs after the LOB checks and before the collection and map checks. The order
			// decides the category of any type that matches more than one list.
			if (ArrayUtils.contains(SIMPLE_TYPE_NAMES, fieldType.getTypeName())) {
				return TypeCategories.SIMPLE;
			}

			// Collection is tested before Map, so a type implementing both gives 100.
			if (DevUtils.implementsInterface(theType, (collectionClass == null ? (collectionClass = loadClass("java.util.Collection"))
					: collectionClass).getName())) {
				return TypeCategories.COLLECTION;
			}

			if (DevUtils.implementsInterface(theType, (mapClass == null ? (mapClass = loadClass("java.util.Map")) : mapClass)
					.getName())) {
				return TypeCategories.MAP;
			}

			// This is the fallback for any other object type. The provider-aware overload may turn
			// it into 20.
			return TypeCategories.NON_PC_CLASS;
		}
	}

	/**
	 * Returns the category from getTypeCategory(), with other objects (30)
	 * turned into 20 and other object arrays (31) turned into 21 when the
	 * type is persistence capable.
	 * 
	 * @throws MetadataException if the type cannot be loaded
	 */
	public static int getTypeCategory(RuntimeMetadataProvider provider, FieldTypeMetadata fieldType) throws MetadataException {
		int category = getTypeCategory(fieldType, provider.getClassLoader());
		// Only 30 and 31 can be promoted. For 31 the check uses the element type name.
		if (category == TypeCategories.NON_PC_CLASS) {
			// convert a complex object field to a special object field if it is persistence capable
			if (provider.isClassPersistenceCapable(fieldType.getTypeName())) {
				return TypeCategories.PC_CLASS;
			}
		}

		else if (category == TypeCategories.NON_PC_CLASS_ARRAY) {
			// convert an array of objects field to a special array field if the object type is persistence capable
			if (provider.isClassPersistenceCapable(fieldType.getTypeName())) {
				return TypeCategories.PC_CLASS_ARRAY;
			}
		}
		return category;
	}

	/**
	 * Returns the default persistence modifier (NONE or PERSISTENT) for the field.
	 * 
	 * @throws MetadataException if the type cannot be loaded
	 */
	public static JDOFieldPersistenceModifier getDefaultPersistenceModifier(RuntimeMetadataProvider provider, FieldTypeMetadata fieldType) throws MetadataException {
		// Static, final and transient fields are never persisted.
		if (Modifier.isStatic(fieldType.getModifiers()))
			return JDOFieldPersistenceModifier.NONE;
		// Final fields are treated like static and transient ones and get NONE.
		if (Modifier.isFinal(fieldType.getModifiers()))
			return JDOFieldPersistenceModifier.NONE;
		if (Modifier.isTransient(fieldType.getModifiers()))
			return JDOFieldPersistenceModifier.NONE;

		// Categories 30, 31 and -1 fall to the default branch and get NONE. Object fields whose
		// type is not persistence capable, and multi-dimensional arrays, are not persisted by
		// default.
		int category = getTypeCategory(provider, fieldType);
		switch (category) {
			case TypeCategories.SIMPLE :
				return JDOFieldPersistenceModifier.PERSISTENT;
			case TypeCategories.SIMPLE_ARRAY :
				return JDOFieldPersistenceModifier.PERSISTENT;
			case TypeCategories.PC_CLASS :
				return JDOFieldPersistenceModifier.PERSISTENT;
			case TypeCategories.PC_CLASS_ARRAY :
				return JDOFieldPersistenceModifier.PERSISTENT;
			case TypeCategories.LOB :
				return JDOFieldPersistenceModifier.PERSISTENT;
			case TypeCategories.LOB_ARRAY :
				return JDOFieldPersistenceModifier.PERSISTENT;
			case TypeCategories.COLLECTION :
				return JDOFieldPersistenceModifier.PERSISTENT;
			case TypeCategories.MAP :
				return JDOFieldPersistenceModifier.PERSISTENT;
			default :
				return JDOFieldPersistenceModifier.NONE;
		}
	}

	/**
	 * Returns true for simple types and simple type arrays.
	 */
	public static boolean getDefaultFetchGroup(int category) {
		// LOBs, references, collections and maps are left out of the default fetch group.
		switch (category) {
			case TypeCategories.SIMPLE :
				return true;
			case TypeCategories.SIMPLE_ARRAY :
				return true;
			default :
				return false;
		}
	}

	/**
	 * Returns true for simple types, LOBs and their arrays.
	 */
	public static boolean getEmbedded(int category) {
		// Reference (20/21) and collection/map (100/200) categories are not embedded by default.
		switch (category) {
			case TypeCategories.SIMPLE :
				return true;
			case TypeCategories.SIMPLE_ARRAY :
				return true;
			case TypeCategories.LOB :
				return true;
			case TypeCategories.LOB_ARRAY :
				return true;
			default :
				return false;
		}
	}

	/**
	 * Uses Class.forName with the loader of RuntimeUtils. A failure surfaces as an Error. When it
	 * happens inside the static initializers above, it propagates as-is and leaves the class
	 * unusable.
	 */
	static Class loadClass(String className) throws NoClassDefFoundError {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * The class only holds static members.
	 */
	private RuntimeUtils() {
		// to prevent instantiation
	}

}
