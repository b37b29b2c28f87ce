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
     * Cached ChangeListener class shared by all models, separate from the one in
     * AbstractDialogPane.
     */
    static Class changeListenerClass;

    /**
     * Adds change listener.
     */
    public void addChangeListener(ChangeListener l)
    {
        // Add, remove and fire all key the listener list by this same class.
        eventListeners.add(changeListenerClass == null ?
                (changeListenerClass = classForName("javax.swing.event.ChangeListener")) : changeListenerClass, l);
    }

    /**
     * Removes change listener.
     */
    public void removeChangeListener(ChangeListener l)
    {
        eventListeners.remove(changeListenerClass == null ?
                (changeListenerClass = classForName("javax.swing.event.ChangeListener")) : changeListenerClass, l);
    }

    /**
     * Notifies all change listeners.
     */
    protected void fireStateChanged()
    {
        // Notification runs over a copied array, so listeners may remove themselves while being
        // notified.
        EventListener[] el = eventListeners.getListeners(changeListenerClass == null ?
                (changeListenerClass = classForName("javax.swing.event.ChangeListener")) : changeListenerClass);
        if( el.length > 0 ) {
            // The event is created only when there are listeners, and all of them receive the same
            // instance.
            ChangeEvent e = new ChangeEvent(this);
            for( int i=0; i<el.length; i++ ) {
                ((ChangeListener)el[i]).stateChanged(e);
            }
        }
    }

    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
            // Turns the checked exception into an Error, since this Swing class is expected to
            // always be present.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
