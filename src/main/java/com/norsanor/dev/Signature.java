/*
 * Splits a type signature into an element type name, an array dimension and a primitive flag, all
 * computed once in the constructor. toString rebuilds a Java-style display name from these parts.
 */
package com.norsanor.dev;

import com.norsanor.util.ArrayUtils;

/**
 * Class signature parser.
 */
public class Signature {

	/**
	 * Returns a parsed signature.
	 */
	public static Signature parse(String signature) {
		return new Signature(signature);
	}

	private String signature;
	private String typeName;
	private boolean isPrimitiveType;
	private int arrayDimension;

	public Signature(String signatureName) {

		this.signature = signatureName;
		if (signatureName.startsWith(TypeNames.arrayPrefix)) {
			// The last '[' sits at index dimension-1, so "[[I" gives a dimension of 2 and leaves
			// "I".
			arrayDimension = signatureName.lastIndexOf(TypeNames.arrayPrefixChar) + 1;
			signatureName = signatureName.substring(arrayDimension);
		}
		if (signatureName.startsWith(TypeNames.objectPrefix)) {
			// Takes the text between the leading L and the first ';', so "Ljava.lang.String;"
			// gives java.lang.String.
			typeName = signatureName.substring(1, signatureName.indexOf(TypeNames.objectPostfixChar));
		} else {
			// A one-letter code such as "I" maps to "int" by shared index; any other text is used
			// unchanged as the type name.
			int idx = ArrayUtils.indexOf(TypeNames.primitiveTypeSignatures, signatureName);
			if (idx >= 0) {
				typeName = TypeNames.primitiveTypeNames[idx];
				isPrimitiveType = true;
			} else {
				typeName = signatureName;
			}
		}
	}

	public String getSignature() {
		return signature;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isPrimitiveType() {
		return isPrimitiveType;
	}

	public boolean isArray() {
		return arrayDimension > 0;
	}

	public int getArrayDimension() {
		return arrayDimension;
	}

	public String toString() {
		// For example, "[[I" shows as int[][].
		String s = typeName;
		for (int i = 0; i < arrayDimension; i++) {
			s += "[]";
		}
		return s;
	}
}
