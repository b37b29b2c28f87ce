/*
 * Stand-in for sun.awt.VerticalBagLayout, a JDK-internal layout that is gone since JDK 9 (a class
 * in package sun.awt cannot be defined on JDK 17). Same behaviour for the one use the project has
 * (AggregatedMappingSettingsPane): the components are stacked top to bottom, each as wide as the
 * container and as high as it prefers.
 */
package com.norsanor.stubs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalBagLayout implements LayoutManager {

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            Dimension dim = new Dimension();
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component comp = target.getComponent(i);
                if (comp.isVisible()) {
                    Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
                    dim.width = Math.max(d.width, dim.width);
                    dim.height += d.height;
                }
            }
            Insets insets = target.getInsets();
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;
            return dim;
        }
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int width = target.getSize().width - insets.left - insets.right;
            int y = insets.top;
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component comp = target.getComponent(i);
                if (comp.isVisible()) {
                    int height = comp.getPreferredSize().height;
                    comp.setBounds(insets.left, y, width, height);
                    y += height;
                }
            }
        }
    }
}
