/*
 * Wraps a JDOClass for the object editor purely through inheritance, adding no behaviour.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableJDBCClassMapping;

public class EditableClass extends EditableJDBCClassMapping {

    public EditableClass(JDOClass jdoClass) {
        super(jdoClass);
    }
}
