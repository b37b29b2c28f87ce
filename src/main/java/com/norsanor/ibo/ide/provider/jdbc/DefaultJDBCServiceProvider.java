/*
 * Implements the JDBC service by storing connection configs in db-config.xml under a home
 * directory and by opening connections through a driver loaded from each config's own class path.
 * checkHomePath resolves the home directory lazily from the runtime information provider and
 * caches it in homePath, which load, store and the sample URL builder all read. openConnection
 * turns every failure into a JDBCException. A config whose URL is the fixed sample marker gets a
 * URL built from the home directory instead.
 */
package com.norsanor.ibo.ide.provider.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.db.ConnectionConfigList;
import com.norsanor.ibo.metadata.db.ConnectionConfigManager;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.jdbc.JDBCException;
import com.norsanor.provider.runtime.RuntimeInformationProvider;
import com.norsanor.util.ClassLoaderFactory;
import com.norsanor.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;

/**
 * This class is a default implementation of com.norsanor.provider.jdbc.JDBCServiceProvider.
 * Connection configurations are kept in db-config.xml in the home path.
 */
public class DefaultJDBCServiceProvider extends AbstractJDBCServiceProvider {

    /**
     * Cached home directory as a canonical path; null or empty until checkHomePath resolves it.
     */
    private String homePath;

    /**
     * Returns true when homePath is non-empty after an attempt to fill it. Provider or I/O errors
     * while resolving give false and leave homePath as it was.
     */
    private boolean checkHomePath() {
        if (homePath == null || StringUtils.isEmpty(homePath)) {
            try {
                homePath = ((RuntimeInformationProvider)
                        ProviderManagerFactory.getProviderManager()
                        .getProvider("runtimeinformationprovider")).
                        getHomePath().getCanonicalPath();
            } catch (ProviderException e) {
                return false;
            } catch (IOException e) {
                return false;
            }
            if (homePath == null && !StringUtils.isEmpty(homePath)) {
                return true;
            }
        }

        if (!StringUtils.isEmpty(homePath)) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norsanor.provider.jdbc.JDBCServiceProvider#loadDefaultConnectionList()
     */
    public ConnectionConfigList loadDefaultConnectionList()
            throws JDBCException {
        checkHomePath();
        try {
            // The file is always db-config.xml directly inside homePath. A MetadataException from
            // the manager is rethrown as JDBCException.
            return ConnectionConfigManager.load(
                    new File(homePath, "db-config.xml")); //$NON-NLS-1$
        } catch (MetadataException ex) {
            throw new JDBCException("Could not load default connection list.",
                    ex);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.norsanor.provider.jdbc.JDBCServiceProvider#storeDefaultConnectionList
     * (com.norsanor.ibo.metadata.db.ConnectionConfigList)
     */
    public void storeDefaultConnectionList(ConnectionConfigList configList)
            throws JDBCException {
        checkHomePath();
        try {
            ConnectionConfigManager.store(new File(homePath,
                    "db-config.xml"), configList);
        } catch (MetadataException ex) {
            throw new JDBCException(
                    "Could not store default connection list.",
                    ex);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.norsanor.provider.jdbc.JDBCServiceProvider#openConnection(com.norsanor
     * .ibo.metadata.db.ConnectionConfig)
     */
    public Connection openConnection(ConnectionConfig config)
            throws JDBCException {
        // Because Exception is caught, the IllegalArgumentExceptions for a missing driver class or
        // URL also reach callers as JDBCException.
        try {
            return openConnectionDirect(config);
        } catch (Exception ex) {
            throw new JDBCException(
                    "Error while opennig the JDBC connection.", ex);
        }
    }

    private Connection openConnectionDirect(ConnectionConfig config)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, SQLException, JDBCException, IOException, ProviderException {
        // A fresh URL class loader on each call lets the driver come from the config's class path
        // entries rather than from the application's.
        ClassLoader classLoader =
                ClassLoaderFactory.createURLClassLoader(config
                        .getClassPathEntries());

        String driverClassName = config.getDriverClassName();
        if (driverClassName == null) {
            throw new IllegalArgumentException("Driver class name not specified.");
        }
        Class driverClass = classLoader.loadClass(driverClassName);
        // The driver is instantiated directly and asked to connect, without going through
        // DriverManager registration.
        Driver driver = (Driver) driverClass.newInstance();

        String url = config.getUrl();
        if (url == null) {
            throw new IllegalArgumentException("URL not specified.");
        }
        if (url.equals("jdbc:intellibo:samples")) {
            url = createInstantDBUrl();
        }
        Connection conn = driver.connect(url, config.getProperties());

        // Driver.connect returns null when the driver does not accept the URL, so null is turned
        // into an exception here.
        if (conn == null) {
            throw new JDBCException("Connection was not opened by driver.");
        }

        return conn;
    }

    private String createInstantDBUrl() throws IOException, ProviderException {
        String fileName;
        // When the cached home path cannot be used, the runtime information provider is asked
        // directly.
        if (checkHomePath()) {
            fileName = new StringBuffer().append(homePath).append(File.separator).append("db-config.xml").toString();
        } else {
            fileName = new StringBuffer().append((
                    (RuntimeInformationProvider) ProviderManagerFactory.getProviderManager().getProvider("runtimeinformationprovider")).getHomePath()).append(File.separator).append("db-config.xml").toString();
        }

        File f = new File(fileName);
        // The config file must exist, because its location anchors the sample database path.
        if (!f.exists()) {
            throw new FileNotFoundException(new StringBuffer().append("File ").append(fileName).append(" does not exist.").toString());
        }

        // The URL points two levels above db-config.xml. Home /opt/app/config gives
        // jdbc:idb:/opt/app/samples/shared/database/sample.prp. On Windows, C:\app\config gives
        // jdbc:idb:C:/app/samples/shared/database/sample.prp once separators are replaced.
        String url = new StringBuffer().append("jdbc:idb:").append(f.getParentFile().getParentFile().getAbsolutePath()).append("/samples/shared/database/sample.prp").toString();
        return url.replace(File.separatorChar, '/');
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norsanor.provider.Provider#getProviderName()
     */
    public String getProviderName() {
        // Same name as getServiceName in the base class.
        return "jdbc-service";
    }

    /*
     * (non-Javadoc)
     *
     * @see com.norsanor.provider.jdbc.JDBCServiceProvider#getEmptyConnectionConfigList()
     */
    public ConnectionConfigList getEmptyConnectionConfigList() {
        return new ConnectionConfigList();
    }
}
