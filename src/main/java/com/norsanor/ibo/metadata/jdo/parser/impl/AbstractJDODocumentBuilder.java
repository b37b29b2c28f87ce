package com.norsanor.ibo.metadata.jdo.parser.impl;

import com.norsanor.ibo.metadata.D;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.parser.JDODocumentBuilder;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Helper class that is used to build DOM Documents from a Reader
 * instances using the javax.xml.parser DOM parser classes.
 */

public abstract class AbstractJDODocumentBuilder
implements JDODocumentBuilder
{

	/**
	 * Built once, on the first call, and reused for every later parse; the synchronized public
	 * methods guard it.
	 */
	private DocumentBuilder documentBuilder = null;
	/**
	 * Shared by every parse; it collects the problems reported during a parse, which
	 * createDocument reads back afterwards.
	 */
	private JDOErrorHandler errorHandler = null;

    /**
     * Allow derived classes to configure the document 
     * builder factory.
     */
    
    protected abstract void 
    configureDocumentBuilderFactory ( 
                    DocumentBuilderFactory dbf ) 
    throws MetadataException;

    /**
     * Allow derived classes to configure the document 
     * builder.
     */
    
    protected abstract void 
    configureDocumentBuilder ( DocumentBuilder db ) 
    throws MetadataException;

    /**
     * Allow derived classes to configure the input source.
     */
    
    protected abstract void 
    prepareInputSource ( InputSource is ) 
    throws MetadataException;

    /**
     * Creates a new parser configured for JDO by doing the following
     * steps :
     *  - obtain a new instance of a document builder factory,
     *  - configure the factory through a call to 
     *    configureDocumentBuilderFactory(),
     *  - obtain a new instance of a document builder,
     *  - configure the builder through a call to 
     *    configureDocumentBuilder()
     *  - create a new error handler instance and assign it to the 
     *    builder
     *  - create a new entity resolver instance and assign it to the 
     *    builder.
     */
    
	private DocumentBuilder getDocumentBuilder ( ) throws MetadataException 
	{
		// Lazy set-up, so the configure hooks run only when the builder is first created.
		if ( documentBuilder == null ) 
		{
            DocumentBuilderFactory documentBuilderFactory
                = DocumentBuilderFactory.newInstance();

            // The hook runs before the feature below is set, so the feature's value wins over any
            // value the hook chose.
            configureDocumentBuilderFactory ( documentBuilderFactory );

            // External general entities are never resolved; the DTD
            // itself is still loaded through the entity resolver.
            try
            {
                documentBuilderFactory.setFeature (
                        "http://xml.org/sax/features/external-general-entities", // NOI18N
                        false );
            }
            catch ( ParserConfigurationException e )
            {
                // The parser does not support this feature.
            }

            try
            {
                documentBuilder = documentBuilderFactory.newDocumentBuilder ( );
            }
            catch ( ParserConfigurationException e )
            {
                // The builder field stays null here, so the next call runs the whole set-up again.
                throw 
                    MetadataException.create ( 
                            "[MDEX#11010]", // NOI18N
                            e );
            }
            
            // Allow classes derived from this base one to do additional 
            // document builder configuration.
            
            configureDocumentBuilder ( documentBuilder );
			// The handler and resolver are set after the subclass hook, so they replace any that
			// the hook installed.
			errorHandler = new JDOErrorHandler();
			documentBuilder.setErrorHandler(errorHandler);
			documentBuilder.setEntityResolver(new JDOEntityResolver());
		}
		return documentBuilder;
	}

    /**
     * Creates a DOM Document from the specified reader accessing any
     * elements that are defined with http://java.sun.com/dtd/... system
     * as local resources.
     */
    
	public synchronized Document 
    createDocument ( Reader reader ) 
    throws MetadataException
	{
		InputSource is = new InputSource(reader);
        
		// The builder must exist before prepareInputSource runs, because in DTDDocumentBuilder the
		// factory hook sets the system ID that prepareInputSource applies.
		DocumentBuilder db = getDocumentBuilder ( );
        prepareInputSource ( is );
		
        Document document = null;
		try
        {
            document = db.parse(is);
        } 
        catch (SAXException e)
        {
            throw 
                MetadataException.create ( 
                        "[MDEX#11022]",
                        e );

        } 
        catch (IOException e) 
        {
            throw 
                MetadataException.create ( 
                        "[MDEX#11022]",
                        e );
        }
		
		// Non-fatal errors do not stop db.parse, so the errors the handler recorded are checked
		// once parsing returns. Only the first one becomes the cause.
		java.util.List errors = errorHandler.retrieveMessages();
		if ( !errors.isEmpty() )
		{
            throw 
                MetadataException.create ( 
                        "[MDEX#11023]",
                        (Throwable) errors.get(0));
		}
        
        // Warnings never fail the parse; each one is only logged.
        java.util.List warnings = errorHandler.retrieveWarnings();
        if ( !warnings.isEmpty () )
        {
            Iterator warningIterator = warnings.iterator ();
            while ( warningIterator.hasNext () )
            {
                // This cast relies on the handler recording SAXParseException instances.
                SAXParseException warning = 
                    (SAXParseException) warningIterator.next();
                D.warn("IBO.METADATA",warning.getMessage());
            }
        }
            
        return document;
	}


    /**
     * Creates a new empty Document.
     */
    
    public synchronized Document 
    newDocument ( ) 
    throws MetadataException
	{
		// This uses the same lazily built builder, so the first call can also run the configure
		// hooks and throw their exceptions.
		DocumentBuilder db = getDocumentBuilder ( );
        return db.newDocument();
    }

}
