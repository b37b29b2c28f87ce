package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.dev.DevUtils;
import com.norsanor.dev.TypeNames;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.TypeCategories;
import com.norsanor.ibo.metadata.types.FieldTypeMetadata;
import com.norsanor.util.ArrayUtils;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers that sort field types into numeric categories and derive JDO defaults from them.
 * Categories: 10 simple, 11 simple array, 20/21 persistence-capable object or array, 30/31 other
 * object or array, 40 LOB, 41 LOB array, 100 collection, 200 map, -1 multi-dimensional array.
 */
public class RuntimeUtils {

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
			Boolean.class.getName(),
			Byte.class.getName(),
			Short.class.getName(),
			Integer.class.getName(),
			Long.class.getName(),
			Character.class.getName(),
			Float.class.getName(),
			Double.class.getName(),
			BigInteger.class.getName(),
			BigDecimal.class.getName(),
			Number.class.getName(),
			String.class.getName(),
			Date.class.getName(),
			Locale.class.getName(),
			java.sql.Date.class.getName(),
			Timestamp.class.getName(),
			Time.class.getName() };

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
			Boolean.class.getName(),
			Short.class.getName(),
			Integer.class.getName(),
			Long.class.getName(),
			Float.class.getName(),
			Double.class.getName(),
			BigInteger.class.getName(),
			BigDecimal.class.getName(),
			Number.class.getName(),
			String.class.getName(),
			Date.class.getName(),
			java.sql.Date.class.getName(),
			Timestamp.class.getName(),
			Time.class.getName() };

	/**
	 * Matched through DevUtils.implementsInterface, so implementing classes count as LOBs too.
	 */
	private static String[] LOB_INTERFACE_NAMES = {
			Blob.class.getName(),
			Clob.class.getName() };

	/**
	 * Matched by exact name or through DevUtils.extendsClass, so subclasses of InputStream and
	 * Reader count as LOBs.
	 */
	private static String[] LOB_CLASS_NAMES = {
			InputStream.class.getName(),
			Reader.class.getName() };

	private static String[] LOB_ARRAY_TYPE_NAMES = {
			byte.class.getName(),
			char.class.getName(),
			Byte.class.getName(),
			Character.class.getName() };

	/**
	 * Short names without a package, used by expandClassName. For example, "Integer" expands to
	 * "java.lang.Integer".
	 */
	private static String[] JAVA_LANG_TYPES = new String[] {
			DevUtils.extractClassName(
					Object.class.getName()),
			DevUtils.extractClassName(
					Boolean.class.getName()),
			DevUtils.extractClassName(Byte.class.getName()),
			DevUtils.extractClassName(
					Short.class.getName()),
			DevUtils.extractClassName(
					Integer.class.getName()),
			DevUtils.extractClassName(Long.class.getName()),
			DevUtils.extractClassName(
					Character.class.getName()),
			DevUtils.extractClassName(
					Float.class.getName()),
			DevUtils.extractClassName(
					Double.class.getName()),
			DevUtils.extractClassName(
					String.class.getName()) };

	private static String[] JAVA_MATH_TYPES = new String[] {
			DevUtils.extractClassName(BigInteger.class.getName()),
			DevUtils.extractClassName(BigDecimal.class.getName()) };

	private static String[] JAVA_UTIL_TYPES = new String[] {
			DevUtils.extractClassName(Date.class.getName()),
			DevUtils.extractClassName(Locale.class.getName()) };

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
			// Loaded with the caller's class loader. For arrays the type name is compared with
			// element names such as "byte", so theType is the element type.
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
			if (DevUtils.implementsInterface(theType, Collection.class.getName())) {
				return TypeCategories.COLLECTION;
			}

			if (DevUtils.implementsInterface(theType, Map.class.getName())) {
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
	 * The class only holds static members.
	 */
	private RuntimeUtils() {
		// to prevent instantiation
	}

}
