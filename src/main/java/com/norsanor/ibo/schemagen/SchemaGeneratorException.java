package com.norsanor.ibo.schemagen;

import com.norsanor.util.GenericRuntimeException;

/**
 * Indicates that an error has occurred during schema generation.
 */
public class SchemaGeneratorException extends GenericRuntimeException {

    /**
     * Kept fixed so that serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 3287789429633598756L;

	public SchemaGeneratorException(String msg) {
		super(msg);
	}

	public SchemaGeneratorException(String msg, Throwable nested) {
		super(msg, nested);
	}
}
