/*
 * Callbacks for one XML element kind: its name for error messages, plus the work done at element
 * start and end.
 */
package com.norsanor.logging.impl_sx;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

interface ElementHandler
{
    public String getName();

    public void startElement(String rawName, Attributes attr)
            throws SAXException;

    public void endElement(String rawName, Object rawObject, String data)
            throws SAXException;
}
