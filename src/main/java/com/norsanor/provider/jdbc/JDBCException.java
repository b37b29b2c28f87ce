/*
 * Signals failures of the JDBC service operations, carrying a message and optionally the
 * underlying cause.
 */
package com.norsanor.provider.jdbc;

import com.norsanor.util.GenericException;

public class JDBCException extends GenericException {

	private static final long serialVersionUID = -5739679949756627068L;

	public JDBCException(String msg) {
		super(msg);
	}

	public JDBCException(String msg, Throwable nested) {
		super(msg, nested);
	}
}
