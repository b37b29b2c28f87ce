package com.norsanor.ui.swing;

import java.util.Properties;

import javax.swing.table.TableModel;

/**
 * Table model backed by properties, with convenience methods
 * for adding and removing properties.
 */
public interface PropertiesPaneModel extends TableModel {
	/**
	 * PropertiesPane selects the returned row index and ignores negative values.
	 */
	public int add();
	public void remove(int row);
	public void removeAll();
	
	public void setProperties(Properties properties);
	public Properties getProperties();
}
