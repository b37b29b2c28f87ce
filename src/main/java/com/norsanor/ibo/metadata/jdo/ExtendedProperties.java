/*
 * A Properties table that stores a null value as an empty string, because Hashtable rejects null
 * values.
 */
package com.norsanor.ibo.metadata.jdo;

import java.util.Properties;

public class ExtendedProperties extends Properties {

	private static final long serialVersionUID = 3707145838157786510L;

	public synchronized Object setProperty(String key, String value) {
		if (value == null)
			return super.setProperty(key, "");
		else
			return super.setProperty(key, value);
	}

}
