/*
 * Creates views that draw each line of a SyntaxDocument in per-character colors. Each view reads
 * the scanner's type array by document offset and turns every type into a color through a
 * SyntaxFormat.
 */
package com.norsanor.ui.swing.editor;

import java.awt.Graphics;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class SyntaxViewFactory implements ViewFactory {
	private SyntaxFormat syntaxFormat; 

	public SyntaxViewFactory(SyntaxFormat format) {
		setFormat(format);
	}
	
	public void setFormat(SyntaxFormat format) {
		syntaxFormat = format;
	}
	
	public SyntaxFormat getFormat() {
		return syntaxFormat;
	}
	
	/**
	 * Each view keeps the format current at creation, so a later setFormat affects only views
	 * created afterwards.
	 */
	public View create(Element elem) {
		return new SyntaxView(elem, syntaxFormat);
	}
	
	private static class SyntaxView extends PlainView {
		private SyntaxFormat syntaxFormat;
		private SyntaxDocument syntaxDocument;
		public SyntaxView(Element elem, SyntaxFormat format) {
			super(elem);
			syntaxFormat = format;
			// The cast requires the view's document to be a SyntaxDocument.
			syntaxDocument = (SyntaxDocument) getDocument();
		}

		protected int drawUnselectedText(Graphics g, int x, int y, int start,
				int end) throws BadLocationException {
			if (end - start > 0) {
				Document doc = getDocument();
				byte[] types = syntaxDocument.getScanner().getTypes();
				byte lastType = types[0];
				int lastPos = start;
				int xPos = x;
				// Draw each run of equally typed characters in its own color
				for (int i = start; i <= end; i++) {
					if ((i == end) || (lastType != types[i])) {
						g.setColor(syntaxFormat.getForeground(lastType));
						Segment s = getLineBuffer();
						doc.getText(lastPos, i - lastPos, s);
						xPos = Utilities.drawTabbedText(s, xPos, y, g, this,
								lastPos);
						lastPos = i;
						if (i < end) {
							lastType = types[i];
						}
					}
				}
				return xPos;
			} else {
				return x;
			}
		}

	}
	
}
