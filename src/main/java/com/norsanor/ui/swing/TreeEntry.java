package com.norsanor.ui.swing;

import java.util.List;

import javax.swing.Icon;

/**
 * Represents standard tree node supporting icons/ text
 *
 */
public interface TreeEntry
{
	/** The name to be used in tree view */
	public String getDisplayText();
	
	/** The icon to be used for this view */
	public Icon getDisplayIcon();

	/** Collection of children (as TreeEntry) */
	public List getChildren();
}
