/*
 * Reports malformed markup found by SDPParser or a tag handler. SDPEngine.evaluate catches it and
 * prints its stack trace.
 */
package com.norsanor.sdp;

import com.norsanor.util.GenericException;

public class SDPParserException extends GenericException {

	private static final long serialVersionUID = 1057880983371425136L;

	public SDPParserException(String message) {
		super(message);
	}

	public SDPParserException(String message, Throwable nestedException) {
		super(message, nestedException);
	}
}
