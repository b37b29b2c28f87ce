package com.norsanor.storage;

import com.norsanor.io.TextFile;
import com.norsanor.xml.ParserErrorHandler;
import com.norsanor.xml.XMLParseException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * XML based storage.
 */
public class PluginXMLStorage extends AbstractStorage
{
    /** The known system id for the dtd. */
    private static String dtdSystemId = null;

    /** The document builder. */
    private static DocumentBuilder documentBuilder = null;

    /** The parser error handler. */
    private ParserErrorHandler errorHandler = null;

    //#region Init

    /**
     * Initialize this instance.
     *
     * @throws StorageException if an error occurs.
     */
    public PluginXMLStorage() throws StorageException
    {
        super();
        // load clears and reads this handler, so it has to exist before any parse.
        errorHandler = new ParserErrorHandler();
        getDocumentBuilder().setErrorHandler(errorHandler);
    }

    //#endregion Init

    //#region Storage Implementation

    /**
     * {@inheritDoc}
     *
     * @param name
     * @return
     * @throws StorageException
     */
    public Node createRoot(final String name /* nls */)
        throws StorageException
    {
        // The root element is "node", which is what store expects as the document element.
        final Document document = getDocumentBuilder().newDocument();
        final Element element = document.createElement(PluginXMLNode.NODE_ELEMENT);
        document.appendChild(element);
        // A null parent marks the root, so getParentNode returns null for it.
        final PluginXMLNode node = new PluginXMLNode(null, element);
        node.setName(name);
        return node;
    }

    /**
     * {@inheritDoc}
     *
     * @param source
     * @return
     * @throws StorageException
     */
    public Node load(final InputStream source)
        throws StorageException
    {
        // Clear the error part
        errorHandler.clear();

        try
        {
            // Read the whole input as text first and parse it from a string.
            final TextFile contentReader = new TextFile();
            contentReader.load(source);
            final InputSource inputSource = new InputSource(
                new StringReader(contentReader.getContent())
            );
            // A string reader has no location of its own. The system id gives relative references,
            // such as "storage.dtd", a base to resolve against.
            inputSource.setSystemId(getDtdSystemId());

            // Parsing is synchronized on the document builder factory class.
            final Document document;
            synchronized(DocumentBuilderFactory.class)
            {
                getDocumentBuilder().setErrorHandler(errorHandler);
                document = getDocumentBuilder().parse(inputSource);
            }

            // Did we receive any errors.
            if (errorHandler.getWarnings().size() > 0 ||
                errorHandler.getErrors().size() > 0 ||
                errorHandler.getFatalErrors().size() > 0)
            {
                throw new XMLParseException(
                    "Errors while parsing the content.",
                    errorHandler.getWarnings(),
                    errorHandler.getErrors(),
                    errorHandler.getFatalErrors()
                );
            }
            else
                return new PluginXMLNode(null, document.getDocumentElement());
        }
        catch (final Exception ex)
        {
            // Every failure is wrapped with the cause kept, including the XMLParseException above
            // and StorageExceptions from the helpers.
            throw new StorageException("Error while parsing the content.", ex);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param target
     * @param node
     * @throws StorageException
     */
    public void store(final OutputStream target, final Node node)
        throws StorageException
    {
        // Other Node types are rejected with an unchecked IllegalArgumentException, not a
        // StorageException.
        if (node instanceof PluginXMLNode)
        {
            final PluginXMLNode xmlNode = (PluginXMLNode) node;
            final Element element = xmlNode.getElement();
            final Document document = element.getOwnerDocument();
            // The whole owner document is written, so only the document element is accepted as the
            // node to store.
            if (document.getDocumentElement() != element)
                throw new IllegalArgumentException("This is not a root node");
            final PluginDOMWriter domWriter = new PluginDOMWriter(target);
            // The written doctype names storage.dtd, the same name load resolves through its
            // system id.
            domWriter.setDocumentTypeString(PluginXMLNode.NODE_ELEMENT + " SYSTEM \"storage.dtd\"");
            domWriter.write(document);
        }
        else
            throw new IllegalArgumentException(
                "Cannot handle class "+node.getClass().getName()
            );
    }

    //#endregion Storage Implementation

    //#region Internals

    /**
     * Get the dtd system id.
     *
     * @return Dtd system id.
     * @throws StorageException if the resource could not be found.
     */
    private static String getDtdSystemId()
        throws StorageException
    {
        // Resolved once and cached for all later loads.
        if (dtdSystemId == null)
        {
            try
            {
                // Class.getResource resolves "storage.dtd" relative to the package of that class.
                final URL dtdUrl = XMLStorage.class.getResource("storage.dtd");
                if (dtdUrl == null)
                    throw new StorageException("Could not load dtd resource storage.dtd");
                dtdSystemId = dtdUrl.toString();
            }
            catch(final Exception ex)
            {
                // Only the message is kept; the cause is not attached.
                throw new StorageException(
                    "Could not load dtd resource storage.dtd: "+ ex.getMessage()
                );
            }
        }
        return dtdSystemId;
    }

    /**
     * Get the document builder.
     *
     * @return Document builder.
     * @throws StorageException if an error occurs, for example the xml
     *  parser is not avaliable.
     */
    private static synchronized DocumentBuilder getDocumentBuilder()
        throws StorageException
    {
        if (documentBuilder == null)
        {
            final DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
            // load rejects any parser warning or error, and those depend on validation being on.
            factory.setValidating(true);
            try
            {
                // Entities from outside the document are not resolved. If a feature is not
                // supported, the resulting exception ends in a StorageException.
                factory.setFeature(
                    "http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities", false);
                factory.setXIncludeAware(false);
                // Created once and reused by every instance and call.
                documentBuilder = factory.newDocumentBuilder();
            }
            catch(final Exception ex)
            {
                throw new StorageException(
                    "Could not create document builder: "+ ex.toString()
                );
            }
        }
        return documentBuilder;
    }

    //#endregion Internals
}
