/*
 * A JList model holding File objects in a list. Each mutator changes the list and then fires the
 * matching interval event so the view updates. Index arguments go straight to the list, so an
 * out-of-range index throws IndexOutOfBoundsException; getElementAt instead returns null when the
 * index is past the end.
 */
package com.norsanor.ui.swing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

public class FileListModel extends AbstractListModel {

    private static final long serialVersionUID = 2881158205976807821L;
    private List fileList = new ArrayList();

    public FileListModel() {
        this(new File[] {});
    }

    /**
     * The array must not be null. Files are copied one by one, and no event fires because no
     * listener can be attached before construction.
     */
    public FileListModel(File[] files) {
        for (int i = 0; i < files.length; i++) {
            this.fileList.add(files[i]);
        }
    }

    public int getSize() {
        return this.fileList.size();
    }

    public Object getElementAt(int index) {
        // An index at or past the end gives null rather than an exception; a negative index still
        // reaches list.get and throws.
        return (this.fileList.size() == 0 || index >= this.fileList.size()) ? null : this.fileList.get(index);
    }

    public File get(int index) {
        return (File) getElementAt(index);
    }

    public File[] getFiles() {
        return (File[]) this.fileList.toArray(new File[this.fileList.size()]);
    }

    public int indexOf(File file) {
        return this.fileList.indexOf(file);
    }

    /**
     * Returns the position of the appended file; for example, appending to a list of 3 files
     * returns 3.
     */
    public int add(File file) {
        int index = this.fileList.size();
        add(index, file);
        return index;
    }

    public void add(int index, File file) {
        this.fileList.add(index, file);
        fireIntervalAdded(this, index, index);
    }

    public void addFiles(File[] files) {
        int index = this.fileList.size();
        addFiles(index, files);
    }

    /**
     * Files are inserted one after another from index and keep their order. A single event covers
     * index..index+length-1, for example 1..3 for three files at index 1. A null or empty array
     * changes nothing and fires nothing.
     */
    public void addFiles(int index, File[] files) {
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                this.fileList.add(index + i, files[i]);
            }
            fireIntervalAdded(this, index, index + files.length - 1);
        }
    }

    public void set(int index, File file) {
        this.fileList.set(index, file);
        fireContentsChanged(this, index, index);
    }

    /**
     * Fires one change event per position; swapping an index with itself leaves the list unchanged
     * but still fires twice.
     */
    public void exchange(int index1, int index2) {
        File file1 = (File) this.fileList.get(index1);
        File file2 = (File) this.fileList.get(index2);
        this.fileList.set(index1, file2);
        this.fileList.set(index2, file1);
        fireContentsChanged(this, index1, index1);
        fireContentsChanged(this, index2, index2);
    }

    /**
     * A file not in the list gives indexOf -1, which makes remove(int) throw
     * IndexOutOfBoundsException.
     */
    public void remove(File file) {
        remove(this.fileList.indexOf(file));
    }

    public void remove(int index) {
        this.fileList.remove(index);
        fireIntervalRemoved(this, index, index);
    }

    /**
     * The size is read before clearing so the event covers 0..size-1; an empty list fires nothing.
     */
    public void clear() {
        int size = this.fileList.size();
        if (size > 0) {
            this.fileList.clear();
            fireIntervalRemoved(this, 0, size - 1);
        }
    }
}
