/*
 * Type-safe enumeration of the application, datastore and nondurable identity types, built like
 * JDOFieldPersistenceModifier. parse trims and matches exact text, and toString maps back.
 * Anything unmatched, null included, throws IllegalArgumentException.
 */
package com.norsanor.ibo.metadata.jdo;

public final class JDOIdentityType {
	public static final JDOIdentityType APPLICATION = new JDOIdentityType();
	public static final JDOIdentityType DATASTORE = new JDOIdentityType();
	public static final JDOIdentityType NONDURABLE = new JDOIdentityType();

	public static JDOIdentityType parse(String text) {
		if (text != null) {
			text = text.trim();

			if (text.equals("application")) {
				return APPLICATION;
			} else if (text.equals("datastore")) {
				return DATASTORE;
			} else if (text.equals("nondurable")) {
				return NONDURABLE;
			}
		}

		throw new IllegalArgumentException("Invalid value for identity-type: " + text);
	}

	/**
	 * Compares by identity, so a null argument matches no constant and throws
	 * IllegalArgumentException.
	 */
	public static String toString(JDOIdentityType type) {
		if (type == APPLICATION) {
			return "application";
		} else if (type == DATASTORE) {
			return "datastore";
		} else if (type == NONDURABLE) {
			return "nondurable";
		} else {
			throw new IllegalArgumentException("Unknown identity type.");
		}
	}

	public String toString() {
		return toString(this);
	}

	private JDOIdentityType() {
	}
}
