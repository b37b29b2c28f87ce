package com.norsanor.ui.swing.dialog;

import com.norsanor.ui.swing.RecallingDialogPane;

import java.awt.event.ActionEvent;
import java.util.EventListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Used to demarcate <code>DialogPane</code> family of classes which provides
 * empty default implementation but can be extended.
 *
 */
public abstract class AbstractDialogPane extends JPanel implements DialogPane, RecallingDialogPane
{
    /** List of listeners. */
    protected EventListenerList eventListeners = new EventListenerList();

	public void initPane()
	{
		// Default implementation does nothing
	}
	
	public boolean verifyPane()
	{
		// Default implementation always returns TRUE
		return true;
	}
	
	public void savePane()
	{
		// Default implementation does nothing
	}

	/**
	 * Subclasses return true only when they consume the action; false lets the caller handle it.
	 */
	public boolean performAction(ActionEvent e)
	{
		// Default implementation does nothing
		return false;
	}

	public JComponent getPaneComponent()
	{
		// Default implementation returns itself.
		return this;
	}
	
	// Event listeners part.
	
	public void addChangeListener(ChangeListener l)
	{
	    // The list is keyed by this class, so add, remove and fire must use the same key.
	    eventListeners.add(ChangeListener.class, l);
	}
	
	public void removeChangeListener(ChangeListener l)
	{
        eventListeners.remove(ChangeListener.class, l);
	}
	
	protected void fireStateChanged()
	{
	    // Listeners are copied into an array, so one that removes itself while being notified does
	    // not disturb the loop.
	    EventListener[] el = eventListeners.getListeners(ChangeListener.class);
	    if( el.length > 0 ) {
	        // One event is built only when there is a listener, and all listeners share it.
	        ChangeEvent e = new ChangeEvent(this);
	        for( int i=0; i<el.length; i++ ) {
	            ((ChangeListener)el[i]).stateChanged(e);
	        }
	    }
	}
}
