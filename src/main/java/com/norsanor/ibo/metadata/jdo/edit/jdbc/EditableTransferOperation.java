/*
 * Maps a transfer operation's class name to the "ssibo" "transfer-operation" extension, on top of
 * what the exchange-operation base class reads and writes. readFrom runs the base read first and
 * then loads the class name. writeTo runs the base write first and then stores the name.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;

/**
 * EditableTransferOperation.java
 *
 */

public class EditableTransferOperation extends EditableExchangeOperation {

	/**
	 * Default constructor.
	 *
	 */
	public EditableTransferOperation() {
		super();
	}

	/**
	 * Creates a new instance for given model.
	 *
	 * @param jdoExtendable The model.
	 */
	public EditableTransferOperation(JDOExtendable jdoExtendable) {
		super(jdoExtendable);
	}

	public void readFrom(JDOExtendable jdoExtendable) {
		super.readFrom(jdoExtendable);
		// --------------------------------------------------------------------
		if(jdoExtendable != null) {
			className = jdoExtendable.getExtensionValue("ssibo", "transfer-operation");
		}
	}

	public void writeTo(JDOExtendable jdoExtendable) {
		super.writeTo(jdoExtendable);
		// --------------------------------------------------------------------
		if(className != null && className.length() > 0) {
			jdoExtendable.setExtensionValue("ssibo", "transfer-operation", className);
		}
		else {
			// A null or empty class name removes the extension rather than storing an empty value.
			jdoExtendable.removeExtensions("ssibo", "transfer-operation");
		}
	}

}
