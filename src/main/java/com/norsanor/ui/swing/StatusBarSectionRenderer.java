/*
 * Supplies the component that draws one value within a JStatusBar.
 */
package com.norsanor.ui.swing;

import java.awt.Component;

public interface StatusBarSectionRenderer
{
	public abstract Component getRendererComponent(JStatusBar component,
											  Object value,
											  int column);
}
