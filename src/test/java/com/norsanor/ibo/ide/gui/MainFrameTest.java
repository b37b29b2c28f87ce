/*
 * Tests of the main window. One test triggers newProject without a licence while a background
 * thread records every BasicDialog that appears and disposes it, so that the blocking action can
 * return; it then checks that there were two dialogs and that no project was opened. The other
 * test appends a log event from the test thread to a text area appender and checks that the
 * document change and the appender listener both run on the event dispatch thread. A static block
 * sends preferences to a temp folder, and each test ends by closing the application if it is
 * running.
 */
package com.norsanor.ibo.ide.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.norsanor.ibo.ide.ApplicationManager;
import com.norsanor.ui.logging.swing.ScrollableTextAreaAppender;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.common.ErrorPane;
import com.norsanor.util.Strings;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The licence check of the main window (needs a display: the window and its dialogs are built).
 * No licence exists, so the check refuses.
 */
class MainFrameTest {

    static {
        // Runs at class load, before any preferences are read, and leaves a root given on the
        // command line alone.
        try {
            if (System.getProperty("java.util.prefs.userRoot") == null)
                System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("ide-prefs").toString());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @AfterEach
    void stop() {
        // The log test never calls init, so closing is guarded by isRunning.
        if (ApplicationManager.isRunning())
            ApplicationManager.close(false);
    }

    @Test
    void newProjectShowsTheRefusalThenTheLicensingPageAndOpensNothing() throws Exception {
        // The assumption is inside this test only, so the log test still runs without a display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "the main window needs a display");
        ApplicationManager.init(true);
        // Synchronized because the closer thread adds panes while the test thread reads them
        // afterwards.
        final List panes = Collections.synchronizedList(new ArrayList());
        // The dialogs are modal and would block the action inside invokeAndWait forever, so this
        // thread polls all windows every 50 ms, records each new showing BasicDialog's user pane
        // and queues its dispose on the event thread.
        Thread closer = new Thread() {
            public void run() {
                List seen = new ArrayList();
                while (!isInterrupted()) {
                    Window[] windows = Window.getWindows();
                    for (int i = 0; i < windows.length; i++) {
                        final Window w = windows[i];
                        // The seen list stops a dialog from being recorded twice while its queued
                        // dispose has not yet run.
                        if (w instanceof BasicDialog && w.isShowing() && !seen.contains(w)) {
                            seen.add(w);
                            panes.add(((BasicDialog) w).getUserPane());
                            SwingUtilities.invokeLater(new Runnable() { public void run() { w.dispose(); } });
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        closer.start();
        try {
            // invokeAndWait holds the test thread until the action returns; an assertion failure
            // inside run comes back wrapped in an InvocationTargetException.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    assertTrue(MainFrame.getMainFrame().performAction("newProject"));
                }
            });
        } finally {
            // The interrupt sits in finally so that the closer thread stops even when the action
            // throws.
            closer.interrupt();
        }

        // The list is the assertion message, so a failure shows which dialogs actually appeared.
        assertEquals(2, panes.size(), panes.toString());
        assertTrue(panes.get(0) instanceof ErrorPane, "first the refusal: " + panes.get(0));
        // The cast throws if the second dialog's pane is not an AboutPane.
        AboutPane about = (AboutPane) panes.get(1);
        assertEquals(Strings.getString(AboutPane.class, "licensingPane.title"), about.getCurrentPane().getTitle());
        assertEquals(0, ApplicationManager.getApplication().getEditors().length, "no project is opened");
    }

    @Test
    void logFromAWorkerChangesTheDetailsAndTellsTheWindowOnTheEventThread() throws Exception {
        ScrollableTextAreaAppender appender = new ScrollableTextAreaAppender();
        // This walks a fixed component path: first child, tab at index 1, its scroll pane, then
        // the viewport view. A layout change breaks these casts.
        JTabbedPane tabs = (JTabbedPane) ((Container) appender.getVisibleComponent()).getComponent(0);
        JTextArea text = (JTextArea) ((JScrollPane) ((Container) tabs.getComponentAt(1)).getComponent(0)).getViewport().getView();
        final List onEdt = Collections.synchronizedList(new ArrayList());
        text.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { onEdt.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread())); }
            public void removeUpdate(DocumentEvent e) { }
            public void changedUpdate(DocumentEvent e) { }
        });
        appender.addAppenderListener(() -> onEdt.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread())));
        // append is called on the test thread, not the event thread, just as a worker thread would
        // log.
        appender.append(new LoggingEvent(getClass().getName(), Logger.getLogger("test"), Level.INFO, "done", null));
        // An empty invokeAndWait only returns after the event thread has run everything queued
        // before it, so the changes that append posted are done when the assertions run.
        SwingUtilities.invokeAndWait(() -> { });
        // More than one record means both the document listener and the appender listener fired,
        // and no FALSE means that none of them ran off the event thread.
        assertTrue(onEdt.size() > 1 && !onEdt.contains(Boolean.FALSE), onEdt.toString());
        assertTrue(text.getText().endsWith("done\n"), text.getText());
    }
}
