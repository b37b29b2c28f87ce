/*
 * An ImageIcon that records where it was last painted, so a caller can hit-test the drawn image.
 * The constructors only pass their arguments on to ImageIcon.
 */
package com.norsanor.ui.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.Serializable;
import java.net.URL;

import javax.accessibility.Accessible;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class LocatableImageIcon extends ImageIcon implements Icon, Serializable, Accessible {

    private static final long serialVersionUID = -1750913573519454544L;
    private int internalX, internalY;
    
    public LocatableImageIcon(String filename, String description) {
        super(filename, description);
    }

    public LocatableImageIcon(String filename) {
        super(filename);
    }

    public LocatableImageIcon(URL location, String description) {
        super(location, description);
    }

    public LocatableImageIcon(URL location) {
        this(location, location.toExternalForm());
    }

    public LocatableImageIcon(Image image, String description) {
        super(image, description);
    }

    public LocatableImageIcon(Image image) {
        super(image);
    }

    public LocatableImageIcon(byte[] imageData, String description) {
        super(imageData, description);
    }

    public LocatableImageIcon(byte[] imageData) {
        super(imageData);
    }

    public LocatableImageIcon() {
        super();
    }

    /**
     * Draws with the icon's image observer when one is set, otherwise with the target component.
     * It then stores the x and y used.
     */
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        if (super.getImageObserver() == null) {
            g.drawImage(super.getImage(), x, y, c);
        } else {
            g.drawImage(super.getImage(), x, y, super.getImageObserver());
        }
        internalX = x;
        internalY = y;
    }
    
    /**
     * Before the first paint, the origin is (0, 0). The size is the icon's current width and
     * height.
     */
    public Rectangle getImageIconLocation() {
        return new Rectangle(internalX, internalY, getIconWidth(), getIconHeight());
    }
}
