/*
 * Contract for a class's field metadata: createMetadata fills it, and afterwards the field names
 * and per-field records can be read.
 */
package com.norsanor.ibo.metadata.types;

import com.norsanor.ibo.metadata.MetadataException;

public interface ClassTypeMetadata {

	public void createMetadata(String name, ClassLoader classLoader) throws MetadataException;

	public String getClassName();

	public String[] getFieldNames();

	public FieldTypeMetadata getFieldTypeMetadata(String fieldName) throws UnknownFieldException;
}
