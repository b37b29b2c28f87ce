/*
 * Operations for wrappers that hold field children, such as JDOFetchGroup.
 */
package com.norsanor.ibo.metadata.jdo;

public interface JDOFieldContainer {
	void removeFields();

	JDOField addField();

	JDOField[] getFieldList();
}
