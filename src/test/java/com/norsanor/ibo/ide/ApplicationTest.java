/*
 * Drives the IDE's command-line handling and its message pane inside one running application, then
 * reads back what was written. A static block gives java.util.prefs a temporary user root unless
 * one is already set. The application is started once before all tests and closed after them, and
 * each test starts with an empty message tree. Tests either pass arguments to processCommandLine
 * or write an error tree directly. They then flatten the message tree, reached through the private
 * messagePane and treeModel fields, into display texts and match those lines against the help
 * bundle.
 */
package com.norsanor.ibo.ide;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norsanor.ibo.ide.gui.MainFrame;
import com.norsanor.ui.logging.swing.MessagePane;
import com.norsanor.ui.swing.ErrorTreeNode;
import com.norsanor.ui.swing.TreeEntry;
import com.norsanor.xml.XMLParseException;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The command line of the IDE (needs a display: the main window is built, not shown).
 */
class ApplicationTest {

    static {
        try {
            // The property is only set when the run has not chosen a root, so preferences written
            // during the tests go to a fresh temporary directory.
            if (System.getProperty("java.util.prefs.userRoot") == null)
                System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("ide-prefs").toString());
        } catch (Exception e) {
            // If the directory cannot be created, class initialisation fails, so no test runs
            // without the root set.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * The expected usage and option texts are read from this bundle instead of being written into
     * the assertions.
     */
    private static final ResourceBundle HELP = ResourceBundle.getBundle("com/norsanor/ibo/ide/cmdhelp");

    @BeforeAll
    static void start() {
        // Without a display the whole class is skipped rather than failed, because building the
        // main window needs one.
        assumeFalse(GraphicsEnvironment.isHeadless(), "the main window needs a display");
        ApplicationManager.init(true);
    }

    @AfterAll
    static void stop() {
        // The guard is needed because an aborted start never initialised the application, and
        // JUnit still runs this method.
        if (ApplicationManager.isRunning())
            ApplicationManager.close(false);
    }

    @BeforeEach
    void clearMessages() throws Exception {
        final MessagePane.MessageTreeModel model = messageModel();
        // The model is cleared on the event thread, so each test sees only the messages its own
        // call produced.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { model.removeAllTopicNodes(); } });
    }

    @Test
    void helpPrintsUsageAndOptionsButNotTheExpertOption() throws Exception {
        ApplicationManager.getApplication().processCommandLine(new String[] { "-help" });

        List lines = messageLines();
        assertTrue(lines.contains("Usage: " + HELP.getString("cmdline.usage")), lines.toString());
        assertTrue(containsLineWith(lines, "-help", HELP.getString("cmdline.option.help")), lines.toString());
        assertTrue(containsLineWith(lines, "-s", HELP.getString("cmdline.option.s")), lines.toString());
        // The debug option must stay out of the printed help; with an empty second text, any line
        // containing -debug matches.
        assertFalse(containsLineWith(lines, "-debug", ""), lines.toString());
    }

    @Test
    void unknownOptionIsReportedWithTheHelp() throws Exception {
        ApplicationManager.getApplication().processCommandLine(new String[] { "-bogus" });

        List lines = messageLines();
        // The error line must name the offending argument, and the usage line must still be
        // printed after it.
        assertTrue(containsLineWith(lines, "Unknown option", "-bogus"), lines.toString());
        assertTrue(lines.contains("Usage: " + HELP.getString("cmdline.usage")), lines.toString());
    }

    @Test
    void everyErrorOfAnErrorTreeIsListed() throws Exception {
        List errors = new ArrayList();
        errors.add(new Exception("line 3: unknown element clas"));
        errors.add(new Exception("line 9: unknown attribute nmae"));
        // The two causes go in as the third list of the parse exception, and each must show up in
        // some line of the tree.
        MainFrame.getMainFrame().writeMessage("package.jdo",
            new ErrorTreeNode(new XMLParseException("package.jdo is not valid", new ArrayList(), errors, new ArrayList())), false);

        List lines = messageLines();
        assertTrue(containsLineWith(lines, "line 3", "clas"), lines.toString());
        assertTrue(containsLineWith(lines, "line 9", "nmae"), lines.toString());
    }

    /** The texts of all nodes of the main window's message pane. */
    private static List messageLines() throws Exception {
        // An empty task run with invokeAndWait returns only after every earlier event-thread task,
        // so messages queued by the call under test are in the model before it is read.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } }); // messages are added on the EDT
        TreeEntry root = (TreeEntry) messageModel().getRoot();
        List lines = new ArrayList();
        collect(root, lines);
        return lines;
    }

    private static MessagePane.MessageTreeModel messageModel() throws Exception {
        // Reads two private fields by reflection: the frame's messagePane, then that pane's
        // treeModel.
        return (MessagePane.MessageTreeModel) field(field(MainFrame.getMainFrame(), "messagePane"), "treeModel");
    }

    private static void collect(TreeEntry entry, List lines) {
        // Walks the tree depth-first in preorder, so a node's text comes before its children's
        // texts, and the root's own text is included.
        lines.add(entry.getDisplayText());
        for (Iterator it = entry.getChildren().iterator(); it.hasNext();)
            collect((TreeEntry) it.next(), lines);
    }

    private static boolean containsLineWith(List lines, String a, String b) {
        for (Iterator it = lines.iterator(); it.hasNext();) {
            String line = (String) it.next();
            // Both substrings must occur in the same line; their order within it is not checked.
            if (line.contains(a) && line.contains(b))
                return true;
        }
        return false;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass would throw NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
