/*
 * Opens a real metadata file for the sample class in the metadata editor before each test, and
 * closes the project after each one. The setup copies the compiled class beside a written .jdo
 * file in the temporary search path, selects the file in the project tree and runs
 * openPersistenceFile. It then waits until the editor pane appears. The tests change a field
 * mapping through the design tab's property table and check the preview, saving, and undo in the
 * source tab. They also check that invalid XML is reported by the check action and as an error
 * root in the design tree, store a copy under a new path, and walk the property panel's duplicate
 * key dialogs.
 */
package com.norsanor.ibo.ide.editor;

import static com.norsanor.ibo.ide.editor.EditorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ibo.ide.editor.editors.ExtendedPropertyPanel;
import com.norsanor.ibo.ide.editor.preview.PreviewPane;
import com.norsanor.ibo.metadata.jdo.AbstractJDOMetadata;
import com.norsanor.ibo.metadata.jdo.JDOClass;
import com.norsanor.ibo.metadata.jdo.edit.jdbc.EditableDirectMapping;
import com.norsanor.ui.swing.ErrorTreeNode;
import com.norsanor.ui.swing.editor.SyntaxEditorPane;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The metadata editor on a metadata file of the project tree (needs a display).
 */
class MetadataEditorPaneTest {

    /**
     * The file path and the lookup of the saved class are both derived from this name.
     */
    private static final String CLASS_NAME = EditedSample.class.getName();

    @TempDir
    File root;

    private File jdoFile;
    private IBOProjectEditor editor;
    private MetadataEditorPane metadataEditor;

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

    @BeforeEach
    void openMetadata() throws Exception {
        // Turns the package into folders, for example com/norsanor/ibo/ide/editor/EditedSample.jdo
        // under root.
        jdoFile = new File(root, CLASS_NAME.replace('.', '/') + ".jdo");
        jdoFile.getParentFile().mkdirs();
        // the class file lies beside its metadata, as in a project's search path
        try (java.io.InputStream in = EditedSample.class.getResourceAsStream("EditedSample.class")) {
            Files.copy(in, new File(jdoFile.getParentFile(), "EditedSample.class").toPath());
        }
        // Declares the class with no field elements, yet the tests still expect a name node in the
        // design tree.
        Files.write(jdoFile.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE jdo SYSTEM \"jdo.dtd\">\n"
                + "<jdo><package name=\"com.norsanor.ibo.ide.editor\"><class name=\"EditedSample\"/></package></jdo>\n").getBytes("UTF-8"));
        editor = openProject(root);
        // The file is found by its name after select has expanded every row.
        select(find(editor, JTree.class), "EditedSample.jdo");
        onEdt(() -> editor.performAction("openPersistenceFile"));
        // The tab opens asynchronously, so the setup waits until the editor pane is present.
        waitFor(() -> !findAll(editor, MetadataEditorPane.class).isEmpty());
        metadataEditor = find(editor, MetadataEditorPane.class);
    }

    @AfterEach
    void closeProject() throws Exception {
        // editor is null when the setup failed before the project opened.
        if (editor != null)
            EditorTestSupport.closeProject(editor);
    }

    @Test
    void mappingEditedInTheDesignTabIsPreviewedAndSaved() throws Exception {
        DesignEditorPane design = find(metadataEditor, DesignEditorPane.class);
        select(find(design, JTree.class), "name");
        final JTable properties = find(design, JTable.class);
        final EditableDirectMapping mapping = new EditableDirectMapping();
        mapping.setTableName("SAMPLE");
        mapping.setFieldName("SAMPLE_NAME");
        onEdt(() -> {
            // Sets the value in each row whose first column ends with mapping, through the table
            // model rather than a cell editor.
            for (int row = 0; row < properties.getRowCount(); row++)
                if (String.valueOf(properties.getValueAt(row, 0)).endsWith("mapping"))
                    properties.getModel().setValueAt(mapping, row, 1);
            return null;
        });

        // The one property change must mark the editor changed and refresh the preview, which
        // names the mapping kind and the column.
        assertTrue(metadataEditor.isChanged());
        JEditorPane preview = find(find(design, PreviewPane.class), JEditorPane.class);
        String shown = onEdt(() -> preview.getDocument().getText(0, preview.getDocument().getLength()));
        assertTrue(shown.contains("Direct mapping") && shown.contains("SAMPLE_NAME"), shown);

        // saveFile must report success; after it the editor is unchanged, and the file read back
        // from disk holds both names.
        assertTrue(onEdt(() -> metadataEditor.performAction("saveFile")));
        assertFalse(metadataEditor.isChanged());
        JDOClass saved = AbstractJDOMetadata.createRoot(jdoFile).findClassEntry(CLASS_NAME);
        EditableDirectMapping read = (EditableDirectMapping) new EditableField(saved, "name").getMapping();
        assertEquals("SAMPLE", read.getTableName());
        assertEquals("SAMPLE_NAME", read.getFieldName());
    }

    @Test
    void undoAfterTheSourceWasReloadedFromTheDesignTabKeepsTheReloadedSource() throws Exception {
        final JTabbedPane tabs = find(metadataEditor, JTabbedPane.class);
        // Tab 1 is used as the source view and tab 0 as the design view.
        onEdt(() -> { tabs.setSelectedIndex(1); return null; });
        final SyntaxEditorPane source = find(metadataEditor, SyntaxEditorPane.class);
        // A source edit made first, so undo has an entry from before the design change.
        onEdt(() -> { source.getDocument().insertString(source.getText().indexOf("<jdo>"), "<!-- sample -->\n", null); return null; });

        onEdt(() -> { tabs.setSelectedIndex(0); return null; });
        DesignEditorPane design = find(metadataEditor, DesignEditorPane.class);
        select(find(design, JTree.class), "name");
        final JTable properties = find(design, JTable.class);
        final EditableDirectMapping mapping = new EditableDirectMapping();
        mapping.setFieldName("SAMPLE_NAME");
        onEdt(() -> {
            for (int row = 0; row < properties.getRowCount(); row++)
                if (String.valueOf(properties.getValueAt(row, 0)).endsWith("mapping"))
                    properties.getModel().setValueAt(mapping, row, 1);
            return null;
        });
        // Back in the source tab, the text must already reflect the mapping set in the design tab.
        onEdt(() -> { tabs.setSelectedIndex(1); return null; });
        final String reloaded = onEdt(() -> source.getText());
        assertTrue(reloaded.contains("SAMPLE_NAME"), reloaded);

        final SourceEditorPane sourcePane = find(metadataEditor, SourceEditorPane.class);
        // Undo must not bring back the earlier source; the reloaded text stays exactly as it was.
        onEdt(() -> sourcePane.performAction("undo"));
        assertEquals(reloaded, onEdt(() -> source.getText()));
    }

    @Test
    void invalidSourceIsReportedByTheCheckAndInTheDesignTab() throws Exception {
        final JTabbedPane tabs = find(metadataEditor, JTabbedPane.class);
        onEdt(() -> { tabs.setSelectedIndex(1); return null; });
        final SyntaxEditorPane source = find(metadataEditor, SyntaxEditorPane.class);
        // Turns each self-closing tag into an opening one, so those elements are never closed and
        // the XML is not well formed.
        onEdt(() -> { source.setText(source.getText().replace("/>", ">")); return null; });

        final SourceEditorPane sourcePane = find(metadataEditor, SourceEditorPane.class);
        // Queued, because the check shows its report in a modal dialog.
        javax.swing.SwingUtilities.invokeLater(() -> sourcePane.performAction("checkFile"));
        Window report = awaitDialog(null);
        try {
            assertTrue(labels(report).contains("The XML source is not valid metadata."), labels(report));
        } finally {
            onEdt(() -> { report.dispose(); return null; });
        }

        onEdt(() -> { tabs.setSelectedIndex(0); return null; });
        JTree design = find(find(metadataEditor, DesignEditorPane.class), JTree.class);
        // The design tree's root becomes an ErrorTreeNode for the broken source.
        assertTrue(onEdt(() -> design.getModel().getRoot() instanceof ErrorTreeNode));
    }

    @Test
    void storeUnderANewNameWritesTheNewFile() throws Exception {
        final MetadataModel model = metadataEditor.getModel();
        final File copy = new File(root, "copy/EditedSample.jdo");
        // Stores into a folder the test never creates; the file's UTF-8 content must equal the
        // model's source.
        onEdt(() -> model.store(copy.getPath()));
        assertEquals(model.getSourceCode(), new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
    }

    @Test
    void cancelAfterTheDuplicateKeyWarningEndsTheAdd() throws Exception {
        final Properties properties = new Properties();
        // A key that already exists, so adding unit again triggers the duplicate key warning.
        properties.setProperty("unit", "cent");
        final ExtendedPropertyPanel panel = onEdt(() -> new ExtendedPropertyPanel());
        onEdt(() -> { panel.setValue(properties); return null; });
        // Clicked later, because Add... opens a modal input dialog.
        for (JButton add : findAll(panel, JButton.class))
            if ("Add...".equals(add.getText()))
                SwingUtilities.invokeLater(() -> add.doClick());
        Window input = awaitDialog(null);
        // The first text field takes the key and the second takes the value.
        onEdt(() -> { List<JTextField> fields = findAll(input, JTextField.class); fields.get(0).setText("unit"); fields.get(1).setText("euro"); return null; });
        press(input, "OK");
        // Confirming the warning brings the input back again, and pressing Cancel there must end
        // the add.
        Window warning = awaitDialog(input);
        press(warning, "OK");
        Window again = awaitDialog(warning);
        press(again, "Cancel");
        // Gives any dialog the cancel might still open time to appear, before checking that none
        // is showing.
        Thread.sleep(500);
        assertTrue(onEdt(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof Dialog && w.isShowing())));
    }
}
