package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;

/**
 * Direct mapping that also stores an enum factory name under the ssibo key "enumfactory-name".
 */
public class EditableEnumMapping extends EditableDirectMapping {


	private String enumFactoryName;
    

	public EditableEnumMapping() {
	    this(null);
	}


	public EditableEnumMapping(JDOExtendable jdoExtendable) {
	    super(jdoExtendable);
	}


	/** 		
	 * Reads the mapping from XML meta data. If the extendable is null, the properties
	 * of this class are not touched at all.
	 *
     * @param jdoExtendable the extendable instance
	 */
	public void readFrom(JDOExtendable jdoExtendable) {
	    // The base class reads table name, field name and SQL type first.
	    super.readFrom(jdoExtendable);
	    if (jdoExtendable == null) {
	        return;
	    }
	    enumFactoryName = readStringValue(
	        jdoExtendable, "ssibo", "enumfactory-name", null);
	}
	
	
	/** 		
	 * Writes the mapping to XML meta data into a given extendable instance.
	 *
     * @param jdoExtendable the extendable instance
	 */
	public void writeTo(JDOExtendable jdoExtendable) {
	    super.writeTo(jdoExtendable);
	    writeStringValue(
	        jdoExtendable, "ssibo", "enumfactory-name", enumFactoryName);
	}
	
	
    public void clear() {
        // Resets the direct mapping values as well as the factory name.
        super.clear();
        enumFactoryName = null;
    }


    public String getMappingName() {
        return "enum";
    }


    public void setEnumFactoryName(String factoryName) {
        enumFactoryName = factoryName;
    }


    public String getEnumFactoryName() {
        return enumFactoryName;
    }
}
