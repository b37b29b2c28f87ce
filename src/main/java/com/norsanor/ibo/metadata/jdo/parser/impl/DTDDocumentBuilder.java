package com.norsanor.ibo.metadata.jdo.parser.impl;

import com.norsanor.ibo.metadata.MetadataException;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Helper class that is used to build DOM Documents from a Reader
 * instances using the javax.xml.parser DOM parser classes.
 */

public class DTDDocumentBuilder extends AbstractJDODocumentBuilder
{
	/**
	 * Set by configureDocumentBuilderFactory when the builder is first created, and null before
	 * that; every input source then takes it.
	 */
	private String systemId = null;

    /* (non-Javadoc)
     * @see com.norsanor.ibo.metadata.jdo.parser.impl.AbstractJDODocumentBuilder#configureDocumentBuilderFactory(javax.xml.parsers.DocumentBuilderFactory)
     */
    protected void configureDocumentBuilderFactory ( 
            DocumentBuilderFactory dbf ) 
            throws MetadataException
    {
        // Validation needs the DTD, and JDOEntityResolver serves it from the classpath.
        dbf.setNamespaceAware(true);
        dbf.setValidating(true);
        
        // Resolve the DTD as a local resource.
        
        URL dtdURL = DTDDocumentBuilder.class.getResource("/javax/jdo/jdo.dtd");
        // Without the bundled DTD the builder is never created, so every parse call throws this
        // exception.
        if (dtdURL != null) 
        {
            systemId = dtdURL.toString();
        } else {
                throw 
                    MetadataException.create ( 
                        "[MDEX#11011]", // NOI18N
                        new Object[] { JDOEntityResolver.JDO_2_0_DTD_LOCATION } );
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
        if (systemId != null) 
        {
            // The DTD's URL becomes the document's base system ID, so relative references in the
            // document resolve against that location.
            is.setSystemId(systemId);
        }
    }
}
