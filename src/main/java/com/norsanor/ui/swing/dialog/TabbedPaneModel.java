package com.norsanor.ui.swing.dialog;

/**
 * Model for the tabbed pane. The model defines panes to be shown within the tabbed pane.
 */
public interface TabbedPaneModel {

    /**
     * Retrieves the number of panes managed by this model.
     * @return The current number of panes
     */
    public int getPaneCount();

    /**
     * Retrieves the specified pane
     * @param index The index of the pane, must be a valid index (0 &lt;= index &lt; getPaneCount())
     * @return The associated dialog pane
     */
    public DialogPane getPane(int index);

    /**
     * Adds a model listener to the model
     * @param listener The listener to add
     */
    public void addTabbedPaneModelListener(TabbedPaneModelListener listener);

    /**
     * Removes a model listener from the model
     * @param listener The listener to remove
     */
    public void removeTabbedPaneModelListener(TabbedPaneModelListener listener);
}
