/*
 * Editor kit for text/xml that pairs a SyntaxDocument scanned by XMLSyntaxScanner with views
 * colored by XMLSyntaxFormat.
 */
package com.norsanor.ui.swing.editor;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.ViewFactory;

public class XMLEditorKit extends DefaultEditorKit {
	private static final long serialVersionUID = 3244133357318624232L;
	public static final String CONTENT_TYPE = "text/xml"; //$NON-NLS-1$

	/**
	 * One factory is shared, so setSyntaxFormat changes the colors of views created after the
	 * call.
	 */
	private SyntaxViewFactory viewFactory;

	public XMLEditorKit() {
		viewFactory = new SyntaxViewFactory(new XMLSyntaxFormat());
	}

	public String getContentType() {
		return CONTENT_TYPE;
	}

	public Document createDefaultDocument() {
		return new SyntaxDocument(new XMLSyntaxScanner());
	}

	public ViewFactory getViewFactory() {
		return viewFactory;
	}

	public void setSyntaxFormat(SyntaxFormat syntaxFormat) {
		viewFactory.setFormat(syntaxFormat);
	}

	public SyntaxFormat getSyntaxFormat() {
		return viewFactory.getFormat();
	}
}
