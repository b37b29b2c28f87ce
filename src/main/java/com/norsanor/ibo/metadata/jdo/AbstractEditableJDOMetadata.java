/*
 * Keeps JDO metadata editable as either XML text or a parsed JDORoot tree. getRoot parses the
 * source text lazily and caches the result, setRoot serializes a tree back to text with the jdo
 * DTD declaration, and setSourceCode drops the cache so that the next getRoot parses again.
 */
package com.norsanor.ibo.metadata.jdo;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.io.TextFile;
import com.norsanor.xml.DOMWriter;

import java.io.StringWriter;

import org.w3c.dom.Document;

public abstract class AbstractEditableJDOMetadata extends AbstractJDOMetadata
	implements EditableJDOMetadata {

	public static final String DOCUMENT_TYPE_DEFINITION = "jdo SYSTEM \"jdo.dtd\"";

	/**
	 * Parsed form of the current source text; null until getRoot is first called, and null again
	 * after clearCache.
	 */
	private JDORoot cachedRoot;

	/**
	 * The source code of the metadata; a subclass sets it when it is built.
	 */
	protected TextFile m_sourceFile;

	public AbstractEditableJDOMetadata( String baseName ) {
		super( baseName );
	}

	public JDORoot getRoot() throws MetadataException {
		if ( cachedRoot == null ) {
			cachedRoot = createRoot( getSourceCode() );
		}
		return cachedRoot;
	}

	protected void clearCache() {
		cachedRoot = null;
	}

	public void setRoot( JDORoot root ) {
		if ( root == null ) {
			setSourceCode( null );
			return;
		}
		Document document = root.getElement().getOwnerDocument();
		StringWriter sw = new StringWriter();
		try {
			DOMWriter writer = new DOMWriter( sw );
			writer.setDocumentTypeString( DOCUMENT_TYPE_DEFINITION );
			writer.write( document );
			setSourceCode( sw.toString() );
		} finally {
			try {
				sw.close();
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The base version only drops the cached root.
	 */
	public void setSourceCode( String sourceCode ) {
		clearCache();
	}

	public String getSourceCode() {
		return m_sourceFile.getContent();
	}
}
