package com.norsanor.ui.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.filechooser.FileSystemView;

/**
 * Shows the <code>File</code> entries of a <code>FileListModel</code> with the system icon of the
 * file, either with the full path or with the file name only.
 */
public class FileListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = -1467283471652210349L;

    private boolean showFullPath;

    public FileListCellRenderer(boolean showFullPath) {
        this.showFullPath = showFullPath;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof File) {
            File file = (File) value;
            setText(showFullPath ? file.getPath() : file.getName());
            setIcon(FileSystemView.getFileSystemView().getSystemIcon(file));
        }
        return this;
    }
}
