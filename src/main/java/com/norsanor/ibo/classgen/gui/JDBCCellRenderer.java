package com.norsanor.ibo.classgen.gui;

import com.norsanor.ibo.classgen.db.FieldDescEntry;
import com.norsanor.ibo.classgen.db.TableDescEntry;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer of the field tree in FieldSelectPane. The root holds the text "Tables", its children
 * TableDescEntry and theirs FieldDescEntry. Tables show as folders, fields as leaves with the
 * column name, and the fields of the primary key in bold.
 */
public class JDBCCellRenderer extends DefaultTreeCellRenderer
{
    public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus)
    {
        Object entry = value;
        if (value instanceof DefaultMutableTreeNode)
        {
            entry = ((DefaultMutableTreeNode) value).getUserObject();
        }
        // A table without matching fields is a leaf of the model but still shown as a folder.
        Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded,
                leaf && !(entry instanceof TableDescEntry), row, hasFocus);

        // The renderer is reused for every row, so the font is set for each one.
        Font font = tree.getFont();
        if (font != null)
        {
            if (entry instanceof FieldDescEntry && ((FieldDescEntry) entry).isPrimaryKey())
            {
                setFont(font.deriveFont(Font.BOLD));
            }
            else
            {
                setFont(font.deriveFont(Font.PLAIN));
            }
        }
        return c;
    }
}
