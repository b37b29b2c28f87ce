/*
 * Builds, reads and writes XML-backed configuration trees. The constructor sets up one validating
 * DocumentBuilder together with its error handler and entity resolver, and every later load reuses
 * them. Each load clears the collected messages before parsing. New and loaded documents are
 * wrapped in XMLConfigurationRoot, and storeConfiguration writes that root's DOM back with a
 * DOCTYPE naming config.dtd, which the resolver maps back to the bundled DTD on the next load.
 */
package com.norsanor.util.config;

import com.norsanor.xml.DOMWriter;
import com.norsanor.xml.ParserErrorHandler;
import com.norsanor.xml.XMLException;
import com.norsanor.xml.XMLParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLConfigurationFactory implements ConfigurationFactory {
  private static final String DOCUMENT_TYPE_NAME = "config";

  private static final String DOCUMENT_TYPE_DEFINITION = "config.dtd";

  private static final String DOCUMENT_TYPE_RESOURCE = "/com/norsanor/util/config/" + DOCUMENT_TYPE_DEFINITION;
  /**
   * The error handler to handle errors
   */
  private ParserErrorHandler errorHandler;

  /**
   * The document builder to load configurations
   */
  private DocumentBuilder documentBuilder;

  /**
   * The system id of the document type definition
   */
  private String systemId;

  /**
   * Fails with ConfigurationException when the DTD resource is absent or no builder can be made;
   * the message carries the cause's text, not the cause itself.
   */
  public XMLConfigurationFactory() throws ConfigurationException {
    try {
      URL url;
      // get the url to the document type definition
      url = getClass().getResource(DOCUMENT_TYPE_RESOURCE);
      if (url == null) {
	throw new XMLException("Could not load dtd resource " + DOCUMENT_TYPE_RESOURCE);
      }
      systemId = url.toString();
      // create document builder with an error handler
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Validation reports DTD violations to errorHandler, which loadConfiguration inspects after
      // each parse.
      factory.setValidating(true);
      documentBuilder = factory.newDocumentBuilder();
      errorHandler = new ParserErrorHandler();
      documentBuilder.setErrorHandler(errorHandler);
      // only the configuration document type definition is read from outside the document
      documentBuilder.setEntityResolver(new EntityResolver() {
	public InputSource resolveEntity(String publicId, String entitySystemId) throws SAXException, IOException {
	  return resolveDocumentTypeDefinition(entitySystemId);
	}
      });
    } catch (Exception ex) {
      throw new ConfigurationException("Could not create document builder: " + ex.toString());
    }
  }


  private InputSource resolveDocumentTypeDefinition(String entitySystemId) throws IOException {
    // Accepts the exact resource URL, the bare name config.dtd as written by storeConfiguration,
    // or any id ending in /config.dtd, so the bundled DTD is served whether the parser passes the
    // raw or the base-resolved system id.
    if (entitySystemId != null && (entitySystemId.equals(systemId) || entitySystemId.equals(DOCUMENT_TYPE_DEFINITION) || entitySystemId.endsWith(PATH_SEPARATOR_OF_URL + DOCUMENT_TYPE_DEFINITION))) {
      InputStream dtd = getClass().getResourceAsStream(DOCUMENT_TYPE_RESOURCE);
      if (dtd != null) {
	InputSource source = new InputSource(dtd);
	source.setSystemId(systemId);
	return source;
      }
    }
    // Any other entity, or a missing DTD resource, resolves to empty content, so nothing outside
    // the document is read.
    InputSource empty = new InputSource(new StringReader(""));
    empty.setSystemId(entitySystemId);
    return empty;
  }

  private static final String PATH_SEPARATOR_OF_URL = "/";

  /**
   * The new document holds only an empty config root element and is not validated.
   */
  public Configuration createConfiguration() throws ConfigurationException {
    // create a new xml document with a configuration root node
    Document document = documentBuilder.newDocument();
    Element rootElement = document.createElement(DOCUMENT_TYPE_NAME);
    document.appendChild(rootElement);

    return new XMLConfigurationRoot(document);
  }


  public Configuration loadConfiguration(InputStream in) throws ConfigurationException {
    // clear parser error handler
    errorHandler.clear();

    // create the input source from the input stream and set the system id
    InputSource is = new InputSource(in);
    // The system id is the base for relative references, so the DOCTYPE's bare config.dtd resolves
    // against the DTD resource's own location.
    is.setSystemId(systemId);

    // parse the input source and create a configuration
    try {
      Document document;
      // The lock is a class object shared by every factory instance, so parses through all
      // instances run one at a time.
      synchronized(DocumentBuilderFactory.class) {
	document = documentBuilder.parse(is);
      }
      // Warnings also count as failures, so any message at all rejects the document; this
      // exception is caught below and wrapped, so callers only ever see ConfigurationException.
      if ((errorHandler.getWarnings().size() > 0) || (errorHandler.getErrors().size() > 0) || (errorHandler.getFatalErrors().size() > 0)) {
	throw new XMLParseException("Errors while parsing the content.", errorHandler.getWarnings(), errorHandler.getErrors(), errorHandler.getFatalErrors());
      }
      return new XMLConfigurationRoot(document);
    } catch (Exception ex) {
      throw new ConfigurationException("Error while parsing the content.", ex);
    }
  }

  public void storeConfiguration(Configuration configuration, OutputStream out) throws ConfigurationException {
    if (!(configuration instanceof XMLConfigurationRoot)) {
      throw new IllegalArgumentException("Cannot handle class " + configuration.getClass().getName());
    }

    XMLConfigurationRoot root = (XMLConfigurationRoot)configuration;
    Document document = root.getDocument();

    DOMWriter writer = new DOMWriter(out);
    // The bare system name written here is one of the forms resolveDocumentTypeDefinition maps
    // back to the bundled DTD.
    writer.setDocumentTypeString(XMLConfigurationFactory.DOCUMENT_TYPE_NAME + " SYSTEM \"" + XMLConfigurationFactory.DOCUMENT_TYPE_DEFINITION + "\"");

    writer.write(document);
  }
}
