/*
 * Names the editable JDBC field mapping of one field of a JDO class for this editor package,
 * adding no behavior beyond the inherited constructor.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableJDBCFieldMapping;

public class EditableField extends EditableJDBCFieldMapping {

	public EditableField(JDOClass jdoClass, String fieldName) {
		super(jdoClass, fieldName);
	}

}
