/*
 * Contract for one XML element's callbacks, found by element name and called at the element's
 * start tag, then at its end tag.
 */
package com.norsanor.cache.impl._sx;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

interface ElementHandler {
  /** Element names must be always unique */
  public String getName();
  
  public void startElement(String rawName, Attributes attr) throws SAXException;
  public void endElement(String rawName, Object rawObject, String currentData) throws SAXException;
}
