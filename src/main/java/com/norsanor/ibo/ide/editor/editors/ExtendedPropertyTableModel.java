/*
 * Table model that shows a Properties object as rows of key and value, with keys sorted and edits
 * written straight into that object. The keys array is a snapshot that setProperties rebuilds.
 * Every mutator changes properties first and then calls update, which reports all old rows deleted
 * and all new rows inserted rather than sending finer events.
 */
package com.norsanor.ibo.ide.editor.editors;

import com.norsanor.util.Strings;

import java.util.Arrays;
import java.util.Properties;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class ExtendedPropertyTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -38619332189275576L;

	private Properties properties;
	/**
	 * Sorted snapshot of the property keys; row i shows keys[i]. It has to be rebuilt after any
	 * change to properties, or rows will point at stale or removed keys.
	 */
	private String[] keys;

	public ExtendedPropertyTableModel() {
		setProperties(null);
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return Strings.getString(getClass(), "column.key");
		case 1:
			return Strings.getString(getClass(), "column.value");
		}
		return null;
	}

	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	public int getRowCount() {
		if (keys != null) {
			return keys.length;
		}
		return 0;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return keys[rowIndex];
		case 1:
			// getProperty yields null when the stored value is not a String, so such a row shows
			// an empty value.
			return properties.getProperty(keys[rowIndex]);
		}
		return null;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == 1) {
			properties.setProperty(keys[rowIndex], (String) aValue);
			fireTableCellUpdated(rowIndex, columnIndex);
		} else if (columnIndex == 0) {
			// Renaming uses raw Hashtable get and put, so the value moves over whatever its type.
			// The array entry is replaced without resorting, so the row keeps its place until the
			// next update.
			Object o = getProperties().get(keys[rowIndex]);
			if (o != null) {
				getProperties().remove(keys[rowIndex]);
				getProperties().put(aValue, o);
				keys[rowIndex] = (String) aValue;
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		}
	}

	public boolean containsProperty(String name) {
		if (properties != null) {
			return properties.containsKey(name);
		}
		return false;
	}

	public boolean containsKey(String key) {
		if (properties != null) {
			return properties.containsKey(key);
		}
		return false;
	}

	public void addProperty(String name) {
		if (properties != null) {
			properties.setProperty(name, "");
			update();
		}
	}

	public void addProperty(String name, String value) {
		if (properties != null) {
			properties.setProperty(name, value);
			update();
		}
	}

	public void removeProperties(String[] keyList) {
		if (properties != null) {
			for (int i = 0; i < keyList.length; i++) {
				properties.remove(keyList[i]);
			}
			update();
		}
	}

	public void removeProperty(String name) {
		if (properties != null) {
			properties.remove(name);
			update();
		}
	}

	public void clear() {
		if (properties != null) {
			properties.clear();
			update();
		}
	}

	public void setProperties(Properties value) {
		properties = value;
		// Old rows are reported removed while the previous count is still known. Listeners
		// therefore see, for example, rows 0 to 4 deleted before the new rows are added.
		if (keys != null && keys.length != 0) {
			fireTableRowsDeleted(0, keys.length - 1);
			keys = null;
		}
		if (properties != null) {
			Set keySet = properties.keySet();
			keys = (String[]) keySet.toArray(new String[keySet.size()]);
			// Natural String order is case-sensitive: "B" sorts before "a" because uppercase
			// letters have lower char codes.
			Arrays.sort(keys);
			if (keys.length != 0) {
				fireTableRowsInserted(0, keys.length - 1);
			}
		}
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Re-runs setProperties on the same object purely to resnapshot and resort the keys and notify
	 * the table.
	 */
	public void update() {
		setProperties(getProperties());
	}
}
