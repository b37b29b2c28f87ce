/*
 * Exchange operation that stores its class name under a second "ssibo" key, "exchange-operation",
 * in addition to the "class-name" key handled by the parent. After readFrom, the second key's
 * value wins. On writeTo, both keys receive the same value.
 */
package com.norsanor.ibo.metadata.jdo.edit.jdbc;

import com.norsanor.ibo.metadata.jdo.JDOExtendable;

public class EditableExchangeOperation2 extends EditableExchangeOperation {
	
	/**
	 * Implicitly calls the parent's no-argument constructor, which passes a null extendable up the
	 * chain.
	 */
	public EditableExchangeOperation2() {
	}
	
	
	public EditableExchangeOperation2(JDOExtendable jdoExtendable) {
		super(jdoExtendable);
	}
	
	
	/* (non-Javadoc)
	 * @see com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableExchangeOperation#readFrom(com.norsanor.ibo.metadata.jdo.JDOExtendable)
	 */
	public void readFrom(JDOExtendable jdoExtendable) {
		super.readFrom(jdoExtendable);
		if (jdoExtendable == null) {
			return;
		}
		// This overwrites the value the parent just read from "class-name". For example,
		// class-name "a.A" and exchange-operation "b.B" leave className as "b.B".
		className = jdoExtendable.getExtensionValue("ssibo", "exchange-operation");
	}
	
	
	/* (non-Javadoc)
	 * @see com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableExchangeOperation#writeTo(com.norsanor.ibo.metadata.jdo.JDOExtendable)
	 */
	public void writeTo(JDOExtendable jdoExtendable) {
		// The parent writes or removes "class-name" first, so a non-empty name such as "b.B" ends
		// up under both keys, and an empty or null name removes both.
		super.writeTo(jdoExtendable);
		if (className != null && className.length() > 0) {
			jdoExtendable.setExtensionValue("ssibo", "exchange-operation", className);
		} else {
			jdoExtendable.removeExtensions("ssibo", "exchange-operation");
		}
	}
}
