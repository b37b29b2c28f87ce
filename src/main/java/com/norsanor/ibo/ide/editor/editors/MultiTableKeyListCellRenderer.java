/*
 * Shows a multi-table key in a list as "srcTable.srcField --> dstTable.dstField", filling empty
 * parts with placeholders. Any other value passes to the default renderer unchanged.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.ibo.ide.resources.GlobalStrings;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableMultiTableKey;
import com.norsanor.util.StringUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Implements a multi-table key cell renderer.
 */
public class MultiTableKeyListCellRenderer extends DefaultListCellRenderer
{
    private static final long serialVersionUID = -644242985268596671L;

    /**
     * Sets the text for multi-table key.
     * <p>
     */
    public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
    {
        if( value instanceof EditableMultiTableKey )
        {
            EditableMultiTableKey key = (EditableMultiTableKey)value;

            String srcTable = key.getSourceTable();
            String srcField = key.getSourceField();
            String dstTable = key.getDestinationTable();
            String dstField = key.getDestinationField();

            // An empty source table shows the localized "default" text in parentheses, while other
            // empty parts show "(???)". For example, an empty source table with field ID,
            // destination ORDERS and field CUST_ID gives "(…).ID --> ORDERS.CUST_ID", where the
            // parentheses hold that localized text.
            if( StringUtils.isEmpty( srcTable ) )
            {
                srcTable = '(' + GlobalStrings.getString( "text.default" ) + ')';
            }
            if( StringUtils.isEmpty( srcField ) )
            {
                srcField = "(???)";
            }
            if( StringUtils.isEmpty( dstTable ) )
            {
                dstTable = "(???)";
            }
            if( StringUtils.isEmpty( dstField ) )
            {
                dstField = "(???)";
            }
            value = srcTable + '.' + srcField + " --> " + dstTable + '.' + dstField;
        }
        // Passing the built string lets the default renderer show it as the label text.
        return super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
    }
}
