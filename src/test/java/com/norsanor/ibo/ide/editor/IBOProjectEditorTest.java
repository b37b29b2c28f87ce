/*
 * Runs the project editor end to end on a temporary directory. It checks the layout of the project
 * tree, running a SQL file against in-memory Derby through the connection dialogs, and opening a
 * metadata file in a tab. One application is started before the tests and closed after them, and
 * each test opens its own project with openProject and closes it in a finally block. The SQL test
 * briefly points the JDBC provider's homePath at the temporary directory and stores a list with
 * one default connection. After the dialogs finish, it checks the database itself.
 */
package com.norsanor.ibo.ide.editor;

import static com.norsanor.ibo.ide.editor.EditorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ibo.ide.editor.nodes.SQLFileNode;
import com.norsanor.ibo.ide.provider.jdbc.DefaultJDBCServiceProvider;
import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.db.ConnectionConfigList;
import com.norsanor.provider.jdbc.JDBCServiceProvider;
import com.norsanor.ui.swing.TreeEntry;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project tree and the SQL file commands of the project editor (needs a display).
 */
class IBOProjectEditorTest {

    /**
     * A fresh directory for each test; it is both the project's search path and the folder of its
     * project file.
     */
    @TempDir
    File root;

    @BeforeAll
    static void start() {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the editor needs a display");
        ApplicationManager.init(true);
    }

    @AfterAll
    static void stop() {
        if (ApplicationManager.isRunning())
            ApplicationManager.close(false);
    }

    @Test
    void treeShowsPackagesWithClassesAndMetadataAndTheSqlFiles() throws Exception {
        File pkg = new File(root, "shop");
        pkg.mkdirs();
        // Empty files are enough for the tree to list them by name.
        Files.write(new File(pkg, "Order.class").toPath(), new byte[0]);
        Files.write(new File(pkg, "package.jdo").toPath(), new byte[0]);
        Files.write(new File(pkg, "orders.sql").toPath(), new byte[0]);
        Files.write(new File(root, "schema.sql").toPath(), new byte[0]);
        // A second folder holding a class file, whose entries must not appear anywhere in the
        // tree.
        new File(root, "not-a-package").mkdirs();
        Files.write(new File(root, "not-a-package/Skipped.class").toPath(), new byte[0]);
        IBOProjectEditor editor = openProject(root);
        try {
            final JTree tree = find(editor, JTree.class);
            TreeEntry top = (TreeEntry) onEdt(() -> tree.getModel().getRoot());
            assertEquals("test.iboprj", top.getDisplayText());
            List shown = new ArrayList();
            // Flattens each top-level node into its text followed by its children's texts, for
            // example shop[Order, package.jdo].
            for (Iterator it = top.getChildren().iterator(); it.hasNext();) {
                TreeEntry node = (TreeEntry) it.next();
                List children = new ArrayList();
                for (Iterator c = node.getChildren().iterator(); c.hasNext();) {
                    TreeEntry child = (TreeEntry) c.next();
                    children.add(child.getDisplayText());
                    // The package's SQL node must carry the file's full path, not just the name it
                    // shows.
                    if (child.getDisplayText().equals("orders.sql"))
                        assertEquals(new File(pkg, "orders.sql").getPath(), ((SQLFileNode) child).getFileName());
                }
                shown.add(node.getDisplayText() + children);
            }
            assertTrue(shown.contains("shop[Order, package.jdo]"), shown.toString());
            // SQL files from the package and from the root are gathered under one node, in this
            // order.
            assertTrue(shown.contains("SQL files[orders.sql, schema.sql]"), shown.toString());
            assertFalse(shown.toString().contains("Skipped"), shown.toString());
        } finally {
            closeProject(editor);
        }
    }

    @Test
    void sqlFileRunsOnTheChosenConnection() throws Exception {
        // Creates the in-memory database so the configured connection can open it; the database
        // name is used only by this test.
        DriverManager.getConnection("jdbc:derby:memory:sqlfilerun;create=true").close();
        File file = new File(root, "pets.sql");
        Files.write(file.toPath(), "CREATE TABLE PET (ID INTEGER NOT NULL PRIMARY KEY);\nINSERT INTO PET VALUES (7);\n".getBytes("UTF-8"));
        JDBCServiceProvider jdbc = Services.getJDBCService();
        // Redirects the provider's homePath to the temporary directory while the connection list
        // is stored; the previous value is restored in the finally block.
        Field homePath = DefaultJDBCServiceProvider.class.getDeclaredField("homePath");
        homePath.setAccessible(true);
        Object oldHome = homePath.get(jdbc);
        homePath.set(jdbc, root.getPath());
        ConnectionConfig config = new ConnectionConfig("pets");
        config.setDriverClassName("org.apache.derby.jdbc.EmbeddedDriver");
        config.setUrl("jdbc:derby:memory:sqlfilerun");
        config.setSupportBaseName("derby");
        config.setSupportDriverClassName("com.norsanor.ibo.dbsupport.derby.DerbyDatabaseInfo");
        ConnectionConfigList list = jdbc.getEmptyConnectionConfigList();
        list.addConfig(config);
        // The single config is also made the default, which the final dialog reports as the
        // connection pets.
        list.setDefaultConfigName("pets");
        jdbc.storeDefaultConnectionList(list);
        final IBOProjectEditor editor = openProject(root);
        try {
            select(find(editor, JTree.class), "pets.sql");
            // The action is queued rather than run through onEdt, because it opens a modal dialog
            // that would block the event-thread call until closed.
            SwingUtilities.invokeLater(() -> editor.performAction("useSQLFile"));
            // Passing null accepts any showing dialog; the next call passes this one in to wait
            // for the report that follows it.
            Window choice = awaitDialog(null);
            assertTrue(labels(choice).contains("Run the statements of pets.sql"), labels(choice));
            press(choice, "OK");
            Window done = awaitDialog(choice);
            try {
                assertTrue(labels(done).contains("have been run on the connection pets"), labels(done));
            } finally {
                // The report is disposed on the event thread even when the assertion fails, so no
                // modal dialog is left open for the close.
                onEdt(() -> { done.dispose(); return null; });
            }
        } finally {
            closeProject(editor);
            // Runs after the editor is closed, so no later test sees the temporary home path.
            homePath.set(jdbc, oldHome);
        }
        // Checked straight through JDBC after the editor is gone: one row with ID 7 shows that
        // both statements ran.
        Connection con = DriverManager.getConnection("jdbc:derby:memory:sqlfilerun");
        ResultSet rs = con.createStatement().executeQuery("SELECT ID FROM PET");
        assertTrue(rs.next());
        assertEquals(7, rs.getInt(1));
        con.close();
    }

    @Test
    void persistenceFileOpensItsTabOnTheEventThread() throws Exception {
        File pkg = new File(root, "shop");
        pkg.mkdirs();
        Files.write(new File(pkg, "package.jdo").toPath(), "<jdo><package name=\"shop\"/></jdo>".getBytes("UTF-8"));
        final IBOProjectEditor editor = openProject(root);
        try {
            final List added = Collections.synchronizedList(new ArrayList());
            // For every component added to the tab container, records whether it was added on the
            // event thread.
            editor.tabDetails.addContainerListener(new ContainerAdapter() {
                public void componentAdded(ContainerEvent e) {
                    added.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread()));
                }
            });
            select(find(editor, JTree.class), "package.jdo");
            onEdt(() -> editor.performAction("openPersistenceFile"));
            waitFor(() -> !findAll(editor, MetadataEditorPane.class).isEmpty());
            // Exactly one addition, made on the event thread; a second tab, or an addition from
            // another thread, changes the string.
            assertEquals("[true]", added.toString());
        } finally {
            closeProject(editor);
        }
    }
}
