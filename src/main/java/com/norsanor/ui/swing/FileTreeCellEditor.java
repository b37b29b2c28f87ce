package com.norsanor.ui.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;

/**
 * Renames a folder in place. The editor shows only the name of the file and hands the new name
 * back as a <code>String</code>, which <code>FileSystemTreeModel.valueForPathChanged</code> expects.
 */
public class FileTreeCellEditor extends DefaultTreeCellEditor {

    public FileTreeCellEditor(JTree tree, FileTreeCellRenderer renderer) {
        super(tree, renderer);
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        Object shown = (value instanceof File) ? ((File) value).getName() : value;
        return super.getTreeCellEditorComponent(tree, shown, isSelected, expanded, leaf, row);
    }
}
