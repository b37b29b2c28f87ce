package com.norsanor.ibo.ide.provider.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.db.ConnectionConfigList;
import com.norsanor.provider.jdbc.JDBCException;
import com.norsanor.provider.jdbc.JDBCServiceProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The IDE's JDBC connections: stored in db-config.xml of the home folder and tested against an
 * embedded Derby database that requires a password.
 */
class DefaultJDBCServiceProviderTest {

    @TempDir
    File home;

    @Test
    void connectionIsStoredInDbConfigAndTested() throws Exception {
        Connection con = DriverManager.getConnection("jdbc:derby:memory:jdbcservice;create=true;user=app");
        con.createStatement().execute("CALL SYSCS_UTIL.SYSCS_CREATE_USER('app', 'secret')");
        con.close();
        try {
            DriverManager.getConnection("jdbc:derby:memory:jdbcservice;shutdown=true;user=app;password=secret");
        } catch (SQLException shutDown) {
            // a shut down always ends with an exception; the next connection checks the password
        }
        JDBCServiceProvider jdbc = Services.getJDBCService();
        Field homePath = DefaultJDBCServiceProvider.class.getDeclaredField("homePath");
        homePath.setAccessible(true);
        homePath.set(jdbc, home.getPath());
        ConnectionConfig config = new ConnectionConfig("derby");
        config.setDriverClassName("org.apache.derby.jdbc.EmbeddedDriver");
        config.setUrl("jdbc:derby:memory:jdbcservice");
        config.setUserName("app");
        config.setPassword("secret");
        ConnectionConfigList list = jdbc.getEmptyConnectionConfigList();
        list.addConfig(config);

        jdbc.storeDefaultConnectionList(list);
        assertTrue(new File(home, "db-config.xml").isFile());
        ConnectionConfig loaded = jdbc.loadDefaultConnectionList().getConfig("derby");
        assertEquals("jdbc:derby:memory:jdbcservice", loaded.getUrl());
        jdbc.testConnection(loaded);

        loaded.setPassword("wrong");
        JDBCException ex = assertThrows(JDBCException.class, () -> jdbc.testConnection(loaded));
        assertEquals("08004", ((SQLException) ex.getNestedThrowable()).getSQLState());
    }
}
