/*
 * Shared base for class investigations. Subclasses call createMetadata here to record the class
 * name and loader, then register each field through addFieldMetadata, and callers look fields up
 * by name afterwards. Records are kept in a map keyed by field name, so a repeated name keeps only
 * the last entry, and getFieldNames returns names in no set order.
 */
package com.norsanor.ibo.metadata.types;

import com.norsanor.dev.Signature;
import com.norsanor.dev.TypeNames;
import com.norsanor.ibo.metadata.MetadataException;

import java.util.HashMap;
import java.util.Set;

public abstract class AbstractClassTypeMetadata implements ClassTypeMetadata {

	/**
	 * Maps each field name to its FieldTypeMetadataImpl and is filled only through
	 * addFieldMetadata.
	 */
	private HashMap fields = new HashMap();
	private String fullClassName;
	private ClassLoader classLoader;

	protected class FieldTypeMetadataImpl implements FieldTypeMetadata {

		private String name;
		private String signature;
		private String typeName;
		private int modifiers;

		public FieldTypeMetadataImpl(String name, String signature, int modifiers) {
			this.name = name;
			this.signature = signature;
			// The type name is worked out once from the signature when the record is built.
			this.typeName = Signature.parse(signature).getTypeName();
			this.modifiers = modifiers;
		}

		public String getName() {
			return name;
		}

		public String getSignature() {
			return signature;
		}

		public String getTypeName() {
			return typeName;
		}

		public boolean isPrimitive() {
			return TypeNames.isPrimitive(typeName);
		}

		public boolean isArray() {
			return signature.startsWith("[");
		}

		public int getArrayDimensions() {
			if (isArray()) {
				// The index of the last '[' plus one gives the dimensions: for "[[I" it is at
				// index 1, giving 2.
				return signature.lastIndexOf('[') + 1;
			}
			return 0;
		}

		public int getModifiers() {
			return modifiers;
		}

	}

	public void createMetadata(String fullClassName, ClassLoader classLoader) throws MetadataException {
		this.fullClassName = fullClassName;
		this.classLoader = classLoader;
	}

	public String getClassName() {
		return fullClassName;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public String[] getFieldNames() {
		Set keys = fields.keySet();
		return (String[]) keys.toArray(new String[keys.size()]);
	}

	public FieldTypeMetadata getFieldTypeMetadata(String fieldName) throws UnknownFieldException {
		FieldTypeMetadata fieldType = (FieldTypeMetadata) fields.get(fieldName);
		if (fieldType == null) {
			// An unknown name throws instead of returning null, so callers need not check for
			// null.
			throw new UnknownFieldException(fieldName);
		}
		return fieldType;
	}
	
	/*
	 * helper methods
	 */

	protected void addFieldMetadata(String name, String typeName, int modifiers) {
		fields.put(name, new FieldTypeMetadataImpl(name, typeName, modifiers));
	}
}
