package com.norsanor.xml;

import com.norsanor.storage.PluginDOMWriter;

import java.io.OutputStream;
import java.io.Writer;

/**
 * Writes a DOM Document as XML text, with the DOCTYPE given by setDocumentTypeString. The work is
 * done by PluginDOMWriter, which has the same API.
 */
public class DOMWriter extends PluginDOMWriter {

  public DOMWriter (OutputStream os) {
    super (os);
  }

  public DOMWriter (Writer writer) {
    super (writer);
  }
}
