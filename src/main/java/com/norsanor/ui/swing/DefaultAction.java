package com.norsanor.ui.swing;

import com.norsanor.ui.ImageLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.event.EventListenerList;

/**
 * The default implementation of an action. Action performed events are
 * redirected to the registered listeners with this action as source and
 * its action command.
 */
public class DefaultAction extends AbstractAction {

	/**
	 * Keep this value so serialized actions stay readable after compatible changes.
	 */
	private static final long serialVersionUID = -6102460548876407629L;
	
	public static final String SELECTED = "selected";
	
	protected EventListenerList listeners = new EventListenerList();
	
	public DefaultAction(String command) {
		putValue(ACTION_COMMAND_KEY, command);
	}

	public void putValue(String key, Object newValue) {
		// A null key throws NullPointerException here. The icon is swapped before the selected
		// value is stored, so its property change fires first, and the nested SMALL_ICON call does
		// not recurse further.
		if(key.equals(SELECTED)) {
			// Null counts as unselected, and a non-Boolean value throws ClassCastException.
			boolean selected = newValue == null ? false : (Boolean)newValue;
			if(selected)
				putValue(SMALL_ICON, getCheckedIcon());
			else
				putValue(SMALL_ICON, getUncheckedIcon());
		}
		super.putValue(key, newValue);
	}
	
	/**
	 * Registers an action listener to notify about this action has been requested.
	 * @param l The ActionListener to register as listener.
	 */
	public void addActionListener(ActionListener l) {
		listeners.add(ActionListener.class, l);
	}

	/**
	 * Removes an action listener from the registered list.
	 * @param l The ActionListener to remove.
	 */
	public void removeActionListener(ActionListener l) {
		listeners.remove(ActionListener.class, l);
	}

	public void actionPerformed(ActionEvent e) {
		fireActionPerfomed(e);
	}

	/**
	 * Returns the checked icon.
	 * @return The checked icon.
	 */
	public static ImageIcon getCheckedIcon() {
		// The reference class is always DefaultAction, never a subclass.
		return ImageLoader.getImage("com/norsanor/ui/swing/DefaultActionChecked.gif", DefaultAction.class);
	}

	/**
	 * Returns the unchecked icon.
	 * @return the unchecked icon.
	 */
	public static ImageIcon getUncheckedIcon() {
		return ImageLoader.getImage("com/norsanor/ui/swing/DefaultActionUnchecked.gif", DefaultAction.class);
	}

	/**
	 * Fires action performed.
	 * @param e The ActionEvent to fire.
	 */
	protected void fireActionPerfomed(ActionEvent e) {
		  EventListener[] el = listeners.getListeners(ActionListener.class);
		  if(el.length > 0) {
			// Listeners see this action as the source and its own command instead of the
			// component's. The id and modifiers are kept, but the timestamp is not.
			ActionEvent ne = new ActionEvent(this, e.getID(), (String)getValue(ACTION_COMMAND_KEY), e.getModifiers());
			for(int i=0; i < el.length; i++)
				((ActionListener)el[i]).actionPerformed(ne);
		  }
	}
}
