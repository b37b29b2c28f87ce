package com.norsanor.util.config;

import org.w3c.dom.Document;

/**
 * The root node of an XML configuration, holding the whole document
 */
class XMLConfigurationRoot extends XMLConfigurationNode {
  public static final String CONFIG_ELEMENT = "config";

  /**
   * The whole document
   */
  private Document document;

  /**
   * @param document Document
   */
  public XMLConfigurationRoot(Document document) {
    // Wraps the document element with no parent, which makes this the root of the tree.
    super(null, document.getDocumentElement());
    this.document = document;
  }

  /**
   * Empty, so the root's absolutePath() is just "/".
   */
  public String name() {
    return "";
  }
  /**
   * Returns the DOM document.
   * @return Document
   */
  public Document getDocument() {
    return document;
  }
}
