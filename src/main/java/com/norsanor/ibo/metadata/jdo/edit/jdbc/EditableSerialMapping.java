package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;

/**
 * EditableSerialMapping.java
 *
 */

public class EditableSerialMapping extends EditableDirectMapping {

	/**
	 * Default constructor.
	 */
	public EditableSerialMapping() {
		this(null);
	}

	/**
	 * Creates a new instance for given model.
	 *
	 * @param jdoExtendable The model.
	 */
	public EditableSerialMapping(JDOExtendable jdoExtendable) {
		super(jdoExtendable);
	}

	/**
	 * In the shown code this differs from EditableDirectMapping only by reporting the mapping name
	 * "serial".
	 */
	public String getMappingName() {
		return "serial";
	}

}
