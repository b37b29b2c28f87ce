/*
 * List renderer that shows an EditableFieldReference as one line, "source <--> destination".
 * Either side that is empty gets the localized auto text in parentheses. Other values pass
 * unchanged to the default rendering.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableFieldReference;
import com.norsanor.util.StringUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class FieldReferenceListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = -2904756743578859588L;

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		if (value instanceof EditableFieldReference) {
			EditableFieldReference ref = (EditableFieldReference) value;
			String srcField = ref.getSourceField();
			String dstField = ref.getDestinationField();
			if (StringUtils.isEmpty(srcField)) {
				srcField = "(" + GlobalStrings.getString("text.auto") + ")";
			}
			if (StringUtils.isEmpty(dstField)) {
				dstField = "(" + GlobalStrings.getString("text.auto") + ")";
			}
			// For example, source "ID" with an empty destination shows as "ID <--> (" followed by
			// the auto text and ")".
			value = srcField + " <--> " + dstField;
		}
		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}

}
