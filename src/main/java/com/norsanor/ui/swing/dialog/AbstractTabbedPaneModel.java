package com.norsanor.ui.swing.dialog;

import java.util.ArrayList;

/**
 * Default implementation of the <code>TabbedPaneModel</code>
 * listener handling.
 *
 */
public abstract class AbstractTabbedPaneModel implements TabbedPaneModel
{
	/** List of listeners */
	protected ArrayList listeners = new ArrayList();
	
	/**
	 * Adds tabbed pane model listener.
	 */
	public void addTabbedPaneModelListener(TabbedPaneModelListener l)
	{
		// Duplicates are kept; a listener added twice is notified twice, and remove takes out only
		// one occurrence.
		listeners.add(l);
	}
	
	/**
	 * Removes tabbed pane model listener.
	 */
	public void removeTabbedPaneModelListener(TabbedPaneModelListener l)
	{
		listeners.remove(l);
	}

	/**
	 * Notifies all listeners that the specified pane
	 * was added.
	 */
	protected void firePaneAdded(int index)
	{
		// One event is built and shared by all listeners.
		TabbedPaneModelEvent e = new TabbedPaneModelEvent(this, 0, index);
		// Listeners are notified from a copy, so they may add or remove listeners during
		// notification without breaking the loop.
		Object[] temp = listeners.toArray();
		if(temp != null)
		{
			for(int i = 0; i < temp.length; i++)
			{
				((TabbedPaneModelListener)temp[i]).paneAdded(e);
			}
		}
	}
	
	/**
	 * Notifies all listeners that the specified pane
	 * was removed.
	 */
	protected void firePaneRemoved(int index)
	{
		TabbedPaneModelEvent e = new TabbedPaneModelEvent(this, 0, index);
		Object[] temp = listeners.toArray();
		if(temp != null)
		{
			for(int i = 0; i < temp.length; i++)
			{
				((TabbedPaneModelListener)temp[i]).paneRemoved(e);
			}
		}
	}
	
	/**
	 * Notifies all listeners that the pane at the
	 * specified index was changed.
	 */
	protected void firePaneChanged(int index)
	{
		TabbedPaneModelEvent e = new TabbedPaneModelEvent(this, 0, index);
		Object[] temp = listeners.toArray();
		if(temp != null)
		{
			for(int i = 0; i < temp.length; i++)
			{
				((TabbedPaneModelListener)temp[i]).paneChanged(e);
			}
		}
	}
}
