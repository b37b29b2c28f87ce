/*
 * Exception the class generator raises for a missing driver, a failed connection or an uncreated
 * output directory, optionally wrapping a cause.
 */
package com.norsanor.ibo.classgen;

import com.norsanor.util.GenericRuntimeException;

public class ClassgenException extends GenericRuntimeException {
	private static final long serialVersionUID = 7427497540137466037L;

	public ClassgenException() {
		super("Generic ClassGen Exception");
	}

	public ClassgenException(String msg) {
		super(msg);
	}

	public ClassgenException(String msg, Exception nested) {
		super(msg, nested);
	}
}
