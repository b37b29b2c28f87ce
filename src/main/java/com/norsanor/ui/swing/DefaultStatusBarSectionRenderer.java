/*
 * Draws a status-bar section as this one JLabel, with a lowered bevel and 2-pixel padding on the
 * left and right. getRendererComponent reconfigures and returns the same label for each section.
 */
package com.norsanor.ui.swing;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class DefaultStatusBarSectionRenderer extends JLabel implements StatusBarSectionRenderer {

    private static final long serialVersionUID = 259533754918777240L;

    public DefaultStatusBarSectionRenderer() {
        super();
        
        // The bevel uses the system highlight and shadow colours with the panel background between
        // them; the inner empty border adds 2 pixels left and right.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(
                BevelBorder.LOWERED,
                SystemColor.controlLtHighlight,
                UIManager.getColor("Panel.background"),
                UIManager.getColor("Panel.background"),
                SystemColor.controlShadow), BorderFactory.createEmptyBorder(0, 2, 0, 2)));
    }

    /**
     * The icon and text are both reset first because the label is reused, so nothing from the
     * previous section remains. An Icon value is shown as an icon only, and any other value as its
     * toString text. null shows a single space rather than empty text, so the label still has a
     * line of text to size against.
     */
    public Component getRendererComponent(JStatusBar statusBar, Object value, int index) {
        setIcon(null);
        setText(null);
        if (value != null) {
            if (value instanceof Icon) {
                setIcon((Icon) value);
            } else {
                setText(value.toString());
            }
        } else 
            setText(" ");
        return this;
    }
}
