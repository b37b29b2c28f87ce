package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;

/**
 * Operation described by a class name plus further properties, stored as ssibo extensions.
 */
public class EditableExchangeOperation extends EditablePropertyExtendable {

	private String[] excludeKeys;
	
	
	protected String className;
	
    public EditableExchangeOperation() {
        this(null);
    }


	public EditableExchangeOperation(JDOExtendable jdoExtendable) {
	    super(jdoExtendable);
	}


	/** 		
	 * Reads the operation from XML meta data. If the extendable is null, the properties
	 * of this class are not touched at all.
	 *
     * @param jdoExtendable the extendable instance
	 */
	public void readFrom(JDOExtendable jdoExtendable) {
	    super.readFrom(jdoExtendable);
	    if (jdoExtendable == null) {
	    	return;
	    }
	    className = jdoExtendable.getExtensionValue("ssibo", "class-name");
	}
	
	
	/** 		
	 * Writes the operation to XML meta data into a given extendable instance.
	 *
     * @param jdoExtendable the extendable instance
	 */
	public void writeTo(JDOExtendable jdoExtendable) {
	    super.writeTo(jdoExtendable);
	    // A null or empty name removes the extension instead of writing an empty value.
	    if (className != null && className.length() > 0) {
	        jdoExtendable.setExtensionValue("ssibo", "class-name", className);
	    } else {
	        jdoExtendable.removeExtensions("ssibo", "class-name");
	    }
	}
	
	
	public void setClassName(String value) {
	    className = value;
	}
	
	
	public String getClassName() {
	    return className;
	}


	/**
	 * Returns the keys this class reads and writes itself. The array is created once and reused by
	 * later calls.
	 */
	protected String[] getExcludeKeys() {
	    if (excludeKeys == null) {
	        excludeKeys = new String[]{"class-name"};
	    }
	    return excludeKeys;
	}
}
