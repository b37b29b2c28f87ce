/*
 * Swing combo box model that lists the names of saved connections, loaded once at construction
 * from the provider registered under the JDBC service name. The selection is stored apart from the
 * name list and never checked against it. When loading fails, the list is empty and no default
 * name is set.
 */
package com.norsanor.provider.jdbc.impl.ibo;

import com.norsanor.ibo.metadata.db.ConnectionConfigList;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.jdbc.JDBCException;
import com.norsanor.provider.jdbc.JDBCServiceProvider;
import com.norsanor.util.ArrayUtils;

import java.util.Arrays;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class JDBCConnectionComboBoxModel extends AbstractListModel implements ComboBoxModel {

	private static final long serialVersionUID = 2486609046032315058L;
	
	private Object selectedItem;
	private String[] connectionNames;
	private String defaultName;
	
	public JDBCConnectionComboBoxModel() {
		try {
			ConnectionConfigList configList = ((JDBCServiceProvider) ProviderManagerFactory.getProviderManager().getProvider(JDBCServiceProvider.PROVIDER_NAME)).loadDefaultConnectionList();
			connectionNames = configList.getConfigNames();
			// Because of this sort, indexes from getElementAt and indexOfName follow alphabetical
			// order, not the order of the loaded list.
			Arrays.sort(connectionNames);
			defaultName = configList.getDefaultConfigName();
		} catch (JDBCException ex) {
			connectionNames = new String[0];
		} catch (ProviderException e) {
			connectionNames = new String[0];
		}
	}
	@Override
	public int getSize() {
		return connectionNames.length;
	}

	@Override
	public Object getElementAt(int index) {
		return connectionNames[index];
	}

	@Override
	public void setSelectedItem(Object item) {
		selectedItem = item;
		// Indexes of -1 mark a selection change rather than a change to the entries, as Swing's
		// combo box models do.
		fireContentsChanged(this, -1, -1);
	}

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}

	/**
	 * A null name returns -1 here; containsName has no such guard and passes null straight to
	 * ArrayUtils.
	 */
	public int indexOfName(String connectionName) {
		if (connectionName == null) {
			return -1;
		}
		return ArrayUtils.indexOf(connectionNames, connectionName);
	}

	public boolean containsName(String connectionName) {
		return ArrayUtils.contains(connectionNames, connectionName);
	}

	/**
	 * @return the defaultName
	 */
	public String getDefaultName() {
		return defaultName;
	}
}
