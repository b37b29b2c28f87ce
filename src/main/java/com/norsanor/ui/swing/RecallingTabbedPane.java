package com.norsanor.ui.swing;

import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.Tool;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.UISupportingTool;
import com.norsanor.ui.swing.dialog.TabbedPane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.event.ChangeListener;

/**
 * Kind of <tt>TabbedPane</tt> which stores the tool parameters on save
 * and runs the tool on run.
 *
 */
public abstract class RecallingTabbedPane extends TabbedPane implements RecallingDialogPane
{
	private static final boolean DEBUG = false;
	
	/** Main application class */
	protected UISupportingTool main;
	
	/** Application parameters source */
	protected ToolConfiguration params;
	
	/**
	 *  Adds the listener to this pane and to all of its panes.
	 */
	public void addChangeListener(ChangeListener l)
	{
		// The listener also reaches every pane present now; panes added to the model after this
		// call do not get it.
		super.addChangeListener(l);
		// Propagate to all subcomponents
		for(int i = 0; i < getModel().getPaneCount(); i++)
		{
			getModel().getPane(i).addChangeListener(l);
		}
	}
	
	/**
	 *  Removes the listener from this pane and from all of its panes.
	 */
	public void removeChangeListener(ChangeListener l)
	{
		super.removeChangeListener(l);
		// Propagate to all subcomponents
		for(int i = 0; i < getModel().getPaneCount(); i++)
		{
			getModel().getPane(i).removeChangeListener(l);
		}
	}
	
	/**
	 * Handles save and run actions
	 */
	public final boolean performAction(ActionEvent e)
	{
		// Only commands the superclass did not consume are handled here; anything else returns
		// false.
		if(!super.performAction(e))
		{
			// Handle save and run.
			if(e.getActionCommand().equals("run"))
			{
				// A failure while saving or running goes to the tool context as a message instead
				// of propagating, so "run" returns true even when it fails.
				try
				{
					saveParams();
					
					// Actual processing
					getTool().run();
				}
				catch(Exception ex)
				{
					getTool().getToolContext().sendMessage(
							new DefaultToolMessage(DefaultToolMessage.ERROR_MESSAGE, ex, getTool().getConfiguration().isStackTrace()));
				}
				
				return true;
			}
			else if(e.getActionCommand().equals("save"))
			{
				saveParams();
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the tool for this pane.
	 */
	protected final Tool getTool()
	{
		return main;
	}
	
	/**
	 * Saves parameters to the storage.
	 */
	private void saveParams()
	{
		// Pane elements are written into the parameters first, so the store persists the latest
		// values.
		savePane();
		
		params.store();
	}
	
	/**
	 * Invokes the superclass <code>savePane()</code> method which
	 * stores this pane's elements.
	 */
	public final void savePane()
	{
		super.savePane();
	}
	
	

    /**
	 * Allocates default dialog sizes.
	 */
	public Dimension getPreferredSize()
	{
		return new Dimension(450, 450);
	}
	

	/**
	 * Returns the display name of the tool.
	 */
	public final String getTitle()
	{
		return main.getDisplayName();
	}
	
	/**
	 * Returns the display icon of the tool.
	 */
	public final Icon getIcon()
	{
		return main.getDisplayIcon();
	}
}
