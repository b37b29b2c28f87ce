/*
 * Read-only view of one field: its name, signature, type name, array shape and modifier bits.
 */
package com.norsanor.ibo.metadata.types;

public interface FieldTypeMetadata {

	public String getName();

	public String getSignature();

	public String getTypeName();

	public boolean isPrimitive();

	public boolean isArray();

	public int getArrayDimensions();

	public int getModifiers();

}
