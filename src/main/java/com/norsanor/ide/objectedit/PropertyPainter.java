/*
 * Component that draws a property value by handing its painting to a PropertyEditor's paintValue.
 */
package com.norsanor.ide.objectedit;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditor;

import javax.swing.JComponent;

public class PropertyPainter extends JComponent {

    private static final long serialVersionUID = -5742247224910908140L;

    private PropertyEditor propertyEditor;

    public PropertyPainter(PropertyEditor propertyEditor) {
        this.propertyEditor = propertyEditor;
    }
    /**
     * The rectangle covers the whole component, so the value is painted at the component's full
     * current size.
     */
    protected void paintComponent(Graphics g) {
        // paint in the component's own coordinate space
        propertyEditor.paintValue(g, new Rectangle(0, 0, getWidth(), getHeight()));
    }


}
