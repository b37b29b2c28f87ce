/*
 * Shows a ComponentDialogPane in a frame, swaps its component and expects the new label to get a
 * non-zero width, meaning it was laid out.
 */
package com.norsanor.ui.swing.dialog;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ComponentDialogPaneTest {

    @Test
    void aComponentSetOnAShownPaneIsLaidOut() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the pane needs a display");
        ComponentDialogPane pane = new ComponentDialogPane(new JLabel("first"));
        JFrame frame = new JFrame();
        JLabel second = new JLabel("second");
        try {
            SwingUtilities.invokeAndWait(() -> { frame.add(pane); frame.setSize(200, 100); frame.setVisible(true); });
            SwingUtilities.invokeAndWait(() -> pane.setComponent(second));
            // An empty task waits until work that setComponent queued on the event thread has run
            // before the width is read.
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(second.getWidth() > 0);
        } finally {
            frame.dispose();
        }
    }
}
