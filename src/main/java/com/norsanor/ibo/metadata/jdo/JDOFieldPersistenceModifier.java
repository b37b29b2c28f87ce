/*
 * Type-safe enumeration of the three persistence-modifier values, with parse and toString
 * converting to and from their attribute text. The private constructor keeps the three constants
 * the only instances, so comparing by identity is enough.
 */
package com.norsanor.ibo.metadata.jdo;

public final class JDOFieldPersistenceModifier {
	public static final JDOFieldPersistenceModifier PERSISTENT = new JDOFieldPersistenceModifier();
	public static final JDOFieldPersistenceModifier TRANSACTIONAL = new JDOFieldPersistenceModifier();
	public static final JDOFieldPersistenceModifier NONE = new JDOFieldPersistenceModifier();

	/**
	 * Trims, then matches case-sensitively: " persistent " gives PERSISTENT, while "Persistent" or
	 * null throws IllegalArgumentException.
	 */
	public static JDOFieldPersistenceModifier parse(String text) {
		if (text != null) {
			text = text.trim();

			if (text.equals("persistent")) {
				return PERSISTENT;
			} else if (text.equals("transactional")) {
				return TRANSACTIONAL;
			} else if (text.equals("none")) {
				return NONE;
			}
		}

		throw new IllegalArgumentException("Invalid value for persistence-modifier: " + text);
	}

	public static String toString(JDOFieldPersistenceModifier type) {
		if (type == PERSISTENT) {
			return "persistent";
		} else if (type == TRANSACTIONAL) {
			return "transactional";
		} else if (type == NONE) {
			return "none";
		} else {
			throw new IllegalArgumentException("Unknown persistence modifier.");
		}
	}

	public String toString() {
		return toString(this);
	}

	private JDOFieldPersistenceModifier() {
	}
}
