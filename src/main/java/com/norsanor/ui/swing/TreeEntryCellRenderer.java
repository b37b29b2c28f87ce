package com.norsanor.ui.swing;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * TreeCellRenderer for the <code>TreeEntry</code>.
 */
public class TreeEntryCellRenderer extends DefaultTreeCellRenderer
{

	private static final long serialVersionUID = -2978493946617306796L;

	/**
	 * Returns display texts for TreeEntry implementors
	 * or regular <code>toString()</code> for the rest. This allow for the
	 * tree model to consist of some TreeEntry-s and some other default
	 * nodes.
	 */
	public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean sel,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus)
	{
		String text;
		String tooltipText = null;
		Icon icon;
		
		if(value instanceof TreeEntry)
		{
			TreeEntry node = (TreeEntry)value;
			text = node.getDisplayText();
			icon = node.getDisplayIcon();
		}
		else
		{
			// Value must be non-null; nodes that are not TreeEntry get the closed-folder icon
			// whether or not they are leaves.
			text = value.toString();
			icon = super.getDefaultClosedIcon();
		}
		
		// Only DefaultTreeEntry has a tooltip; for others it stays null, clearing the tooltip of
		// the previously rendered row.
		if(value instanceof DefaultTreeEntry)
		{
			tooltipText = ((DefaultTreeEntry)value).getToolTipText();
		}
		
		// The superclass gets the display text, not the node, so its label shows that text.
		Component c = 
			super.getTreeCellRendererComponent(
					tree,
					text,
					sel,
					expanded,
					leaf,
					row,
					hasFocus);

		if(c instanceof JLabel)
		{
			JLabel label = (JLabel)c;	
			// Overrides the icon the superclass chose from the leaf and expanded state.
			label.setIcon(icon);
			label.setToolTipText(tooltipText);
			label.setText(label.getText());
		}
		
		return c;
	}
}
