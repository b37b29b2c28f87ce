/*
 * Supplies shared JDBCServiceProvider behaviour on top of loadDefaultConnectionList and
 * openConnection, which are left to subclasses. Config lookups load the stored list on every call
 * and turn any failure into null. completeConnection prompts for a missing password before a
 * connection is opened. testConnection proves a config by opening a connection and closing it at
 * once.
 */
package com.norsanor.ibo.ide.provider.jdbc;

import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.db.ConnectionConfigList;
import com.norsanor.provider.jdbc.JDBCException;
import com.norsanor.provider.jdbc.JDBCServiceProvider;
import com.norsanor.ui.swing.dialog.common.DefaultLoginPaneModel;
import com.norsanor.ui.swing.dialog.common.LoginPane;

import java.awt.Component;
import java.sql.Connection;

/**
 * This abstract class implements common method needed by JDBC Service
 * implementations.
 *
 */
public abstract class AbstractJDBCServiceProvider implements JDBCServiceProvider {

    /*
     * (non-Javadoc)
     *
     * @see com.norsanor.provider.jdbc.JDBCServiceProvider#getServiceName()
     */
    public String getServiceName() {
        return "jdbc-service"; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.norsanor.provider.jdbc.JDBCServiceProvider#getDefaultConnectionConfig
     * ()
     */
    public ConnectionConfig getDefaultConnectionConfig() {
        // Nothing is cached between calls. Any exception, including a load failure or a null list,
        // gives null instead of propagating.
        try {
            ConnectionConfigList configList =
                    loadDefaultConnectionList();
            return configList.getDefaultConfig();
        } catch (Exception ex) {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.norsanor.provider.jdbc.JDBCServiceProvider#getConnectionConfig(java
     * .lang.String)
     */
    public ConnectionConfig getConnectionConfig(String configName) {
        // Loads the list afresh and looks up configName; any failure while loading or looking up
        // gives null.
        try {
            ConnectionConfigList configList =
                    loadDefaultConnectionList();
            return configList.getConfig(configName);
        } catch (Exception ex) {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.norsanor.provider.jdbc.JDBCServiceProvider#completeConnection(java
     * .awt.Component, com.norsanor.ibo.metadata.db.ConnectionConfig)
     */
    public ConnectionConfig completeConnection(Component parent,
            ConnectionConfig config) {
        String userName = config.getUserName();
        String password = config.getPassword();

        // The dialog is shown only when a user name is known but the password is not. A config
        // with both set, or with no user name, is returned unchanged.
        if (userName != null && password == null) {
            DefaultLoginPaneModel model =
                    new DefaultLoginPaneModel(config.getName(),
                            userName, true);
            if (LoginPane.showDialog(parent, model)) {
                userName = model.getTypedUserName();
                password = new String(model.getTypedPassword());
                // The typed credentials go onto the object returned by createCopy under the name
                // tempConfig, so these setters leave the passed config untouched.
                ConnectionConfig newConfig =
                        ConnectionConfig.createCopy(
                                "tempConfig", config); //$NON-NLS-1$
                newConfig.setUserName(userName);
                newConfig.setPassword(password);
                return newConfig;
            }

            // Null tells the caller that the login dialog was cancelled.
            return null;
        }

        return config;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norsanor.provider.jdbc.JDBCServiceProvider#testConnection(com.norsanor.ibo.metadata.db
     * .ConnectionConfig)
     */
    public void testConnection(ConnectionConfig config) throws JDBCException {
        Connection conn = openConnection(config);
        // Open failures propagate as openConnection throws them; only a failure to close is
        // wrapped here.
        try {
            conn.close();
        } catch (Throwable ex) {
            throw new JDBCException("Error while closing the connection", ex);
        }
    }
}
