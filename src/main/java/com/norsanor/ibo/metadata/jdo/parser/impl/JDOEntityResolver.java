package com.norsanor.ibo.metadata.jdo.parser.impl;

import com.norsanor.ibo.metadata.D;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helper class that is used to access a DTD as a local resource rather
 * than accessing the remote original resource pointed to by system ID
 */

class JDOEntityResolver implements EntityResolver
{
    /**
     * Any system ID ending in this suffix is served from the bundled DTD, whatever its host or
     * path.
     */
    public static final String SYSTEM_JDO_DTD_SUFFIX = "jdo.dtd"; // NOI18N

    public static final String SYSTEM_JDO_1_0_DTD_DECLARATION =
        "http://java.sun.com/dtd/jdo_1_0.dtd";  // NOI18N
    public static final String SYSTEM_JDO_2_0_DTD_DECLARATION =
        "http://java.sun.com/dtd/jdo_2_0.dtd";  // NOI18N
    public static final String PUBLIC_JDO_1_0_DTD_DECLARATION =
        "-//Sun Microsystems, Inc.//DTD Java Data Objects Metadata 1.0//EN";//NOI18N
    public static final String PUBLIC_JDO_2_0_DTD_DECLARATION =
        "-//Sun Microsystems, Inc.//DTD Java Data Objects Metadata 2.0//EN";//NOI18N

    public static final String SYSTEM_JDO_2_0_SCHEMA_DECLARATION =
        "http://java.sun.com/xml/ns/jdo/jdo_2_0.xsd";  // NOI18N

    /**
     * These are classpath resource paths; the leading slash makes them absolute rather than
     * relative to this package.
     */
    public static final String JDO_2_0_DTD_LOCATION = 
        "/javax/jdo/jdo.dtd"; // NOI18N
    public static final String JDO_2_0_SCHEMA_LOCATION =
        "/javax/jdo/jdo.xsd"; // NOI18N
    public static final String JDO_2_1_SCHEMA_LOCATION =
        "/javax/jdo/jdo_2_1.xsd"; // NOI18N
    
	/**
	 * @see org.xml.sax.EntityResolver#resolveEntity(String, String)
	 */	
	public InputSource resolveEntity(String publicId, String systemId)
		throws SAXException, IOException
	{           
        if (D.debugIBO_METADATA)
        {
            D.debug(
                    "IBO.METADATA", 
                    "resolving entity for publicId="
                            + publicId
                            + ", systemId=" + systemId); // NOI18N
        }

        InputStream istream = null;
        
        // The system ID is tried first; the public ID is looked at when the system ID is absent
        // or not recognised.
        if (systemId != null) {
            if (systemId.endsWith(SYSTEM_JDO_DTD_SUFFIX)) 
            {
                // Map any system ID ending in 'jdo.dtd' to the right 
                // JDO 2.0 DTD.
                    
                istream = getInputStream ( JDO_2_0_DTD_LOCATION );
            } 
            else if (SYSTEM_JDO_1_0_DTD_DECLARATION.equals(systemId)
                    || SYSTEM_JDO_2_0_DTD_DECLARATION.equals(systemId)) 
            {
                // The JDO 1.0 and 2.0 DTD declarations both map to the single bundled 2.0 DTD.
                istream = getInputStream(JDO_2_0_DTD_LOCATION);
            } 
            else if (SYSTEM_JDO_2_0_SCHEMA_DECLARATION.equals(systemId)) 
            {
                // First look for a JDO 2.1 schema; if that isn't found, 
                // load JDO 2.0
                istream = getInputStream ( JDO_2_1_SCHEMA_LOCATION );
                // The 2.1 schema is used when it is on the classpath, and 2.0 is the fallback.
                if ( istream == null )
                    istream = getInputStream ( JDO_2_0_SCHEMA_LOCATION );
            }
        }
        if (istream == null && publicId != null) {
            if (PUBLIC_JDO_1_0_DTD_DECLARATION.equals(publicId)
                    || PUBLIC_JDO_2_0_DTD_DECLARATION.equals(publicId)) {
                istream = getInputStream(JDO_2_0_DTD_LOCATION);
            }
        }

        // A null return tells the parser to resolve an unrecognised entity in its default way.
        InputSource isource = null;
        // InputStreamReader without a charset reads the resource with the platform default
        // encoding.
        if (istream != null)
            isource = new InputSource(new InputStreamReader(istream));
        return isource;
	}

    /**
     * Loads the given resource relative to this class.
     */
    private InputStream getInputStream(String location)
    {        
        InputStream istream = null;
        if (location != null) {
            // Loaded through this class's loader; the result is null when the resource is absent.
            istream = JDOEntityResolver.class.getResourceAsStream(location);
        }
        return istream;        
    }
}
