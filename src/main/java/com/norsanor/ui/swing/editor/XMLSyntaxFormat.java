/*
 * Maps each XMLSyntaxScanner type to a fixed color; any other value, NORMAL included, is drawn
 * black.
 */
package com.norsanor.ui.swing.editor;

import java.awt.Color;
import java.io.Serializable;

public class XMLSyntaxFormat implements SyntaxFormat, Serializable {
	private static final long serialVersionUID = 8712599841751810988L;
	
	private Color fgNormal;
	private Color fgComment;
	private Color fgTagText;
	private Color fgTagStart;
	private Color fgTagEnd;
	private Color fgTagName;
	private Color fgString;

	/**
	 * Comments are dark green, text inside tags dark red, tag delimiters and names dark blue, and
	 * quoted strings blue.
	 */
	public XMLSyntaxFormat() {
		fgNormal= new Color(0,0,0);
		fgComment= new Color(0,128,0);
		fgTagText= new Color(128,0,0);
		fgTagStart= new Color(0,0,128);
		fgTagEnd= new Color(0,0,128);
		fgTagName= new Color(0,0,128);
		fgString= new Color(0,0,255);
	}
	
	public Color getForeground(byte type) {
		if (type == XMLSyntaxScanner.COMMENT) {
			return fgComment;
		} else if (type == XMLSyntaxScanner.TAG_TEXT) {
			return fgTagText;
		} else if (type == XMLSyntaxScanner.TAG_START) {
			return fgTagStart;
		} else if (type == XMLSyntaxScanner.TAG_END) {
			return fgTagEnd;
		} else if (type == XMLSyntaxScanner.TAG_NAME) {
			return fgTagName;
		} else if (type == XMLSyntaxScanner.STRING) {
			return fgString;
		} else {
			return fgNormal;
		}
	}
}
