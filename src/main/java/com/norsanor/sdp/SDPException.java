/*
 * Reports failures in finding, creating or running tags, with or without a nested cause.
 */
package com.norsanor.sdp;

import com.norsanor.util.GenericException;

public class SDPException extends GenericException {

	private static final long serialVersionUID = 5571250820669923627L;

	public SDPException(String message) {
		super(message);
	}

	public SDPException(String message, Throwable nestedException) {
		super(message, nestedException);
	}
}
