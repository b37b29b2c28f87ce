/*
 * Renders EditableInheritance.Subclass list entries as their class name plus id, and passes any
 * other value to the default rendering unchanged.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableInheritance;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class SubclassListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = -1522192438896834782L;

    @Override
    public Component getListCellRendererComponent(final JList list, Object value, final int index,
            final boolean isSelected, final boolean cellHasFocus) {
        if (value instanceof EditableInheritance.Subclass) {
            final EditableInheritance.Subclass subclass = (EditableInheritance.Subclass) value;
            String displayText = subclass.getClassName();
            final String id = subclass.getId();
            // With a null id only the class name is shown. Otherwise class Order with id 3 reads
            // "Order (id = 3)", and an empty id still adds " (id = )".
            if (id != null) {
                displayText = new StringBuffer().append(displayText).append(" (id = ") //$NON-NLS-1$
                        .append(id).append(")").toString(); //$NON-NLS-1$
            }
            value = displayText;
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

}
