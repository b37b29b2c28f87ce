/*
 * Declares the contract for loading, storing and looking up saved JDBC connection configurations,
 * and for testing and opening connections from them.
 */
package com.norsanor.provider.jdbc;

import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.db.ConnectionConfigList;
import com.norsanor.provider.Provider;

import java.awt.Component;
import java.sql.Connection;

public interface JDBCServiceProvider extends Provider {
	/**
	 * The combo box model fetches the provider under this name and casts it to this interface, so
	 * whatever is registered under the name must implement it.
	 */
	public static final String PROVIDER_NAME = "jdbc-service";
	
	public ConnectionConfigList loadDefaultConnectionList() throws JDBCException;
	public void storeDefaultConnectionList(ConnectionConfigList configList) throws JDBCException;
	public ConnectionConfig getDefaultConnectionConfig();
	public ConnectionConfig getConnectionConfig(String name);
	public ConnectionConfig completeConnection(Component parent, ConnectionConfig connectionConfig);
	public Connection openConnection(ConnectionConfig connectionConfig) throws JDBCException;
	public void testConnection(ConnectionConfig connectionConfig) throws JDBCException;
	public ConnectionConfigList getEmptyConnectionConfigList();
	
}
