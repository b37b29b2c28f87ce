/*
 * Wraps a named Properties set and reads three fixed keys from it; each getter returns the raw
 * property text, or null when that key is absent.
 */
package com.norsanor.ibo.schemagen.constraints;

import java.util.Properties;

public class Constraints {

	public static final String META_SYNTAX = "META-SYNTAX";
	public static final String COLUMN_DEFINITION = "COLUMN-DEFINITION";
	public static final String COLUMN_SEPARATOR = "COLUMN-SEPARATOR";
	
	private String name;
	
	private Properties properties;
	
	
	/**
	 * @param name name of constraint
	 * @param props properties of constraint
	 */
	public Constraints(String name, Properties props) {
		this.name = name;
		this.properties = props;
		
		// A null props makes the constructor throw NullPointerException, so the getters can read
		// properties without a null check.
		if (props == null) throw new NullPointerException();
	}
	
	public Properties getProperties() {
		return properties;
	}
	
	public String getName() {
		return name;
	}
	
	public String getMetaSyntax() {
		return properties.getProperty(META_SYNTAX);
	}
	
	public String getColumnDefinition() {
		return properties.getProperty(COLUMN_DEFINITION);
	}
	
	public String getColumnSeparator() { 
		return properties.getProperty(COLUMN_SEPARATOR);
	}

}
