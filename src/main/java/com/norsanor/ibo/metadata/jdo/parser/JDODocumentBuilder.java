package com.norsanor.ibo.metadata.jdo.parser;

import com.norsanor.ibo.metadata.MetadataException;

import java.io.Reader;

import org.w3c.dom.Document;

/**
 * Defines methods with which a DOM Document instance can be created
 * either from a Reader instance or as a plain empty document.
 */
public interface JDODocumentBuilder 
{
	/**
	 * Parses the whole reader into a Document.
	 */
	public Document 
    createDocument ( Reader reader ) throws MetadataException;

	/**
	 * Returns an empty Document with no root element.
	 */
	public Document 
    newDocument ( ) throws MetadataException;
	
}
