/*
 * Plain text document that rescans its whole text with a SyntaxScanner after every insert or
 * removal, keeping the scanner's per-character types in step with the content.
 */
package com.norsanor.ui.swing.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.text.GapContent;
import javax.swing.text.PlainDocument;

public class SyntaxDocument extends PlainDocument {
	private static final long serialVersionUID = 2990387133680547782L;

	private SyntaxScanner scanner;

	public SyntaxDocument(SyntaxScanner scanner) {
		super(new GapContent(1024));
		this.scanner = scanner;
	}

	public SyntaxScanner getScanner() {
		return scanner;
	}

	protected void fireInsertUpdate(DocumentEvent e) {
		// Rescanning before listeners are notified lets views repaint with types that already
		// cover the new text.
		rescan();
		super.fireInsertUpdate(e);
	}

	protected void fireRemoveUpdate(DocumentEvent e) {
		rescan();
		super.fireRemoveUpdate(e);
	}

	private void rescan() {
		try {
			int length = getLength();
			String s = getText(0, length);
			char[] text = new char[length];
			s.getChars(0, length, text, 0);
			scanner.scan(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
