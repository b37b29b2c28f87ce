package com.norsanor.ui.swing.dialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * This class encapsulates a swing component usable with a dialog. The methods
 * of the interface control behavior of the dialog. Displaying, verifying and
 * writing data to mutable objects is supported.
 * 
 */
public interface DialogPane {

	/**
	 * Returns the title of the dialog pane.
	 * @return The title of the dialog pane.
	 */
	String getTitle();

	/**
	 * A dialog pane can provide an icon.
	 * 
	 * @return The icon.
	 */
	Icon getIcon();

	/**
	 * Returns the component of the pane.
	 * @return The component of the pane.
	 */
	JComponent getPaneComponent();
	
	/**
	 * Returns the preferred dialog size.
	 * @return The preferred dialog size.
	 */
	Dimension getPreferredSize();

	/**
	 * True if the pane is visible.
	 * @return True if the pane is visible.
	 */
	boolean isVisible();

	/**
	 * True if the pane is enabled.
	 * @return True if the pane is enabled.
	 */
	boolean isEnabled();

	/**
	 * Initializes the pane.
	 */
	void initPane();
	
	/**
	 * Returns true if the input was verified.
	 * @return True if the input was verified.
	 */
	boolean verifyPane();
	
	/**
	 * Saves data to mutable objects.
	 */
	void savePane();

	/**
	 * Lets the pane handle an action of the dialog.
	 * @param e Action event.
	 * @return True if the pane handled the action.
	 */
	boolean performAction(ActionEvent e);
	
	/**
	 * Adds a change listener to this pane.
	 * @param l Change listener.
	 */
	void addChangeListener(ChangeListener l);
	
	/**
	 * Removes a change listener.
	 * @param l Change listener.
	 */
	void removeChangeListener(ChangeListener l);

}
