package com.norsanor.ibo.ide.provider.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norsanor.ibo.ide.jdbc.JDBCConnectionsPane;
import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.db.ConnectionConfigList;
import com.norsanor.provider.jdbc.JDBCException;
import com.norsanor.provider.jdbc.JDBCServiceProvider;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.SwingUtilities;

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

    @Test
    void connectionsDialogSavesAFirstListButKeepsAFileItCouldNotRead() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the dialog needs a display");
        Field homePath = DefaultJDBCServiceProvider.class.getDeclaredField("homePath");
        homePath.setAccessible(true);
        homePath.set(Services.getJDBCService(), home.getPath());
        File file = new File(home, "db-config.xml");

        // no db-config.xml yet: the first save writes one
        assertEquals(null, save(new JDBCConnectionsPane()));
        assertTrue(file.isFile());

        // an unreadable file: the save is refused with a message and the file stays as it was
        Files.write(file.toPath(), "<db-config><connection>".getBytes("UTF-8"));
        Window message = save(new JDBCConnectionsPane());
        assertEquals("<db-config><connection>", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        SwingUtilities.invokeAndWait(() -> message.dispose());
    }

    /** Saves the pane as its dialog's OK does; returns the message dialog it shows, if any. */
    private static Window save(JDBCConnectionsPane pane) throws Exception {
        Thread save = new Thread(() -> {
            try {
                pane.savePane();
            } catch (RuntimeException refused) {
                // savePane signals a failed save so that its dialog stays open
            }
        });
        save.start();
        for (int i = 0; i < 100 && save.isAlive(); i++) {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing())
                    return w;
            Thread.sleep(50);
        }
        return null;
    }
}
