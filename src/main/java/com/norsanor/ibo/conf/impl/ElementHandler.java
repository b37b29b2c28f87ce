/*
 * Per-element callbacks: startElement on the open tag, and endElement with the element's own
 * object and its trimmed text.
 */
package com.norsanor.ibo.conf.impl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

interface ElementHandler
{
	public String getName();
	
	public void startElement( String rawName, Attributes attr) throws SAXException;
	
	public void endElement( String rawName, Object rawObject, String data) throws SAXException;
}
