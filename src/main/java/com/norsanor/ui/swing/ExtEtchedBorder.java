package com.norsanor.ui.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.EtchedBorder;

/**
 * Etched border that paints only the selected sides.
 */
public class ExtEtchedBorder extends EtchedBorder {

    private static final long serialVersionUID = 7648975824487926826L;

    public ExtEtchedBorder() {
        super();
    }

    public ExtEtchedBorder(Color highlight, Color shadow) {
        super(highlight, shadow);
    }

    public ExtEtchedBorder(int etchType) {
        super(etchType);
    }

    public ExtEtchedBorder(int etchType, Color highlight, Color shadow) {
        super(etchType, highlight, shadow);
    }

    /**
     * Sides left out default to true, so constructors without flags paint all four sides like a
     * plain EtchedBorder.
     */
    public ExtEtchedBorder(boolean top, boolean left, boolean bottom, boolean right) {
        super();

        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public ExtEtchedBorder(int etchType, Color highlight, Color shadow, boolean top, boolean left,
            boolean bottom, boolean right) {
        super(etchType, highlight, shadow);

        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /**
     * Paints the border for the specified component with the specified position
     * and size.
     * 
     * @param c
     *            the component for which this border is being painted
     * @param g
     *            the paint graphics
     * @param x
     *            the x position of the painted border
     * @param y
     *            the y position of the painted border
     * @param width
     *            the width of the painted border
     * @param height
     *            the height of the painted border
     */
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        int w = width;
        int h = height;

        // Drawing uses coordinates relative to the border's origin. The translation is undone at
        // the end so the Graphics is left as it was received.
        g.translate(x, y);

        // First pass: shadow for LOWERED, highlight otherwise. The second pass swaps the colours,
        // giving the two-tone etch. For width 10 the right side gets x=8 in the first pass and x=9
        // in the second.
        g.setColor(etchType == LOWERED ? getShadowColor(c) : getHighlightColor(c));
        if (this.left) {
            g.drawLine(0, h - 2, 0, 0);
        }
        if (this.top) {
            g.drawLine(0, 0, w - 2, 0);
        }
        if (this.bottom) {
            g.drawLine(1, h - 2, w - 2, h - 2);
        }
        if (this.right) {
            g.drawLine(w - 2, h - 2, w - 2, 1);
        }

        g.setColor(etchType == LOWERED ? getHighlightColor(c) : getShadowColor(c));
        if (this.left) {
            g.drawLine(1, h - 3, 1, 1);
        }
        if (this.top) {
            g.drawLine(1, 1, w - 3, 1);
        }
        if (this.bottom) {
            g.drawLine(0, h - 1, w - 1, h - 1);
        }
        if (this.right) {
            g.drawLine(w - 1, h - 1, w - 1, 0);
        }

        // Insets are inherited from EtchedBorder, so 2 pixels are still reserved on sides that are
        // not painted.
        g.translate(-x, -y);
    }

    // fields
    private boolean top = true;
    private boolean left = true;
    private boolean bottom = true;
    private boolean right = true;
}
