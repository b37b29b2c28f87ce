package com.norsanor.ibo.metadata.jdo;

import java.io.IOException;

/**
 * Jednotlive metody nezabezpecuju synchronizaciu s aktualnym stavom na
 * diski. Treba ich volat v rozsahu:
 * <pre>
 * synchronized( jdoMetadata ) {
 * 		...
 * }
 * </pre>
 */
public interface EditableJDOMetadata extends JDOMetadata {
	public void store() throws IOException;
	/**
	 * In AbstractEditableJDOMetadata this drops the cached root, so getRoot parses again.
	 */
	public void setSourceCode( String sourceCode );
	public String getSourceCode();
	public void setRoot( JDORoot root );
}
