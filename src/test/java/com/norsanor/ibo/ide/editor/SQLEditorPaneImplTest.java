/*
 * Tests the SQL editor pane on a real pets.sql written into a per-test temp folder. The first test
 * opens the file through a project editor, appends a statement, saves it, compares the bytes on
 * disk and then undoes the edit. The second test builds the pane without a project and checks that
 * updateContent leaves typed text in place. The class-level start hook initializes the application
 * once before both tests, or skips them all when there is no display, and the stop hook closes it
 * after both tests.
 */
package com.norsanor.ibo.ide.editor;

import static com.norsanor.ibo.ide.editor.EditorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ui.swing.editor.SyntaxEditorPane;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTree;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SQL editor on a SQL file of the project tree (needs a display).
 */
class SQLEditorPaneImplTest {

    /**
     * The expected texts are built by concatenating onto SCRIPT, so its trailing newline is why
     * the appended DROP statement starts on its own line in the saved file.
     */
    private static final String SCRIPT = "CREATE TABLE PET (ID INTEGER NOT NULL PRIMARY KEY);\n";

    /**
     * JUnit gives each test method its own folder, so each test writes a fresh pets.sql and never
     * sees the other test's edits.
     */
    @TempDir
    File root;

    @BeforeAll
    static void start() {
        // A failed assumption marks the whole class skipped instead of failed, and it comes before
        // init so a headless run never starts the application.
        assumeFalse(GraphicsEnvironment.isHeadless(), "the editor needs a display");
        ApplicationManager.init(true);
    }

    @AfterAll
    static void stop() {
        // JUnit still runs this hook when the start hook was skipped, and the application was
        // never initialized in that case, hence the isRunning check.
        if (ApplicationManager.isRunning())
            ApplicationManager.close(false);
    }

    @Test
    void editedFileIsSavedAndTheEditCanBeUndone() throws Exception {
        File file = new File(root, "pets.sql");
        Files.write(file.toPath(), SCRIPT.getBytes("UTF-8"));
        final IBOProjectEditor editor = openProject(root);
        try {
            select(find(editor, JTree.class), "pets.sql");
            // The tree selection of pets.sql is made first; the SQL editor pane is then looked up
            // inside the project editor after the action has run.
            onEdt(() -> editor.performAction("openSQLFile"));
            final SQLEditorPaneImpl sqlEditor = find(editor, SQLEditorPaneImpl.class);
            final SyntaxEditorPane text = find(sqlEditor, SyntaxEditorPane.class);
            assertEquals(SCRIPT, onEdt(() -> text.getText()));
            // A file that has just been loaded must not count as changed.
            assertFalse(sqlEditor.isChanged());

            // Inserting at getLength appends at the end of the text; the block returns null so
            // that it has the value-returning shape onEdt accepts.
            onEdt(() -> { text.getDocument().insertString(text.getDocument().getLength(), "DROP TABLE PET;\n", null); return null; });
            assertTrue(sqlEditor.isChanged());
            // saveCurrentFile reports success as a boolean, and a successful save clears the
            // changed flag.
            assertTrue(onEdt(() -> editor.saveCurrentFile()));
            assertFalse(sqlEditor.isChanged());
            assertEquals(SCRIPT + "DROP TABLE PET;\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

            // After the undo the text matches SCRIPT again but no longer matches the saved file,
            // which is why the pane counts as changed once more.
            onEdt(() -> sqlEditor.performAction("undo"));
            assertEquals(SCRIPT, onEdt(() -> text.getText()));
            assertTrue(sqlEditor.isChanged());
        } finally {
            closeProject(editor);
        }
    }

    @Test
    void updateContentKeepsUnsavedEdits() throws Exception {
        File file = new File(root, "pets.sql");
        Files.write(file.toPath(), SCRIPT.getBytes("UTF-8"));
        // The pane is built with a null first argument and only the file path, so no project
        // editor is involved.
        final SQLEditorPaneImpl sqlEditor = onEdt(() -> new SQLEditorPaneImpl(null, file.getPath()));
        final SyntaxEditorPane text = find(sqlEditor, SyntaxEditorPane.class);
        onEdt(() -> { text.getDocument().insertString(0, "-- pets\n", null); return null; });

        // The expected text keeps the "-- pets\n" line, and the pane stays changed, so
        // updateContent must not replace unsaved edits with the file content.
        onEdt(() -> { sqlEditor.updateContent(); return null; });
        assertEquals("-- pets\n" + SCRIPT, onEdt(() -> text.getText()));
        assertTrue(sqlEditor.isChanged());
    }
}
