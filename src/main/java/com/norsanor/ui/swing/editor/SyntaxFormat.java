/*
 * Maps a scanner's character type to the color it is drawn in.
 */
package com.norsanor.ui.swing.editor;

import java.awt.Color;

public interface SyntaxFormat {
	
	public Color getForeground(byte type);

}
