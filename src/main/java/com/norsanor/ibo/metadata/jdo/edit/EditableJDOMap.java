/*
 * Holds a detached copy of a JDOMap's key type, value type and their two embedded flags, with
 * plain accessors. readFrom fills the copy, and writeTo pushes it back into a map; setters fire no
 * events.
 */
package com.norsanor.ibo.metadata.jdo.edit;

import com.norsanor.ibo.metadata.jdo.JDOMap;

public class EditableJDOMap {

	private String keyType;
	
	
	private Boolean embeddedKey;
	
	
	private String valueType;
	
	
	private Boolean embeddedValue;
	
	
	public EditableJDOMap() {
	    this(null);
	}


	public EditableJDOMap(JDOMap jdoMap) {
	    readFrom(jdoMap);
	}
	
	
    public void clear() {
        keyType = null;
	    embeddedKey = null;
	    valueType = null;
	    embeddedValue = null;
    }


	public void readFrom(JDOMap jdoMap) {
	    // Clearing first means a null source leaves all four values null rather than keeping
	    // earlier ones.
	    clear();
	    if (jdoMap == null) {
	        return;
	    }
	    
	    keyType = jdoMap.getKeyType();
	    embeddedKey = jdoMap.getEmbeddedKey();
	    valueType = jdoMap.getValueType();
	    embeddedValue = jdoMap.getEmbeddedValue();
	}
	
	
	/**
	 * All four values are passed to the target, nulls included.
	 */
	public void writeTo(JDOMap jdoMap) {
	    jdoMap.setKeyType(keyType);
	    jdoMap.setEmbeddedKey(embeddedKey);
	    jdoMap.setValueType(valueType);
	    jdoMap.setEmbeddedValue(embeddedValue);
	}
	
	
	public String getKeyType() {
		return keyType;
	}

	
	public void setKeyType(String value) {
		keyType = value;
	}


	public Boolean getEmbeddedKey() {
		return embeddedKey;
	}

	
	public void setEmbeddedKey(Boolean value) {
		embeddedKey = value;
	}


	public String getValueType() {
		return valueType;
	}

	
	public void setValueType(String value) {
		valueType = value;
	}


	public Boolean getEmbeddedValue() {
		return embeddedValue;
	}

	
	public void setEmbeddedValue(Boolean value) {
		embeddedValue = value;
	}
}
