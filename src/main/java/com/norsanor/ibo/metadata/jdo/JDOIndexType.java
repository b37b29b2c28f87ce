/*
 * Type-safe enumeration of the index-type values true, false and unique, held as three singletons;
 * the private constructor means instances are compared by identity with ==.
 */
package com.norsanor.ibo.metadata.jdo;

public final class JDOIndexType {
	
	public static final JDOIndexType TRUE = new JDOIndexType();
	public static final JDOIndexType FALSE = new JDOIndexType();
	public static final JDOIndexType UNIQUE = new JDOIndexType();

	public static JDOIndexType parse(String text) {
		if (text != null) {
			// Matching trims whitespace but is case-sensitive: " unique " gives UNIQUE, while
			// "TRUE" or null ends in IllegalArgumentException.
			text = text.trim();
			if (text.equals("true")) {
				return TRUE;
			} else if (text.equals("false")) {
				return FALSE;
			} else if (text.equals("unique")) {
				return UNIQUE;
			}
		}
		throw new IllegalArgumentException("Invalid value for index-type: "
				+ text);
	}

	public static String toString(JDOIndexType type) {
		if (type == TRUE) {
			return "true";
		} else if (type == FALSE) {
			return "false";
		} else if (type == UNIQUE) {
			return "unique";
		} else {
			throw new IllegalArgumentException("Unknown index type.");
		}
	}
	
	public String toString() {
		return toString(this);
	}
	
	private JDOIndexType() {
	}
}
