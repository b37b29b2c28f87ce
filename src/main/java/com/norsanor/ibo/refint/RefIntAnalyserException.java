package com.norsanor.ibo.refint;

import com.norsanor.util.GenericRuntimeException;

/**
 * A runtime exception, so connection and messaging code can throw it without declaring it.
 */
public class RefIntAnalyserException extends GenericRuntimeException {
	
	private static final long serialVersionUID = -8176342949807453346L;

	/**
	 * Constructor for RefIntAnalyserException.
	 */
	public RefIntAnalyserException() {
		super("Generic RefIntAnalyzer Exception");
	}

	/**
	 * Constructor for RefIntAnalyserException.
	 * @param msg
	 * @param nested
	 */
	public RefIntAnalyserException(String msg, Exception nested) {
		super(msg, nested);
	}
}
