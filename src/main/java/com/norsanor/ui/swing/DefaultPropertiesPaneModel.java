/*
 * Shows a Properties set as a two-column Swing table of key and value rows, kept in an OrderedMap
 * whose positions are the row numbers. setProperties loads the keys in sorted order. Cell edits,
 * add, remove and putImpl change the map and then fire the matching table event, so attached
 * tables update. getProperties copies the rows back into a new Properties. Only the value column
 * is editable; rows are added only through add or putImpl.
 */
package com.norsanor.ui.swing;

import com.norsanor.ui.UIResources;
import com.norsanor.util.OrderedMap;

import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class DefaultPropertiesPaneModel extends AbstractTableModel implements PropertiesPaneModel {

    private static final long serialVersionUID = -1046867195610863494L;
    /**
     * Row i is the i-th entry of this map, so getKeyAt and getValueAt by index depend on the map
     * keeping a stable order.
     */
    private OrderedMap items = new OrderedMap();

    // ////////////////////
    // AbstractTableModel
    // ////////////////////
    public int getColumnCount() {
        return 2;
    }

    public Class getColumnClass(int columnIndex) {
        // Both columns report String.
        return String.class;
    }

    /**
     * Header text comes from UIResources; an index other than 0 or 1 gives null.
     */
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
        case 0:
            return UIResources.getString("propertiesPaneModel.columnName.key");
        case 1:
            return UIResources.getString("propertiesPaneModel.columnName.value");
        }
        return null;
    }

    public int getRowCount() {
        return items.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
        case 0:
            return this.items.getKeyAt(rowIndex);
        case 1:
            return this.items.getValueAt(rowIndex);
        }
        return null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 1;
    }

    /**
     * A null value is stored as an empty string, so every row keeps a value. An edit aimed at
     * column 0 changes nothing and fires no event.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            Object key = this.items.getKeyAt(rowIndex);
            if (aValue != null) {
                this.items.put(key, aValue);
            } else {
                this.items.put(key, "");
            }
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    // ////////////////////
    // PropertiesPaneModel
    // ////////////////////
    public void setProperties(Properties properties) {
        // Clearing first fires a delete event for the old rows, so listeners never see old and new
        // rows mixed.
        removeAll();

        Set keySet = properties.keySet();
        // Every key must be a String, because toArray into a String[] fails with
        // ArrayStoreException otherwise. Sorting makes keys "b","a" come out as rows "a","b".
        String[] keys = (String[]) keySet.toArray(new String[keySet.size()]);
        Arrays.sort(keys);

        for (int i = 0; i < keys.length; i++) {
            items.put(keys[i], properties.get(keys[i]));
        }
        // For an empty Properties the size check skips the insert event, since 0..-1 is not a
        // valid range.
        if (items.size() > 0)
            fireTableRowsInserted(0, items.size() - 1);
    }

    public Properties getProperties() {
        Properties properties = new Properties();
        for (int i = 0; i < items.size(); i++) {
            properties.put(items.getKeyAt(i), items.getValueAt(i));
        }
        return properties;
    }

    /**
     * Picks the first unused name: the base name, then "base (1)", "base (2)" and so on. For
     * example, if the base and "base (1)" both exist, the loop ends at "base (2)". The value
     * starts empty, and the new row's index is returned.
     */
    public int add() {
        String keyName = UIResources.getString("propertiesPaneModel.newKey");
        String key = keyName;
        int i = 1;
        while (items.containsKey(key)) {
            key = keyName + " (" + i + ")";
            i++;
        }
        return putImpl(key, "");
    }

    /**
     * The key at the row is looked up first, because the map removes by key; the delete event then
     * reports the same row index.
     */
    public void remove(int index) {
        Object key = items.getKeyAt(index);
        items.remove(key);
        fireTableRowsDeleted(index, index);
    }

    public void removeAll() {
        int size = this.items.size();
        if (size > 0) {
            this.items.clear();
            fireTableRowsDeleted(0, size - 1);
        }
    }

    public boolean containsKey(String key) {
        return this.items.containsKey(key);
    }

    /**
     * Comparing the size before and after the put tells a new key from an existing one. A new key
     * fires an insert event, for example a fourth row in a three-row table. An existing key fires
     * an update event at its current index. The row's position comes from the map's key list after
     * the put.
     */
    protected int putImpl(String key, String value) {
        int oldSize = this.items.size();
        this.items.put(key, value);
        int index = this.items.keys().indexOf(key);

        if (oldSize != this.items.size()) {
            fireTableRowsInserted(index, index);
        } else {
            fireTableRowsUpdated(index, index);
        }

        return index;
    }
}
