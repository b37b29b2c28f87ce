/*
 * Sets two sub-components in turn on a FlipFlopPanel and expects the first to be taken out, its
 * parent null, rather than both kept.
 */
package com.norsanor.ui.panel.swing;

import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class FlipFlopPanelTest {

    @Test
    void aNewSubComponentReplacesTheOldOne() {
        FlipFlopPanel panel = new FlipFlopPanel(FlipFlopPanel.FLIPSTATE_OPEN, FlipFlopPanel.BUTTON_SWITCH);
        JLabel first = new JLabel("first");
        panel.setSubComponent(first);
        panel.setSubComponent(new JLabel("second"));
        assertNull(first.getParent());
    }
}
