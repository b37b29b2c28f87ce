package com.norsanor.plugin;

import com.norsanor.util.GenericException;

/**
 * Exception indicate that an error occurred during plugin operations.
 */
public class PluginException extends GenericException {
	private static final long serialVersionUID = 5996489412843006422L;

	/**
	 * Creates a new <code>PluginException</code> with given
	 * error message.
	 * 
	 * @param msg
	 * 		the error message
	 */
	public PluginException(String msg) {
		// Passes a null nested reason, so both constructors share one path and a message-only
		// exception carries no cause.
		this(msg, null);
	}
	
	/**
	 * Creates a new <code>PluginException</code> with given
	 * error message and nested reason.
	 *
	 * @param msg
	 * 		the error message
	 * @param nested
	 * 		the reason for exception
	 */
	public PluginException(String msg, Throwable nested) {
		super(msg, nested);
	}
	
}
