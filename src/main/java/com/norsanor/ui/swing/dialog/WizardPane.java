package com.norsanor.ui.swing.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Wizard pane. Use a <code>WizardPaneModel</code> for setting the set of panes you need.
 * The "finish", "next" and "previous" actions of the owning dialog are enabled according
 * to the state of the model.
 */
public class WizardPane extends DefaultDialogPane implements ContextHelp {

    /**
     * Constructs a new wizard pane. After construction, you should set a wizard pane model using
     * <code>setModel</code>.
     * @param dialog The owning dialog, may be null
     */
    public WizardPane(BasicDialog dialog) {

        // May be null; updateActions then does nothing until setDialog supplies a dialog.
        this.dialog = dialog;

        BorderLayout layout = new BorderLayout();
        this.setLayout(layout);

        // Created once and reused; setPane detaches it with removeAll and adds it back only while
        // the model has an icon.
        lblImage = new JLabel();
    }

    /**
     * Sets the model and shows its current pane.
     * @param model The new model, must not be null
     * @throws IllegalArgumentException If the model is null
     */
    public void setModel(WizardPaneModel model) {

        if (model == null) {
            throw new IllegalArgumentException("The model must not be null.");
        }

        // The wizard does not register as a listener on the model; it reads the model state only
        // after its own next and previous calls.
        this.model = model;

        // make sure the first pane is shown
        setPane(model.getPane());
        // Enables finish, next and previous according to the new model's state.
        updateActions();

        fireStateChanged();
    }

    /**
     * Retrieves the currently assigned model, a default model is created if none has been set
     * @return The currently assigned model
     */
    public WizardPaneModel getModel() {

        // Falls back to a single default pane, so getModel never returns null.
        if (model == null) {
            ArrayList panes = new ArrayList();
            panes.add(new DefaultDialogPane("Default Wizard Pane"));
            model = new DefaultWizardPaneModel(panes);
        }

        return model;
    }

    /**
     * Initializes this dialog and calls the initPane method for the displayed sub pane.
     */
    public void initPane() {
        // just let the current pane init itself
        getModel().getPane().initPane();
    }

    /**
     * Tests if the contents of the dialog are verified. The verification method will be called
     * for the pane which contents may consequently verify themselves and return if everything
     * is valid so that we may finish the panel.
     * @return True if the contents of the pane have been verified and are valid, false otherwise
     */
    public boolean verifyPane() {
        return getModel().getPane().verifyPane();
    }

    /**
     * Saves the pane contents. This method will be called before we will close the dialog and
     * forces the dialog to save it's contents. This is the active pane that gets this call.
     */
    public void savePane() {
        getModel().getPane().savePane();
    }

    /**
     * Shows the help for the active pane. If the currently selected pane implements the
     * <code>ContextHelp</code> interface, it's showHelp method will be invoked to show
     * help for the pane.
     */
    public void showHelp() {
        DialogPane pane = getModel().getPane();
        if (pane instanceof ContextHelp) {
            ((ContextHelp)pane).showHelp();
        }
    }

    /**
     * Invoked afer a "Next" action has been performed.
     */
    public void nextPane() {
        try {
            // A pane that fails verification keeps the wizard where it is, and nothing is saved.
            if (verifyPane()) {
                // Saved before moving, since getPane returns the new pane afterwards.
                savePane();
                // Throws at the end of the wizard; the next action is disabled through
                // updateActions when hasNext is false. If it throws, the current pane stays shown
                // but has already been saved.
                getModel().next();

                // The new component is placed before initPane runs on it.
                setPane(getModel().getPane());
                updateActions();
                initPane();
                fireStateChanged();
            }
        } catch (NoSuchElementException ex) {
            // this should never happen...
            ex.printStackTrace();
        }
    }

    /**
     * Invoked afer a "Previous" action has been performed.
     */
    public void previousPane() {
        try {
            // Going back neither verifies nor saves the current pane.
            getModel().previous();
            setPane(getModel().getPane());
            updateActions();
            initPane();
            fireStateChanged();
        } catch (NoSuchElementException ex) {
            // this should never happen...
            ex.printStackTrace();
        }
    }

    /**
     * Processes an action event that has been fired for this dialog.
     * @param e The event to process
     * @return True if the pane accepted the action, false otherwise
     */
    public boolean performAction(ActionEvent e) {

        // we must first let the model pane accept
        if (getModel().getPane().performAction(e)) {
            // ok, so we are finished
            return true;
        }

        // now let handle it for ourselfes
        if (e.getActionCommand().equals("next")) {
            // Reached only when the current pane did not consume the action; the command names
            // match those enabled in updateActions.
            nextPane();
            return true;

        } else
        if (e.getActionCommand().equals("previous")) {
            previousPane();
            return true;

        } else {
            return false;
        }
    }

    //----------------------------------------------------------------------------
    // Private Stuff
    //----------------------------------------------------------------------------

    private void setPane(DialogPane pane) {
        // remove the current component
        removeAll();

        // Queried on every pane change, so the model may show a different icon for each pane.
        Icon img = getModel().getIcon();
        if (img != null) {
            lblImage.setIcon(img);
            lblImage.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            this.add(lblImage, BorderLayout.WEST);
        }
        this.add(pane.getPaneComponent(), BorderLayout.CENTER);

        // The children changed while the container may already be showing, so layout and painting
        // must be redone.
        revalidate();
        repaint();
    }

    private void updateActions() {
        if (dialog != null) {
            dialog.enableAction("finish", getModel().canFinish());
            dialog.enableAction("next", getModel().hasNext());
            dialog.enableAction("previous", getModel().hasPrevious());
        }
    }

    private WizardPaneModel model;
    private BasicDialog dialog;
    private JLabel lblImage;

	public void setDialog(BasicDialog dialog) {
		this.dialog = dialog;
		// Brings the new dialog's actions in line with the current model state right away.
		if (dialog != null) {
			updateActions();
		}
	}

    private static final long serialVersionUID = 1563092306884678472L;
}
