package com.norsanor.storage;

import com.norsanor.io.TextFile;
import com.norsanor.xml.DOMWriter;
import com.norsanor.xml.ParserErrorHandler;
import com.norsanor.xml.XMLParseException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * A tiny helper API to store and restore a tree(!) of Nodes.
 */
public class XMLStorage extends AbstractStorage {

    /**
     * Root element name for every stored tree. createRoot always creates this element and store
     * writes it as the DOCTYPE name, so the two always agree when the file is validated.
     */
    private static final String DOCUMENT_TYPE_NAME = "node";
    
    /**
     * Written as the system ID in stored files. load resolves it against the URL of the bundled
     * resource, so this relative name points back to that same DTD.
     */
    private static final String DOCUMENT_TYPE_DEFINITION = "storage.dtd";
    
    private static final String DOCUMENT_TYPE_RESOURCE = "storage.dtd";
    
    /**
     * The system ID of the storage DTD resource.
     */
    private static String systemId;    

    /**
     * Shared by all instances and built lazily. load serializes parse calls because a single
     * DocumentBuilder is not meant for concurrent use.
     */
    private static DocumentBuilder documentBuilder;

    /** error handler to catch XML parser errors */
    private ParserErrorHandler errorHandler = new ParserErrorHandler();
    
    /**
     * Constructor.
     */
    public XMLStorage () throws StorageException {
        super();
        
        // Register the error handler at the XML parser so all errors will be
        // caught.
        DocumentBuilder builder = getDocumentBuilder();
        // The builder is static, so this replaces any handler an earlier instance registered.
        builder.setErrorHandler(errorHandler);
    }
    
    /**
     * Create a new root node.
     * 
     * @param rootNodeName Name of the new root node to create.
     * @return The new root node.
     */
    public com.norsanor.storage.Node createRoot(String rootNodeName) throws StorageException {
        DocumentBuilder builder = getDocumentBuilder();
        Document doc = builder.newDocument();
        // The element name is fixed; the caller's name goes through setName instead.
        Element root = doc.createElement(DOCUMENT_TYPE_NAME);
        doc.appendChild(root);
        
        XMLNode result = new XMLNode(null, root);
        result.setName(rootNodeName);
        return result;
    }
    
    /**
     * Loads a new tree from the given stream and returns the root node.
     */
    public Node load(InputStream iStream) throws StorageException {
        // Make sure we start fresh
        errorHandler.clear();
            
        try {
            TextFile input = new TextFile();
            input.load(iStream);        
            InputSource source = new InputSource(new StringReader(input.getContent()));
            // Without a system ID, the relative DTD reference in the DOCTYPE could not be resolved
            // during validation.
            source.setSystemId(getSystemId());

            // Parsing is serialized because the document builder is shared.
            Document doc;
            DocumentBuilder builder = getDocumentBuilder();
            // The lock is the JVM-wide DocumentBuilderFactory Class object, so parses also
            // serialize with any other code that locks on it.
            synchronized (DocumentBuilderFactory.class) {
                builder.setErrorHandler(errorHandler);
                doc = builder.parse(source);
            }

            // raise an exception if an error has occured during parsing
            if((errorHandler.getWarnings().size() > 0)
                    || (errorHandler.getErrors().size() > 0)
                    || (errorHandler.getFatalErrors().size() > 0)) {
                throw new XMLParseException("Errors while parsing the content.",
                        errorHandler.getWarnings(),
                        errorHandler.getErrors(),
                        errorHandler.getFatalErrors());
            }
            
            return new XMLNode(null, doc.getDocumentElement());
        } catch (Exception exc) {
            throw new StorageException("Error while parsing the content.", exc);
        }
    }
    
    /**
     * Stores the given tree to the given stream.
     * 
     * @param oStream The stream to write the tree to.
     * @param node The node to write to stream as a tree.
     */
    public void store(OutputStream oStream, Node node) throws StorageException {
        XMLNode xmlN = null;
        
        // A null node also fails this test, and getClass then throws NullPointerException.
        if(node instanceof XMLNode == false) {
            throw new IllegalArgumentException("Cannot handle class " + node.getClass().getName());
        }
        
        xmlN = (XMLNode) node;
        Element e = xmlN.getElement();
        
        Document root = e.getOwnerDocument();
        
        // Only whole documents are written; a child node is refused.
        if(root.getDocumentElement() != e) {
            throw new IllegalArgumentException("This is not a root node");
        }

        DOMWriter domWriter = new DOMWriter(oStream);
        // Yields node SYSTEM "storage.dtd", so the written file validates on the next load.
        domWriter.setDocumentTypeString(DOCUMENT_TYPE_NAME + " SYSTEM \""+DOCUMENT_TYPE_DEFINITION+"\"");
        domWriter.write(root);
    }
    
    private static String getSystemId () throws StorageException {
        // Cached after the first success. A failed lookup is not cached and is retried on the next
        // call.
        if (systemId == null) {
            try {
                // A relative name, so it is looked up next to this class as
                // com/norsanor/storage/storage.dtd.
                URL schema = XMLStorage.class.getResource(DOCUMENT_TYPE_RESOURCE);
                if (schema == null) {
                    throw new StorageException ("Could not load dtd resource " + XMLStorage.DOCUMENT_TYPE_RESOURCE);
                } else {
                    systemId = schema.toString();
                }
            } catch (Exception exc) {
                throw new StorageException (
                                            "Could not load dtd resource " + XMLStorage.DOCUMENT_TYPE_RESOURCE + ": " + 
                                            exc.getMessage());
            }
            
        }
        return systemId;
    }
    
    private static synchronized DocumentBuilder getDocumentBuilder () throws StorageException {
        if (documentBuilder == null) {
            DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
            // Validation needs a DOCTYPE, which store always writes.
            dFactory.setValidating(true);
            // do not resolve external entities declared in the content
            try {
                dFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException exc) {
                // the parser does not support these features
            }
            // create a DocumentBuilder
            try {
                documentBuilder = dFactory.newDocumentBuilder();
            } catch (Exception exc) {
                throw new StorageException ("Could not create document builder: " + exc.toString());
            }
        }
        return documentBuilder;
    }
    
}
