/*
 * Renders list entries that are EditableKeyField items as their field name, showing "(???)" when
 * StringUtils.isEmpty reports the name empty; any other value goes to the default renderer
 * unchanged.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableKeyField;
import com.norsanor.util.StringUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class KeyFieldListCellRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = -3375321034257002665L;

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if(value instanceof EditableKeyField) {
            EditableKeyField key = (EditableKeyField)value;
            String fieldName = key.getFieldName();
            if(StringUtils.isEmpty(fieldName)) {
                fieldName = "(???)";
            }
            // Replacing value with the name lets the inherited renderer draw it as plain text.
            value = fieldName;
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
