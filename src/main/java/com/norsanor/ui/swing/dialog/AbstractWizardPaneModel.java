/*
 * Keeps the change listener registry that concrete wizard pane models share, and lets subclasses
 * notify every registered listener with one event whose source is the model.
 */
package com.norsanor.ui.swing.dialog;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Default implementation of the <code>WizardPaneModel</code>
 * change listener handling.
 *
 */
public abstract class AbstractWizardPaneModel implements WizardPaneModel
{
    /** List of listeners */
    protected EventListenerList eventListeners = new EventListenerList();

    /**
     * Adds change listener.
     */
    public void addChangeListener(ChangeListener l)
    {
        eventListeners.add(ChangeListener.class, l);
    }

    /**
     * Removes change listener.
     */
    public void removeChangeListener(ChangeListener l)
    {
        eventListeners.remove(ChangeListener.class, l);
    }

    /**
     * Notifies all change listeners.
     */
    protected void fireStateChanged()
    {
        // getListeners returns a fresh array, so listeners added or removed during notification do
        // not alter this pass.
        EventListener[] el = eventListeners.getListeners(ChangeListener.class);
        // The event is created only when someone listens, so firing with no listeners allocates
        // nothing.
        if( el.length > 0 ) {
            ChangeEvent e = new ChangeEvent(this);
            for( int i=0; i<el.length; i++ ) {
                ((ChangeListener)el[i]).stateChanged(e);
            }
        }
    }
}
