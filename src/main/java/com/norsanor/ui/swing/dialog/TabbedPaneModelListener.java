package com.norsanor.ui.swing.dialog;

import java.util.EventListener;

/**
 * Listener for the tabbed pane model. Panes may be added or removed or may change during a
 * runtime.
 */
public interface TabbedPaneModelListener extends EventListener {

    /**
     * Invoked if a pane has been added to the model
     * @param e The event
     */
    public void paneAdded(TabbedPaneModelEvent e);

    /**
     * Invoked if a pane has been removed from the model
     * @param e The event
     */
    public void paneRemoved(TabbedPaneModelEvent e);

    /**
     * Invoked if a pane has been changed within the model
     * @param e The event
     */
    public void paneChanged(TabbedPaneModelEvent e);
}
