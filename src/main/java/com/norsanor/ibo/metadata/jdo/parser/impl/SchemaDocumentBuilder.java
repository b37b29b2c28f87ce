package com.norsanor.ibo.metadata.jdo.parser.impl;

import com.norsanor.ibo.metadata.MetadataException;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Helper class that is used to build DOM Documents from a Reader
 * instances using the javax.xml.parser DOM parser classes. The
 * documents are validated against the JDO XML Schema, for metadata
 * that is written in the namespace http://java.sun.com/xml/ns/jdo/jdo
 * instead of against the DTD.
 */

public class SchemaDocumentBuilder extends AbstractJDODocumentBuilder
{
    public static final String JAXP_SCHEMA_LANGUAGE =
        "http://java.sun.com/xml/jaxp/properties/schemaLanguage"; // NOI18N
    public static final String JAXP_SCHEMA_SOURCE =
        "http://java.sun.com/xml/jaxp/properties/schemaSource"; // NOI18N
    public static final String W3C_XML_SCHEMA =
        "http://www.w3.org/2001/XMLSchema"; // NOI18N

    /* (non-Javadoc)
     * @see com.norsanor.ibo.metadata.jdo.parser.impl.AbstractJDODocumentBuilder#configureDocumentBuilderFactory(javax.xml.parsers.DocumentBuilderFactory)
     */
    protected void configureDocumentBuilderFactory ( 
            DocumentBuilderFactory dbf ) 
            throws MetadataException
    {
        dbf.setNamespaceAware(true);
        dbf.setValidating(true);

        // Validate against the schema as a local resource, so a document
        // needs no schema location of its own.

        URL schemaURL = SchemaDocumentBuilder.class.getResource(JDOEntityResolver.JDO_2_0_SCHEMA_LOCATION);
        if (schemaURL == null) 
        {
            throw 
                MetadataException.create ( 
                    "[MDEX#11011]", // NOI18N
                    new Object[] { JDOEntityResolver.JDO_2_0_SCHEMA_LOCATION } );
        }
        try
        {
            dbf.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
            dbf.setAttribute(JAXP_SCHEMA_SOURCE, schemaURL.toString());
        }
        catch (IllegalArgumentException e)
        {
            // The parser does not support XML Schema validation.
            throw 
                MetadataException.create ( 
                    "[MDEX#11010]", // NOI18N
                    e );
        }
    }

    /* (non-Javadoc)
     * @see com.norsanor.ibo.metadata.jdo.parser.impl.AbstractJDODocumentBuilder#configureDocumentBuilder(javax.xml.parsers.DocumentBuilder)
     */
    protected void configureDocumentBuilder(DocumentBuilder db)
            throws MetadataException
    {
    }
    
    /* (non-Javadoc)
     * @see com.norsanor.ibo.metadata.jdo.parser.impl.AbstractJDODocumentBuilder#prepareInputSource(org.xml.sax.InputSource)
     */
    protected void prepareInputSource(InputSource is)
            throws MetadataException
    {
    }
}
