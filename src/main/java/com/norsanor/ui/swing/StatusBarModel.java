package com.norsanor.ui.swing;

import com.norsanor.ui.swing.event.StatusBarDataListener;

/**
 * Specifies model behavior for the component for showing
 * status bar sections.
 *
 */
public interface StatusBarModel
{
	/**
	 * Returns number of sections.
	 */
	public abstract int getCount();
	
	/**
	 * Returns section value.
	 */
	public abstract Object getValueAt(int i);
	
	/**
	 * Adds status bar data change listener.
	 */
	public abstract void addStatusBarDataListener(StatusBarDataListener l);
	
	/**
	 * Removes status bar data change listener.
	 */
	public abstract void removeStatusBarDataListener(StatusBarDataListener l);
}
