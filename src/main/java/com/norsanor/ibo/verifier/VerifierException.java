/*
 * Unchecked exception the verifier throws for configuration, connection, class-loading and
 * metadata failures, optionally wrapping a cause.
 */
package com.norsanor.ibo.verifier;

import com.norsanor.util.GenericRuntimeException;

public class VerifierException extends GenericRuntimeException {
	private static final long serialVersionUID = 990387448400423797L;
	public VerifierException() {
		super("Generic Verifier Exception");
	}
	
	public VerifierException (String msg, Exception nested) {
		super(msg, nested);
	}
}
