package com.norsanor.ui.swing;

import com.norsanor.ui.swing.event.StatusBarDataEvent;
import com.norsanor.ui.swing.event.StatusBarDataListener;

import javax.swing.event.EventListenerList;

/**
 * The abstract StatusBarModel. Manages the status bar data listeners
 * and notifies them about section changes.
 */
public abstract class AbstractStatusBarModel implements StatusBarModel {

	/** The listeners of this model. */
	private EventListenerList eventListeners = new EventListenerList();
	
	// Adds a status bar data listener to this model
	public void addStatusBarDataListener(StatusBarDataListener l) {
		// EventListenerList ignores a null listener, and adding the same listener twice makes it
		// notified twice.
		eventListeners.add(StatusBarDataListener.class, l);
	}

	// Removes a status bar data listener from this model
	public void removeStatusBarDataListener(StatusBarDataListener l) {
		eventListeners.remove(StatusBarDataListener.class, l);
	}
	
	/**
	 * Returns an array of all the status bar data listeners registered on this model.
	 * @return An array of all the status bar data listeners registered on this model.
	 */
	protected StatusBarDataListener[] getListeners() {
		// Returns a new array typed to the listener class, which is why the cast holds. It is
		// empty when nothing is registered and lists the most recently added listener first.
		return (StatusBarDataListener[])eventListeners.getListeners(StatusBarDataListener.class);
	}

	/**
	 * Notifies all registered listeners that status sections changed.
	 * @param index0 Index to first status bar section that changed.
	 * @param index1 Index to the end status bar section that changed.
	 */
	protected void fireSectionsChanged(int index0, int index1) {
		StatusBarDataListener[] s = getListeners();
		// The event is built only when someone listens, and all listeners share one instance.
		if(s.length > 0) {
			// Type code 0 marks a change, 1 an addition and 2 a removal. index0 and index1 are
			// passed through unchecked.
			StatusBarDataEvent e = new StatusBarDataEvent(this, StatusBarDataEvent.SECTIONS_CHANGED, index0, index1);
			for(int i=0; i < s.length; i++)
        		s[i].sectionsChanged(e);
		}
	}

	/**
	 * Notifies all registered listeners that status sections added.
	 * @param index0 Index to first status bar section that added.
	 * @param index1 Index to the end status bar section that added.
	 */
	protected void fireSectionsAdded(int index0, int index1) {
		StatusBarDataListener[] s = getListeners();
		if(s.length > 0) {
			StatusBarDataEvent e = new StatusBarDataEvent(this, StatusBarDataEvent.SECTIONS_ADDED, index0, index1);
			for(int i=0; i < s.length; i++)
        		s[i].sectionsAdded(e);
		}
	}

	/**
	 * Notifies all registered listeners that status sections removed.
	 * @param index0 Index to first status bar section that removed.
	 * @param index1 Index to the end status bar section that removed.
	 */
	protected void fireSectionsRemoved(int index0, int index1) {
		StatusBarDataListener[] s = getListeners();
		if(s.length > 0) {
			StatusBarDataEvent e = new StatusBarDataEvent(this, StatusBarDataEvent.SECTIONS_REMOVED, index0, index1);
			for(int i=0; i < s.length; i++)
        		s[i].sectionsRemoved(e);
		}
	}
}
