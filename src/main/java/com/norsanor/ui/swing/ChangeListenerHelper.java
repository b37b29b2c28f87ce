package com.norsanor.ui.swing;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Helper class that forwards ChangeEvents to its registered listeners,
 * optionally with a fixed sender as event source.
 */
public class ChangeListenerHelper implements ChangeListener {

	protected EventListenerList eventListeners;
	
	private Object sender;
	
	public ChangeListenerHelper() {
		this(null);
	}
	
	public ChangeListenerHelper(Object sender) {
		this.sender = sender;
		eventListeners = new EventListenerList();		
	}
	
	/**
	 * Notifies all registered listeners with a new ChangeEvent whose source is the
	 * sender of this helper, or the source of the received event if there is no sender.
	 */
	public void stateChanged(ChangeEvent e) {
		// A fixed sender replaces every forwarded source, and without one the original source
		// passes through.
		if(sender != null) fireChangeEvent(sender);
		else fireChangeEvent(e.getSource());
	}

	public void addChangeListener(ChangeListener l) {
		eventListeners.add(ChangeListener.class, l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		eventListeners.remove(ChangeListener.class, l);
	}
	
	public void fireChangeEvent() {
		// With no sender set, this throws IllegalArgumentException once a listener is registered,
		// because ChangeEvent rejects a null source.
		fireChangeEvent(sender);
	}

	public void fireChangeEvent(Object sender) {		
		EventListener[] el = eventListeners.getListeners(ChangeListener.class);
		if(el.length > 0) {
			// The event is created only when listeners exist, so a null sender fails only then.
			// All listeners share this one event.
			ChangeEvent e = new ChangeEvent(sender);
			for(int i=0; i < el.length; i++)
				((ChangeListener)el[i]).stateChanged(e);
		}
	}
}
