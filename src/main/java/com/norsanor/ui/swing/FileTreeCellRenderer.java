package com.norsanor.ui.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.JTree;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows the <code>File</code> nodes of a <code>FileSystemTreeModel</code> with the name and icon
 * the file system view gives them. Other nodes (the root placeholder) are drawn as text.
 */
public class FileTreeCellRenderer extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 6032914775904160286L;

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof File) {
            File file = (File) value;
            FileSystemView view = FileSystemView.getFileSystemView();
            String name = view.getSystemDisplayName(file);
            setText(name == null || name.length() == 0 ? file.getPath() : name);
            setIcon(view.getSystemIcon(file));
        }
        return this;
    }
}
