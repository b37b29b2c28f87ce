/*
 * Checked exception for failures of the provider subsystem, carrying an optional message and no
 * cause.
 */
package com.norsanor.provider;

public class ProviderException extends Exception {
	
	private static final long serialVersionUID = 5509671463536255341L;

	public ProviderException() {
		super();
	}
	
	public ProviderException(String msg) {
		super(msg);
	}

}
