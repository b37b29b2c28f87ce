/*
 * Raised when a field name has no metadata record; the message names the field.
 */
package com.norsanor.ibo.metadata.types;

import com.norsanor.ibo.metadata.MetadataException;

public class UnknownFieldException extends MetadataException {

	public UnknownFieldException(String fieldName) {
		super("Unknown field: "+fieldName);
	}

}
