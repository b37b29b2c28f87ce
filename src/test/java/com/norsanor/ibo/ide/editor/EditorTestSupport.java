/*
 * Holds the shared helpers the editor tests use to open a project and drive Swing from the test
 * thread. Component lookups and changes go through onEdt, which runs the work with invokeAndWait
 * and rethrows its exception on the caller. waitFor polls a condition on the event thread until it
 * holds. Dialogs are handled in a fixed sequence: the action that opens a modal dialog is queued
 * with invokeLater, awaitDialog finds the new window, labels reads it, and press clicks a button
 * later so the test thread never blocks.
 */
package com.norsanor.ibo.ide.editor;

import com.norsanor.ibo.ide.Application;
import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ibo.ide.project.IBOProject;
import com.norsanor.provider.project.IboProject;
import com.norsanor.ui.swing.TreeEntry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Opens a project the way the main window does after its licence check and drives the editor's
 * components from the test thread.
 */
final class EditorTestSupport {

    static {
        // Sets the same temporary preferences root as the application tests, when this class is
        // first used and no root is set.
        try {
            if (System.getProperty("java.util.prefs.userRoot") == null)
                System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("ide-prefs").toString());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private EditorTestSupport() {
    }

    /** A new project whose search path is root, added as the active editor. */
    static IBOProjectEditor openProject(final File root) throws Exception {
        // The project and its editor are created on the event thread, since this builds Swing
        // components.
        return onEdt(() -> {
            Application app = ApplicationManager.getApplication();
            IboProject project = app.createIBOProject();
            // The project file only names the project; the project tree's root shows this file
            // name.
            project.setProjectFile(new File(root, "test.iboprj"));
            ((IBOProject) project).setSearchPath(new File[] { root });
            ProjectEditor editor = app.addEditor(project);
            app.setActiveEditor(editor);
            return (IBOProjectEditor) editor;
        });
    }

    static void closeProject(final IBOProjectEditor editor) throws Exception {
        onEdt(() -> ApplicationManager.getApplication().closeEditor(editor, false));
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        // One-element arrays carry the result and any exception out of the lambda, which cannot
        // return or throw them to this method itself.
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        // A checked exception from the call is rethrown here on the test thread. An error such as
        // AssertionError escapes run instead and reaches the caller wrapped by invokeAndWait in an
        // InvocationTargetException.
        if (failure[0] != null)
            throw failure[0];
        // The cast is unchecked, so a wrong type argument fails only where the caller uses the
        // result.
        return (T) result[0];
    }

    /**
     * Walks the hierarchy depth-first, parent before children, so a container comes before its
     * contents. It reads components directly, so callers run it on the event thread, as find does.
     */
    static <T extends Component> List<T> findAll(Component c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c))
            found.add((T) c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                found.addAll(findAll(child, type));
        return found;
    }

    static <T extends Component> T find(Component c, Class<T> type) throws Exception {
        List<T> found = onEdt(() -> findAll(c, type));
        if (found.isEmpty())
            throw new AssertionError("no " + type.getName());
        // Returns the first match in that order; for example, the first of two JTrees inside a
        // dialog.
        return found.get(0);
    }

    /** Expands the tree and selects the first row showing the text. */
    static void select(JTree tree, String text) throws Exception {
        onEdt(() -> {
            // Expanding row i can add rows below it, and getRowCount is read again on each pass,
            // so every nested level is opened in one sweep.
            for (int i = 0; i < tree.getRowCount(); i++)
                tree.expandRow(i);
            for (int i = 0; i < tree.getRowCount(); i++) {
                TreePath path = tree.getPathForRow(i);
                Object node = path.getLastPathComponent();
                // For nodes that are not TreeEntry objects, their toString text is compared
                // instead.
                String shown = node instanceof TreeEntry ? ((TreeEntry) node).getDisplayText() : String.valueOf(node);
                if (text.equals(shown)) {
                    tree.setSelectionPath(path);
                    return null;
                }
            }
            throw new AssertionError("no row " + text);
        });
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Tries up to 200 times, 50 ms apart, which is roughly ten seconds before the test fails.
        for (int i = 0; i < 200; i++) {
            final boolean[] done = new boolean[1];
            // The condition runs on the event thread so that it can read Swing state.
            SwingUtilities.invokeAndWait(() -> done[0] = condition.getAsBoolean());
            if (done[0])
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The showing modal dialog that is not old, waiting for it to appear. */
    static Window awaitDialog(Window old) throws Exception {
        final Window[] dialog = new Window[1];
        waitFor(() -> {
            // Excluding old lets a test wait for the dialog opened from the previous one. If
            // several windows qualify, the last one in getWindows order is kept.
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && w != old)
                    dialog[0] = w;
            return dialog[0] != null;
        });
        return dialog[0];
    }

    static String labels(Window dialog) throws Exception {
        return onEdt(() -> {
            StringBuffer text = new StringBuffer();
            // Puts one label text per line, so callers can search the dialog's whole message with
            // contains.
            for (JLabel label : findAll(dialog, JLabel.class))
                text.append(label.getText()).append('\n');
            return text.toString();
        });
    }

    /** Clicks the button later, so a modal dialog it opens does not block the test. */
    static void press(Container c, String text) throws Exception {
        final AbstractButton button = onEdt(() -> {
            for (AbstractButton b : findAll(c, AbstractButton.class))
                if (b.isShowing() && text.equals(b.getText()))
                    return b;
            throw new AssertionError("no button " + text);
        });
        // invokeLater returns at once. A modal dialog opened by the click runs its own event loop,
        // and would otherwise hold onEdt until it closed.
        SwingUtilities.invokeLater(() -> button.doClick());
    }
}
