package com.norsanor.ui.swing.dialog;

import java.util.NoSuchElementException;

import javax.swing.Icon;
import javax.swing.event.ChangeListener;

/**
 * Model for the wizard pane. If you wish you may implement own classes for this model,
 * you should take a look at the <code>DefaultWizardPaneModel</code> class for this.
 */
public interface WizardPaneModel {

    /**
     * Retrieves the currently active pane. The pane contents will be shown in the wizard pane.
     * @return The currently active pane for the wizard pane
     */
    public DialogPane getPane();

    /**
     * Retrieves the icon that shall be shown besides the pane contents.
     * @return The associated icon for the current configuration of panes
     */
    public Icon getIcon();

    /**
     * Moves forward to the next selected pane.
     * @throws NoSuchElementException If we have reached the end of the wizard dialog
     */
    public void next() throws NoSuchElementException;

    /**
     * Moves backward to the previous selected panel.
     * @throws NoSuchElementException If we have reached the beginning of the wizard dialog
     */
    public void previous() throws NoSuchElementException;

    /**
     * Test if the model provides a previous pane.
     * @return True if the model can move back to a previous pane
     */
    public boolean hasPrevious();

    /**
     * Test if the model provides another pane in the dialog.
     * @return True if the model can move on another pane
     */
    public boolean hasNext();

    /**
     * Test if we can finish the wizard.
     * @return True if the wizard can be finished
     */
    public boolean canFinish();

    /**
     * Adds a change state listener to the model
     * @param listener The listener to add
     */
    public void addChangeListener(ChangeListener listener);

    /**
     * Removes a change state listener from the model
     * @param listener The listener to remove
     */
    public void removeChangeListener(ChangeListener listener);
}
