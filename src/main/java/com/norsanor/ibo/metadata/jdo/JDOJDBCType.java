/*
 * Type-safe set of the supported JDBC column types, each pairing a java.sql.Types code with its
 * upper-case name. The static block registers every constant in a name lookup map. parse resolves
 * text through that map, and toString returns the name, so parse(x.toString()) gives back x.
 */
package com.norsanor.ibo.metadata.jdo;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public final class JDOJDBCType {
	
	private static final JDOJDBCType X_VARCHAR = new JDOJDBCType(Types.VARCHAR, "VARCHAR");
	private static final JDOJDBCType X_LONGVARCHAR = new JDOJDBCType(Types.LONGVARCHAR, "LONGVARCHAR");
	
	private static final JDOJDBCType X_NUMERIC = new JDOJDBCType(Types.NUMERIC, "NUMERIC");
	private static final JDOJDBCType X_DECIMAL = new JDOJDBCType(Types.DECIMAL, "DECIMAL");
	
	private static final JDOJDBCType X_BIT = new JDOJDBCType(Types.BIT, "BIT");
	private static final JDOJDBCType X_TINYINT = new JDOJDBCType(Types.TINYINT, "TINYINT");
	private static final JDOJDBCType X_SMALLINT = new JDOJDBCType(Types.SMALLINT, "SMALLINT");
	private static final JDOJDBCType X_INTEGER = new JDOJDBCType(Types.INTEGER, "INTEGER");
	private static final JDOJDBCType X_BIGINT = new JDOJDBCType(Types.BIGINT, "BIGINT");
	
	private static final JDOJDBCType X_REAL = new JDOJDBCType(Types.REAL, "REAL");
	private static final JDOJDBCType X_FLOAT = new JDOJDBCType(Types.FLOAT, "FLOAT");
	private static final JDOJDBCType X_DOUBLE = new JDOJDBCType(Types.DOUBLE, "DOUBLE");

	private static final JDOJDBCType X_BINARY = new JDOJDBCType(Types.BINARY, "BINARY");
	private static final JDOJDBCType X_VARBINARY = new JDOJDBCType(Types.VARBINARY, "VARBINARY");
	private static final JDOJDBCType X_LONGVARBINARY = new JDOJDBCType(Types.LONGVARBINARY, "LONGVARBINARY");

	private static final JDOJDBCType X_DATE = new JDOJDBCType(Types.DATE, "DATE");
	private static final JDOJDBCType X_TIME = new JDOJDBCType(Types.TIME, "TIME");
	private static final JDOJDBCType X_TIMESTAMP = new JDOJDBCType(Types.TIMESTAMP, "TIMESTAMP");
	
	/**
	 * The java.sql.Types code returned by getValue and compared by equals.
	 */
	private int value;
	private String strVal;
	
	public int getValue() {
		return value;
	}
	
	private JDOJDBCType(int value, String strVal) {
		this.value = value;
		this.strVal = strVal;
	}

	public static JDOJDBCType parse(String text) {
		// Unlike an unknown name, null is not an error: it maps to null, and the static toString
		// mirrors this.
		if (text == null) {
			return null;
		} else {
			text = text.trim();
			// Lookup is exact after trimming. Only the upper-case and all-lower-case spellings are
			// registered, so "varchar" and "VARCHAR" match but "VarChar" throws.
			if (mappings.containsKey(text)) {
				return (JDOJDBCType)mappings.get(text);
			}
		}
		throw new IllegalArgumentException("Invalid value for JDBC type: "
				+ text);
	}

	public static String toString(JDOJDBCType type) {
		if (type == null) {
			return null;
		} else {
			return type.toString();
		}
	}
	
	 public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		// Requires the exact class, and equality then depends on the Types code, not on the name.
		if (!o.getClass().equals(JDOJDBCType.class)) {
			return false;
		}
		JDOJDBCType other = (JDOJDBCType)o;
		 return value == other.value;
	 }
	
	public String toString() {
		return strVal;
	}
	
	/**
	 * Must stay declared above the static block: static initializers run in text order, and
	 * registerType would otherwise find the map still null.
	 */
	private static final Map mappings = new HashMap();

	static {
		registerType(X_VARCHAR);
		registerType(X_LONGVARCHAR);
		registerType(X_NUMERIC);
		registerType(X_DECIMAL);
		registerType(X_BIT);
		registerType(X_TINYINT);
		registerType(X_SMALLINT);
		registerType(X_INTEGER);
		registerType(X_BIGINT);
		registerType(X_REAL);
		registerType(X_FLOAT);
		registerType(X_DOUBLE);
		registerType(X_BINARY);
		registerType(X_VARBINARY);
		registerType(X_LONGVARBINARY);
		registerType(X_DATE);
		registerType(X_TIME);
		registerType(X_TIMESTAMP);
	};
	
	private static void registerType(JDOJDBCType type) {
		mappings.put(type.toString(), type);
		// Adds a second key for the lower-case spelling; since every registered name is upper
		// case, the two keys always differ.
		mappings.put(type.toString().toLowerCase(), type);
	}
}
