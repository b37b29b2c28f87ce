package com.norsanor.ui.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model working directly on the list it is given: adding, editing and deleting change that
 * list and tell the list's listeners. <code>add()</code> does nothing here; subclasses create the
 * new item and pass it to <code>add(Object)</code>.
 */
public class DefaultObjectListModel extends AbstractListModel implements ObjectListModel {

    private static final long serialVersionUID = 3386624577127263958L;

    private List items = new ArrayList();

    /**
     * The list is used as it is, not copied.
     */
    public void setItems(List items) {
        this.items = items;
        fireContentsChanged(this, 0, Math.max(0, items.size() - 1));
    }

    public int getSize() {
        return items.size();
    }

    public Object getElementAt(int index) {
        return items.get(index);
    }

    public void add() {
    }

    public void add(Object item) {
        items.add(item);
        fireIntervalAdded(this, items.size() - 1, items.size() - 1);
    }

    /**
     * The item has been changed in place; the list redraws it.
     */
    public void edit(Object item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            fireContentsChanged(this, index, index);
        }
    }

    public void delete(Object item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.remove(index);
            fireIntervalRemoved(this, index, index);
        }
    }

    public void deleteAll() {
        int size = items.size();
        if (size > 0) {
            items.clear();
            fireIntervalRemoved(this, 0, size - 1);
        }
    }
}
