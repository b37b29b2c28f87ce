/*
 * Base class for JDO metadata objects identified by a base name, with static factories that build
 * a JDORoot from a file, a URL, a string or from nothing. Each factory wraps its input step in a
 * CreateDocumentAction and hands it to createDocument. createDocument tries the DTD-based builder
 * first and then the schema-based one, and returns the first document that parses. Ordering,
 * equality and hashing all use only the base name.
 */
package com.norsanor.ibo.metadata.jdo;

import com.norsanor.ibo.metadata.D;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.parser.JDODocumentBuilder;
import com.norsanor.ibo.metadata.jdo.parser.impl.DTDDocumentBuilder;
import com.norsanor.ibo.metadata.jdo.parser.impl.SchemaDocumentBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractJDOMetadata implements JDOMetadata {

	// metody do utvarania dokumentu podla vstupnych dat
	private interface CreateDocumentAction {
		/**
		 * Callback that produces a Document with one builder; params carries the input (file, URL
		 * or string), so one loop serves every factory.
		 */
		public Document createDocument( JDODocumentBuilder jdoDocumentBuilder,
			Object[] params ) throws MetadataException;
	}

	// zoznam parserov, ktore budu pouzite pre parsovanie
	private static JDODocumentBuilder[] jdoDocumentBuilders = {
		new DTDDocumentBuilder(),
		new SchemaDocumentBuilder()		
	};
	
	private String baseName;
	
	/**
	 * Builders are tried in array order and the first success wins. If every builder throws
	 * MetadataException, the failures are collected and a new MetadataException is thrown with the
	 * first builder's failure as its cause, so the DTD builder's error is the one reported. Other
	 * exceptions are not caught and end the loop at once.
	 */
	private static Document createDocument( CreateDocumentAction action,
	 	Object[] params ) throws MetadataException {
	 	List execptions = new LinkedList();
	 	for ( int i = 0; i < jdoDocumentBuilders.length; i++ ) {
	 		try {
	 			if ( D.debugIBO_METADATA )
					D.debug( "IBO.METADATA", "creating document using "
						+ jdoDocumentBuilders[ i ].getClass().getName() );
				return action.createDocument( jdoDocumentBuilders[ i ], params );
	 		} catch ( MetadataException ex ) {
	 			if ( D.debugIBO_METADATA )
					D.debug( "IBO.METADATA", "creating document failed.", ex );
	 			execptions.add( ex );
	 		}
	 	}
	 	throw MetadataException.create( "[MDEX#11021]",
			( Throwable ) execptions.get( 0 ) );
	}

	public static JDORoot createEmptyRoot() throws MetadataException {
		Document document = createDocument( new CreateDocumentAction() {
			public Document createDocument(
				JDODocumentBuilder jdoDocumentBuilder, Object[] params )
				throws MetadataException {
				return jdoDocumentBuilder.newDocument();
			}
		}, new Object[] {} );
	 	// A new document has no element yet, so the jdo root element is created and appended
	 	// before it is wrapped.
	 	Element rootElement = document.createElement( "jdo" );
	 	document.appendChild( rootElement );
	 	return new JDORoot( rootElement );
	}

	public static JDORoot createRoot( final File jdoFile ) throws MetadataException {
		Document document = createDocument( new CreateDocumentAction() {
			public Document createDocument(
				JDODocumentBuilder jdoDocumentBuilder, Object[] params )
				throws MetadataException {
				Reader reader;
				try {
					// A new stream is opened on every builder attempt, so the next builder still
					// reads from the start even if an earlier one failed partway.
					reader = new InputStreamReader( new FileInputStream( ( File ) params[ 0 ] ) );
				} catch ( FileNotFoundException e ) {
					throw MetadataException.create( "[MDEX#11021]", e );
				}
				return jdoDocumentBuilder.createDocument( reader );
			}
		}, new Object[] { jdoFile } );
		return new JDORoot( document.getDocumentElement() );
	}

	public static JDORoot createRoot( final URL url ) throws MetadataException {
		Document document = createDocument( new CreateDocumentAction() {
			public Document createDocument(
				JDODocumentBuilder jdoDocumentBuilder, Object[] params )
				throws MetadataException {
				Reader reader;
				try {
					// The URL is reopened on each attempt in the same way; an unreachable URL
					// fails each builder in turn and surfaces as the first failure.
					reader = new InputStreamReader( ( ( URL ) params[ 0 ] ).openStream() );
				} catch ( IOException e ) {
					throw MetadataException.create( "[MDEX#11021]", e );
				}
				return jdoDocumentBuilder.createDocument( reader );
			}
		}, new Object[] { url } );
		return new JDORoot( document.getDocumentElement() );
	}

	public static JDORoot createRoot( final String sourceCode ) throws MetadataException {
		Document document = createDocument( new CreateDocumentAction() {
			public Document createDocument(
				JDODocumentBuilder jdoDocumentBuilder, Object[] params )
				throws MetadataException {
				Reader reader = new StringReader( ( String ) params[ 0 ] );
				return jdoDocumentBuilder.createDocument( reader );
			}
		}, new Object[] { sourceCode } );
		return new JDORoot( document.getDocumentElement() );
	}
	
	public AbstractJDOMetadata( String baseName ) {
		this.baseName = baseName;
	}

	/**
	 * Orders by base name. Throws ClassCastException if obj is not a JDOMetadata, and
	 * NullPointerException if this base name is null.
	 */
	public int compareTo( Object obj ) {
		JDOMetadata other = ( JDOMetadata ) obj;
		return baseName.compareTo( other.getBaseName() );
	}

	/**
	 * Equal to any JDOMetadata with the same base name, whatever its concrete class; this agrees
	 * with hashCode, which hashes only the name.
	 */
	public boolean equals( Object obj ) {
		return ( obj instanceof JDOMetadata ) && compareTo( obj ) == 0;
	}

	public String getBaseName() {
		return baseName;
	}

	public int hashCode() {
		return baseName.hashCode();
	}
}
