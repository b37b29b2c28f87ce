package com.norsanor.ui.component;

import javax.swing.ImageIcon;

/**
 * Common information for all UI components in the drawing tool.  The
 * IBO tool generates components to be shown in the application
 * hierarchy view as well as some other dialog.  The common
 * presentation information of all these components should be unified
 * in the same manner.
 */

public interface UiComponent {
    /**
     * Gets the display name of the object. This is being used to
     * display the current object in hierarchies.
     *
     * @return the name of this object.
     */
    public String getDisplayName();

    /**
     * Gets the icon for displaying the current filter in a tree or
     * similar place.
     *
     * @return a non-<code>null</code> icon object.
     */
    public ImageIcon getDisplayIcon();
}
