/*
 * Keeps status-bar section values as a list of untyped objects addressed by position. Each mutator
 * first changes the list and then fires the matching added, changed or removed event inherited
 * from AbstractStatusBarModel. Single-section changes report a one-index range, and clear reports
 * the whole former range.
 */
package com.norsanor.ui.swing;

import java.util.ArrayList;
import java.util.List;

public class DefaultStatusBarModel extends AbstractStatusBarModel {

    private List sectionData = new ArrayList();
    
    // ///////////////////////////
    // StatusBarModel
    // ///////////////////////////
    public int getCount() {
        return this.sectionData.size();
    }

    public Object getValueAt(int index) {
        return this.sectionData.get(index);
    }

    public void setValueAt(int index, Object value) {
        this.sectionData.set(index, value);
        fireSectionsChanged(index, index);
    }

    /**
     * The appended index is the new size minus one; for example, a third section reports index 2.
     */
    public void addSection(Object value) {
        this.sectionData.add(value);
        int index = this.sectionData.size() - 1;
        fireSectionsAdded(index, index);
    }

    public void addSection(int index, Object value) {
        this.sectionData.add(index, value);
        fireSectionsAdded(index, index);
    }

    public void removeSection(int index) {
        this.sectionData.remove(index);
        fireSectionsRemoved(index, index);
    }

    /**
     * The size is read before clearing so the removed range is 0..size-1; an empty list fires
     * nothing.
     */
    public void clear() {
        int size = this.sectionData.size();
        if (size > 0) {
            this.sectionData.clear();
            fireSectionsRemoved(0, size - 1);
        }
    }
}
