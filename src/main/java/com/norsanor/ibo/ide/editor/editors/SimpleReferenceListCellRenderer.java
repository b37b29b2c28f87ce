/*
 * Draws each EditableSimpleReference in a list as one line, "sourceTable.sourceField -->
 * destinationTable.destinationField", putting a parenthesized localized word in place of each
 * empty part. Any other item is drawn unchanged by the default renderer.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableSimpleReference;
import com.norsanor.util.StringUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class SimpleReferenceListCellRenderer extends DefaultListCellRenderer {
    private static final long serialVersionUID = -9123225101900558544L;

    @Override
    public Component getListCellRendererComponent(
            JList list, 
            Object value, 
            int index, 
            boolean isSelected, 
            boolean cellHasFocus) {
        // An empty source table shows the "text.default" string, while the other three empty parts
        // show "text.auto". Example: source table "ORDERS", an empty source field and destination
        // "CUSTOMER"."ID" render as "ORDERS.(…) --> CUSTOMER.ID", with the "text.auto" string
        // inside the parentheses.
        if(value instanceof EditableSimpleReference) {
            EditableSimpleReference ref = (EditableSimpleReference)value;
            String srcTable = ref.getSourceTable();
            String srcField = ref.getSourceField();
            String dstTable = ref.getDestinationTable();
            String dstField = ref.getDestinationField();
            
            if(StringUtils.isEmpty(srcTable)) {
                srcTable = "(" + GlobalStrings.getString("text.default") + ")";
            }
            if(StringUtils.isEmpty(srcField)) {
                srcField = "(" + GlobalStrings.getString("text.auto") + ")";
            }
            if(StringUtils.isEmpty(dstTable)) {
                dstTable = "(" + GlobalStrings.getString("text.auto") + ")";
            }
            if(StringUtils.isEmpty(dstField)) {
                dstField = "(" + GlobalStrings.getString("text.auto") + ")";
            }
            
            // Replacing value with the built string lets the superclass draw it as plain text
            // while keeping its selection and focus colouring.
            value = srcTable + "." + srcField + " --> " + dstTable + "." + dstField;
        }
        return super.getListCellRendererComponent(list, value, index, isSelected,
                cellHasFocus);
    }
}
