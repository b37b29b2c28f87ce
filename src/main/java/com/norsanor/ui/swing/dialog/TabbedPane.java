package com.norsanor.ui.swing.dialog;

import com.norsanor.ui.swing.InteractiveJTabbedPane;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabbed pane. This class is rather a basic example how the tabbed pane model might be used,
 * if you are using small dialog panes, you may might just add all of your panes to one
 * major content pane and just add them (remove/hide them, of course). If you are using
 * large dialog panes you should consider using the wizard pane instead.
 * This tabbed pane will create all the pane components for all the tabs right away,
 * so keep in mind that you should not use it for many panes.
 * You may consider overwriting this class for lazy loading it's tabs on-demand. <br>
 * To select the pane shown in the tabs, use <code>showPane</code>, which expects the index of the
 * pane to show. Help requests are delegated to the currently selected pane.
 */
public class TabbedPane extends DefaultDialogPane implements ContextHelp, ChangeListener, TabbedPaneModelListener{

    /**
     * Constructs a new tabbed pane, after construction, you should assign a model by using
     * <code>setModel</code>
     */
    public TabbedPane() {
        // Must exist before setModel runs below, because adding panes adds tabs to it.
        tabbedPane = new InteractiveJTabbedPane();
        this.setLayout(new BorderLayout());
        // Field initializers run before this body, so mainLayout already holds its BorderLayout
        // here.
        mainPanel.setLayout(mainLayout);
        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        this.add(mainPanel);
        // Gives a model right away, so getModel never returns null after construction.
        setModel(new DefaultTabbedPaneModel());
    }

    /**
     * Sets the model and adds all of its panes as tabs.
     * @param model The new model, must not be null
     * @throws IllegalArgumentException If the model is null
     */
    public void setModel(TabbedPaneModel model) {

        if (model == null) {
            throw new IllegalArgumentException("The model must not be null.");
        }

        // Null only on the first call, from the constructor.
        if (this.model != null) {
            // tell the old model we aren't listening anymore
            this.model.removeTabbedPaneModelListener(this);
        }

        this.model = model;
        this.model.addTabbedPaneModelListener(this);

        // Tabs of the previous model are removed before the panes of this model are added.
        tabbedPane.removeAll();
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
        // An index outside the tab range makes JTabbedPane throw IndexOutOfBoundsException; -1
        // clears the selection.
        tabbedPane.setSelectedIndex(index);
    }

    /**
     * Tests if all panes in this tabbed pane are verified. The verification method will be
     * called for each pane which contents may consequently verify themselves and return if
     * everything is valid so that we may finish the panel.
     * @return True if the contents of all panes have been verified and are valid, false otherwise
     */
    public boolean verifyPane() {
        // Stops at the first pane that fails, so later panes are not verified.
        for ( int i = 0; i < getModel().getPaneCount(); i++ ) {
            if ( !getModel().getPane(i).verifyPane() ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Saves all the panes managed by this tabbed pane. This method will be called for every
     * tab pane, this model contains.
     */
    public void savePane() {
        // Every pane is saved and none is verified here; call verifyPane first.
        for ( int i = 0; i < getModel().getPaneCount(); i++ ) {
            getModel().getPane(i).savePane();
        }
    }

    /**
     * Shows the help for the active pane. If the currently selected pane implements the
     * <code>ContextHelp</code> interface, it's showHelp method will be invoked to show
     * help for the pane.
     */
    public void showHelp() {
        DialogPane pane = getCurrentPane();
        if (pane instanceof ContextHelp) {
            ((ContextHelp)pane).showHelp();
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
        // Assumes the tab index equals the model index; with no tabs the selected index is -1,
        // which is outside the range getPane accepts.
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
    }

    /**
     * Invoked if a pane has been removed from the model
     * @param e The model event containing the index of the pane that has been removed
     */
    public void paneRemoved(TabbedPaneModelEvent e) {
    }

    /**
     * Invoked if a pane will be changed from the model
     * @param e The model event containing the index of the pane that has been changed
     */
    public void paneChanged(TabbedPaneModelEvent e) {
    }

    //----------------------------------------------------------------------------
    // Private Stuff
    //----------------------------------------------------------------------------

    private JPanel mainPanel = new JPanel();
    private LayoutManager mainLayout = new BorderLayout();

    public JPanel getMainPanel() {
        return mainPanel;
    }

    private void addAllPanes() {
        for ( int i = 0; i < getModel().getPaneCount(); i++ ) {
            addPane(i);
        }
    }

    private void addPane(int index) {
        DialogPane pane = getModel().getPane(index);
        // Every pane component is built here at once, which is why this class suits only a few
        // panes.
        tabbedPane.addTab(pane.getTitle(), pane.getIcon(), pane.getPaneComponent());
        // initPane runs only after the component has been placed in its tab.
        pane.initPane();
    }

    public LayoutManager getMainLayout() {
        return mainLayout;
    }

    /**
     * Only stores the layout; mainPanel keeps the layout it was given in the constructor.
     */
    public void setMainLayout(LayoutManager mainLayout) {
        this.mainLayout = mainLayout;
    }
    private JTabbedPane tabbedPane;
    private TabbedPaneModel model;

    private static final long serialVersionUID = -9057349279389778393L;
}
