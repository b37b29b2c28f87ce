/*
 * Covers the dialog that copies table definitions from a database into the project's cache, and
 * the chooser that picks a cached table and field. The import test creates a CUSTOMER table in
 * in-memory Derby and stores a connection list under a temporary homePath. It then clicks Get
 * Tables, selects the table in the second tree, imports it into the first and confirms. Afterwards
 * it reads the cache from the project and drives the table chooser. The second test calls private
 * methods of the pane by reflection, to check that refusing to replace an already cached table
 * leaves a single entry.
 */
package com.norsanor.ibo.ide.editor;

import static com.norsanor.ibo.ide.editor.EditorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ibo.ide.project.CachedTable;
import com.norsanor.ibo.ide.project.IBOProject;
import com.norsanor.ibo.ide.provider.jdbc.DefaultJDBCServiceProvider;
import com.norsanor.ibo.ide.services.Services;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.db.ConnectionConfigList;
import com.norsanor.provider.jdbc.JDBCServiceProvider;
import com.norsanor.provider.project.FieldMetadata;
import com.norsanor.provider.project.TableMetadata;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Importing database tables into the project cache and picking a table and field from it
 * (needs a display).
 */
class JDBCCachePaneTest {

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
    void importedTableIsCachedAndItsFieldCanBeChosen() throws Exception {
        // Two columns are created so the field order can be checked later: ID first, then NAME.
        Connection con = DriverManager.getConnection("jdbc:derby:memory:cacheimport;create=true");
        con.createStatement().execute("CREATE TABLE CUSTOMER (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(40))");
        con.close();
        JDBCServiceProvider jdbc = Services.getJDBCService();
        // Redirects homePath to the temporary directory while the list is stored; the old value is
        // put back in the finally block.
        Field homePath = DefaultJDBCServiceProvider.class.getDeclaredField("homePath");
        homePath.setAccessible(true);
        Object oldHome = homePath.get(jdbc);
        homePath.set(jdbc, root.getPath());
        ConnectionConfig config = new ConnectionConfig("shop");
        config.setDriverClassName("org.apache.derby.jdbc.EmbeddedDriver");
        config.setUrl("jdbc:derby:memory:cacheimport");
        ConnectionConfigList list = jdbc.getEmptyConnectionConfigList();
        list.addConfig(config);
        list.setDefaultConfigName("shop");
        jdbc.storeDefaultConnectionList(list);
        final IBOProjectEditor editor = openProject(root);
        try {
            // Queued, because the action opens the modal cache dialog.
            SwingUtilities.invokeLater(() -> editor.performAction("editJDBCCache"));
            Window dialog = awaitDialog(null);
            press(dialog, "Get Tables");
            // Looked up once, after the dialog is built. In findAll's order, the second tree lists
            // the database tables and the first lists the cache.
            final List<JTree> trees = onEdt(() -> findAll(dialog, JTree.class));
            // Get Tables fills the tree later, so the test polls until rows appear.
            waitFor(() -> trees.get(1).getRowCount() > 0);
            select(trees.get(1), "CUSTOMER");
            press(dialog, "<< Import");
            // Import is likewise asynchronous, so the test waits until the cache tree has a row.
            waitFor(() -> trees.get(0).getRowCount() > 0);
            press(dialog, "OK");
            waitFor(() -> !dialog.isShowing());

            TableMetadata[] cached = ((IBOProject) editor.getProject()).getCachedTables();
            // Exactly one cached table, whose second field is NAME, following the column order of
            // the CREATE TABLE.
            assertEquals(1, cached.length);
            assertEquals("CUSTOMER", cached[0].getName());
            assertEquals("NAME", ((FieldMetadata) cached[0].getFields()[1]).getName());

            // The dialog service keeps the first application of the VM; earlier test classes
            // started and closed their own.
            Field application = Services.getDialogService().getClass().getDeclaredField("application");
            application.setAccessible(true);
            application.set(Services.getDialogService(), ApplicationManager.getApplication());
            // The chooser reports its choice by putting selectedTableName and selectedFieldName
            // into this map.
            final Map chosen = new HashMap();
            // Queued, because the chooser is modal.
            SwingUtilities.invokeLater(() -> Services.getDialogService().showTableChooser(editor, chosen));
            Window chooser = awaitDialog(null);
            // Only the field node is selected, yet the table name must come back as well.
            select(find(chooser, JTree.class), "NAME");
            press(chooser, "OK");
            waitFor(() -> !chooser.isShowing());
            assertEquals("CUSTOMER", chosen.get("selectedTableName"));
            assertEquals("NAME", chosen.get("selectedFieldName"));
        } finally {
            closeProject(editor);
            homePath.set(jdbc, oldHome);
        }
    }

    @Test
    void declinedReplaceKeepsTheCachedTableOnce() throws Exception {
        final IBOProjectEditor editor = openProject(root);
        try {
            ((IBOProject) editor.getProject()).setCachedTables(new TableMetadata[] { new CachedTable("CUSTOMER") });
            // The pane is built on its own, on the event thread, without the dialog that normally
            // holds it.
            final JDBCCachePane pane = onEdt(() -> new JDBCCachePane((IBOProject) editor.getProject()));
            final Method setLiveModel = JDBCCachePane.class.getDeclaredMethod("setLiveModel", CachedTable[].class);
            final Method importTables = JDBCCachePane.class.getDeclaredMethod("btnImport_actionPerformed", ActionEvent.class);
            setLiveModel.setAccessible(true);
            importTables.setAccessible(true);
            // Fills the second tree with a table of the same name as the cached one, without
            // opening a database connection.
            onEdt(() -> setLiveModel.invoke(pane, (Object) new CachedTable[] { new CachedTable("CUSTOMER") }));
            select(onEdt(() -> findAll(pane, JTree.class)).get(1), "CUSTOMER");
            // Queued, because the import asks with a modal dialog; a failure inside is rethrown
            // unchecked on the event thread.
            SwingUtilities.invokeLater(() -> {
                try {
                    importTables.invoke(pane, (Object) null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Window confirm = awaitDialog(null);
            press(confirm, "No");
            waitFor(() -> !confirm.isShowing());
            // savePane writes the pane's tables back to the project; the count of one shows that
            // refusing the replacement added no duplicate.
            onEdt(() -> { pane.savePane(); return null; });
            assertEquals(1, ((IBOProject) editor.getProject()).getCachedTables().length);
        } finally {
            closeProject(editor);
        }
    }
}
