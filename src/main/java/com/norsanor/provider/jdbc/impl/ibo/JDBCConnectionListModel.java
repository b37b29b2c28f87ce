/*
 * List model over a ConnectionConfigList that exposes the configuration objects themselves, in
 * alphabetical name order. Its entries suit the connection cell renderer, which acts on
 * ConnectionConfig values.
 */
package com.norsanor.provider.jdbc.impl.ibo;

import com.norsanor.ibo.metadata.db.ConnectionConfigList;

import java.util.Arrays;

import javax.swing.AbstractListModel;

public class JDBCConnectionListModel extends AbstractListModel {
	
	private static final long serialVersionUID = -6295596991033906324L;
	
	private ConnectionConfigList configList;
	private String[] names;
	
	public JDBCConnectionListModel(ConnectionConfigList configList) {
		this.configList = configList;
		update();
	}
	
	@Override
	public int getSize() {
		return names.length;
	}

	@Override
	public Object getElementAt(int index) {
		return configList.getConfig(names[index]);
	}

	public void update() {
		if (names != null && names.length != 0) {
			int size = names.length;
			// The field is emptied before the removal event so that listeners calling getSize
			// during the event see zero.
			names = new String[0];
			fireIntervalRemoved(this, 0, size - 1);
		}
		names = configList.getConfigNames();
		Arrays.sort(names);
		// The add event is skipped for an empty list, since the interval from 0 to -1 would be
		// invalid.
		if (names.length != 0) {
			int size = names.length;
			fireIntervalAdded(this, 0, size - 1);				
		}
	}
}
