/*
 * Serializes a W3C DOM Document as XML text. write emits an XML declaration and an optional
 * DOCTYPE, then the document's top-level document type, comment and element nodes, recursing
 * through elements. Inside elements only element, CDATA, text and comment children are handled,
 * and other node kinds are skipped. Attribute values and text are escaped by escapeAttribute, and
 * no indentation is added. The writer is flushed but never closed, so the caller owns the
 * underlying stream.
 */
package com.norsanor.storage;

import com.norsanor.util.StringUtils;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class PluginDOMWriter {

  //------------------------------------------------------------ Private ----
  private PrintWriter printWriter = null;
  /**
   * Holds the DOCTYPE content that is written when the document carries no document type node of
   * its own.
   */
  private String documentTypeString = null;

  //------------------------------------------------------ Public methods ---
  public PluginDOMWriter (OutputStream os) {
    // The byte-stream constructor encodes as UTF-8, which matches the encoding named in the
    // header.
    printWriter = new PrintWriter (new java.io.OutputStreamWriter (os, java.nio.charset.StandardCharsets.UTF_8));
  }

  public PluginDOMWriter (Writer writer) {
    printWriter = new PrintWriter (writer);
  }

  public void setDocumentTypeString (String docType) {
    this.documentTypeString = docType;
  }

  public void write (Document document) {
    writeHeader ();
    // The string is used only when the Document has no DocumentType, so it never adds a second
    // DOCTYPE. For example, config SYSTEM "config.dtd" becomes <!DOCTYPE config SYSTEM
    // "config.dtd">.
    if (document.getDoctype () == null && documentTypeString != null) {
      printWriter.println (String.valueOf ((new StringBuffer("<!DOCTYPE ").append(documentTypeString).append(">"))));
    }
    NodeList nodelist = document.getChildNodes ();
    for (int i = 0; i < nodelist.getLength (); i++) {
      org.w3c.dom.Node node = nodelist.item (i);
      if (node.getNodeType () == org.w3c.dom.Node.DOCUMENT_TYPE_NODE) {
        writeDocumentType ((DocumentType)node);
      } else if (node.getNodeType () == org.w3c.dom.Node.COMMENT_NODE) {
        printComment ((Comment)node);
      } else if (node.getNodeType () == org.w3c.dom.Node.ELEMENT_NODE) {
        writeElement ((Element)node);
      }
    }
    printWriter.flush ();
  }

  //------------------------------------------------------- Format data ----
  private void writeHeader () {
    printWriter.println ("<"+"?xml version=\"1.0\" encoding=\"UTF-8\"?"+">");
  }

  private void writeDocumentType (DocumentType documenttype) {
    String s = documenttype.getSystemId ();
    String s1 = documenttype.getPublicId ();
    // With a public id the output is <!DOCTYPE name PUBLIC "pub" "sys">. With only a system id it
    // is <!DOCTYPE name SYSTEM "sys">, and with neither it is just the name.
    printWriter.print ("<!DOCTYPE ".concat (String.valueOf (String.valueOf (documenttype.getName ()))));
    if (s1 != null) printWriter.print (String.valueOf (String.valueOf (new StringBuffer(" PUBLIC \"").append(s1).append("\""))));
    if (s != null) printWriter.print (String.valueOf (String.valueOf (new StringBuffer(s1 != null ? " \"" : " SYSTEM \"").append(s).append("\""))));
    printWriter.println (">");
  }

  private void writeElement (Element element) {
    printWriter.print ("<".concat (String.valueOf (String.valueOf (element.getNodeName ()))));
    if (element.getAttributes ().getLength () != 0) {
      NamedNodeMap namednodemap = element.getAttributes ();
      for (int i = 0; i < namednodemap.getLength (); i++) {
        Attr attr = (Attr)namednodemap.item (i);
        // Only attributes explicitly present are written; values the DOM filled in as defaults are
        // skipped.
        if (attr.getSpecified ()) {
          printWriter.print (String.valueOf (String.valueOf (new StringBuffer(" ").append(attr.getName ()).append("=\"").append(escapeAttribute (attr.getValue ())).append("\""))));
        }
      }
    }
    // An element with no children of any kind is written in the short form, e.g. <node/>.
    if (element.hasChildNodes ()) {
      printWriter.print (">");
      NodeList nodelist = element.getChildNodes ();
      for (int j = 0; j < nodelist.getLength (); j++) {
        org.w3c.dom.Node node = nodelist.item (j);
        if (node.getNodeType () == org.w3c.dom.Node.ELEMENT_NODE) {
          writeElement ((Element)node);
        } else if (node.getNodeType () == org.w3c.dom.Node.CDATA_SECTION_NODE) {
          writeCDATA ((CDATASection)node);
        } else if (node.getNodeType () == org.w3c.dom.Node.TEXT_NODE) {
          writeText ((Text)node);
        } else if (node.getNodeType () == org.w3c.dom.Node.COMMENT_NODE) {
          printComment ((Comment)node);
        }
      }
      printWriter.print (String.valueOf (String.valueOf (new StringBuffer("</").append(element.getNodeName ()).append(">"))));
    } else {
      printWriter.print ("/>");
    }
  }

  private void printComment (Comment comment) {
    String s = comment.getData ();
    printWriter.print ("<!--");
    if (s != null) {
      // Comment data is written unchanged.
      printWriter.print (s);
    }
    printWriter.print ("-->");
  }

  private void writeCDATA (CDATASection cdatasection) {
    throw new UnsupportedOperationException ("CDATA is not implemented yet.");
  }

  private void writeText (Text text) {
    String s = text.getData ();
    if (s != null) {
      // Line breaks pass through StringUtils.correctLineBreaks with the system line separator
      // before escaping. The escaping also turns quotes in text into entities.
      s = StringUtils.correctLineBreaks (s, System.getProperty ("line.separator"));
      printWriter.print (escapeAttribute (s));
    }
  }

  //---------------------------------------------------------- Formatter ----
  private String escapeAttribute (String s) {
    // Escapes the five XML special characters, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
    StringBuffer buffer = new StringBuffer ();
    // Each character is looked at once, so the & of an entity just appended is never escaped
    // again.
    for (int i = 0; i < s.length (); i++) {
      char c = s.charAt (i);
      if (c == '<') {
        buffer.append ("&lt;");
      } else if (c == '>') {
        buffer.append ("&gt;");
      } else if (c == '\'') {
        buffer.append ("&apos;");
      } else if (c == '\"') {
        buffer.append ("&quot;");
      } else if (c == '&') {
        buffer.append ("&amp;");
      } else {
        buffer.append (c);
      }
    }
    return buffer.toString ();
  }
}
