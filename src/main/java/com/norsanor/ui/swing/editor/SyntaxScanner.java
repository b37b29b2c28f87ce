/*
 * Classifies each character of a text; getTypes holds one type per character of the last scan.
 */
package com.norsanor.ui.swing.editor;

public interface SyntaxScanner {

	public void scan(char[] text);

	public byte[] getTypes();

}
