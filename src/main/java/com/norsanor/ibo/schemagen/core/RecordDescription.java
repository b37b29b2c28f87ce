/*
 * Stores one record's field values by name, passing each name through SchemaGenerator.correct on
 * add and on lookup, so adding under a name that corrects to the same key replaces the earlier
 * value.
 */
package com.norsanor.ibo.schemagen.core;

import com.norsanor.ibo.schemagen.SchemaGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RecordDescription {

	private Map fieldValues = new HashMap();
	
	public void add(String fieldName, String value) {
		fieldValues.put(SchemaGenerator.correct(fieldName), value);
	}
	
	public Set getFieldNames() {
		return fieldValues.keySet();
	}
	
	public String getValue(String fieldName) {
		return (String)fieldValues.get(SchemaGenerator.correct(fieldName));
	}
}
