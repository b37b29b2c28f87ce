package com.norsanor.ui.swing.dialog;

import com.norsanor.ui.swing.InteractiveJTabbedPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabbed pane. This implementation of a tabbed pane stores all model panes in the tabbed
 * pane container and creates pane components on demand, when their tab is selected. So this
 * might be used for larger dialogs too.
 */
public class TabbedPane2 extends DefaultDialogPane implements ChangeListener, TabbedPaneModelListener {

    /**
     * Constructs a new tabbed pane, after construction, you should assign a model by using
     * <code>setModel</code>
     */
    public TabbedPane2() {
        tabbedPane = new InteractiveJTabbedPane();
        // Listens on the selection model, so selecting a tab builds that tab's pane component on
        // demand.
        tabbedPane.getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                activatePane();
            }
        });

        this.setLayout(new BorderLayout());
        this.add(tabbedPane);

        // Same default model as TabbedPane, so getModel never returns null after construction.
        setModel(new DefaultTabbedPaneModel());
    }

    /**
     * Sets the model and rebuilds the tabs for all of its panes.
     * @param model The new model, must not be null
     * @throws IllegalArgumentException If the model is null
     */
    public void setModel(TabbedPaneModel model) {

        if (model == null) {
            throw new IllegalArgumentException("The model must not be null.");
        }

        if (this.model != null) {
            // tell the old model we aren't listening anymore
            this.model.removeTabbedPaneModelListener(this);
        }

        this.model = model;
        this.model.addTabbedPaneModelListener(this);

        // addAllPanes clears all tabs first, so switching models rebuilds the tabs rather than
        // appending to them.
        addAllPanes();

    }

    /**
     * Retrieves the currently assigned model
     * @return The currently assigned model
     */
    public TabbedPaneModel getModel() {
        return model;
    }

    /**
     * Shows the pane with the specified index. The model might define a pane shown by default,
     * we assume that this method will typically be called by some event or menu entry action
     * belonging to the tabbed dialog.
     * @param index The index of the pane to be shown
     */
    public void showPane(int index) {
        tabbedPane.setSelectedIndex(index);
    }

    /**
     * Tests if all panes that have already been activated are verified. The verification
     * method will be called for each of these panes which contents may consequently verify
     * themselves and return if everything is valid so that we may finish the panel.
     * @return True if the contents of the panes have been verified and are valid, false otherwise
     */
    public boolean verifyPane() {
        for (int i = 0; i < getModel().getPaneCount(); i++) {

            // Every tab component is a PaneContainer; panes never selected have no component and
            // were never initialized, so they are skipped.
            PaneContainer paneContainer = (PaneContainer)tabbedPane.getComponentAt(i);
            if (paneContainer.hasPaneComponent()) {
                if (!getModel().getPane(i).verifyPane()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Saves all the panes managed by this tabbed pane that have already been activated.
     */
    public void savePane() {
        // Only panes that have been shown are saved, matching verifyPane.
        for (int i = 0; i < getModel().getPaneCount(); i++) {
            PaneContainer paneContainer = (PaneContainer)tabbedPane.getComponentAt(i);
            if (paneContainer.hasPaneComponent()) {
                getModel().getPane(i).savePane();
            }
        }
    }

    /**
     * Processes an action event for the currently shown pane.
     * @param e The event to process, will be delegated to the currently shown pane
     * @return True if the currently shown pane accepted the action, false otherwise
     */
    public boolean performAction(ActionEvent e) {
        return getCurrentPane().performAction(e);
    }

    /**
     * Retrieves the currently shown pane
     * @return The currently shown dialog pane
     */
    public DialogPane getCurrentPane() {
        return getModel().getPane(tabbedPane.getSelectedIndex());
    }

    //
    // Listeners
    //

    /**
     * Invoked if the currently shown pane has been changed
     * @param e The event to process
     */
    public void stateChanged(ChangeEvent e) {
    }

    /**
     * Invoked if a pane has been added to the model
     * @param e The model event containing the index of the pane that has been added
     */
    public void paneAdded(TabbedPaneModelEvent e) {
        // Inserts only the new tab, so containers of previously visited panes are kept.
        addPane(e.getIndex());
    }

    /**
     * Invoked if a pane has been removed from the model
     * @param e The model event containing the index of the pane that has been removed
     */
    public void paneRemoved(TabbedPaneModelEvent e) {
        // Relies on the tab index and the model index being equal.
        removePane(e.getIndex());
    }

    /**
     * Invoked if a pane will be changed from the model
     * @param e The model event containing the index of the pane that has been changed
     */
    public void paneChanged(TabbedPaneModelEvent e) {
        // Refreshes title, icon, enabled and visible state.
        updatePane(e.getIndex());
    }

    //----------------------------------------------------------------------------
    // Private Stuff
    //----------------------------------------------------------------------------

    private void addAllPanes() {
        // Removing all tabs resets the selection to -1 and fires the change listener, which
        // activatePane then ignores.
        tabbedPane.removeAll();

        for (int i = 0; i < getModel().getPaneCount(); i++) {
            addPane(i);
        }
        // Adding the first tab already selects and activates it, so this is normally a no-op; with
        // no panes the index is -1 and it returns at once.
        activatePane();
    }

    private void addPane(int index) {
        DialogPane pane = getModel().getPane(index);
        PaneContainer paneContainer = new PaneContainer(this);

        // Taken from the pane up front so the tabbed pane can size itself before the pane
        // component exists.
        paneContainer.setPreferredSize(pane.getPreferredSize());
        tabbedPane.insertTab(pane.getTitle(), pane.getIcon(), paneContainer, null, index);

        updatePane(index);
    }

    private void updatePane(int index) {

        DialogPane pane = getModel().getPane(index);
        PaneContainer paneContainer = (PaneContainer)tabbedPane.getComponentAt(index);

        tabbedPane.setTitleAt(index, pane.getTitle());
        tabbedPane.setIconAt(index, pane.getIcon());

        // JComponent.setEnabled does not propagate to children, and the tab header itself stays
        // enabled.
        paneContainer.setEnabled(pane.isEnabled());
        paneContainer.setVisible(pane.isVisible());

    }

    private void removePane(int index) {
        tabbedPane.removeTabAt(index);
    }

    private void activatePane() {
        int index = tabbedPane.getSelectedIndex();

        // The index is -1 when there are no tabs, including during removeAll.
        if (index < 0) {
            return;
        }

        PaneContainer paneContainer = (PaneContainer)tabbedPane.getComponentAt(index);
        if (!paneContainer.hasPaneComponent()) {
            // activate the pane now
            DialogPane pane = getModel().getPane(index);
            // Built only once per container; later selections of the same tab reuse it.
            paneContainer.setPaneComponent(pane.getPaneComponent());
            // Initialized only after its component has been placed in the container.
            pane.initPane();
        }
    }

    private JTabbedPane tabbedPane;
    private TabbedPaneModel model;

    /**
     * This component containing a pane
     */
    private static class PaneContainer extends JPanel {

        /**
         * Constructor for a new pane container with the specified owner.
         * @param owner The owning pane that contains this container.
         */
        public PaneContainer(TabbedPane2 owner) {
            this.owner = owner;
            this.setLayout(new BorderLayout());
            this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        }

        /**
         * Checks if this pane contains a pane component or not.
         * @return True if the container has a pane, false otherwise.
         */
        public boolean hasPaneComponent() {
            // Any child counts as loaded; only setPaneComponent adds children.
            return getComponentCount() > 0;
        }

        /**
         * Sets the specified pane component.
         * @param paneComponent The component to set, must not be null.
         */
        public void setPaneComponent(JComponent paneComponent) {
            // Keeps at most one child, so getComponent(0) below is always the pane.
            removeAll();
            this.add(paneComponent, BorderLayout.CENTER);
        }

        /**
         * Retrieves the contained pane.
         * @return The actual contents of this pane dialog, will be null when no pane has yet been loaded.
         */
        public JComponent getPaneComponent() {
            if (hasPaneComponent()) {
                return (JComponent)getComponent(0);
            } else {
                return null;
            }
        }

        private final TabbedPane2 owner;

        private static final long serialVersionUID = 3328380822680902402L;
    }
    private static final long serialVersionUID = -5090799163130336245L;
}
