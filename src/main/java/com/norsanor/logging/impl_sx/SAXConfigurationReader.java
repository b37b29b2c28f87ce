/*
 * Loads a logging configuration from a classpath resource by running a SAX parser over it with a
 * fresh SAXConfigurationHandler. The validation flag from setValidation is read on each call. A
 * missing resource is not an error, and a new configuration with its defaults comes back. Any
 * failure while creating the parser, setting features or parsing is returned as a LoggingException
 * that wraps the cause.
 */
package com.norsanor.logging.impl_sx;

import com.norsanor.logging.DBase;
import com.norsanor.logging.LoggingException;
import com.norsanor.logging.conf.LoggingConfiguration;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class SAXConfigurationReader
{
    public void setValidation(boolean validate)
    {
        m_validate = validate;
    }

    public LoggingConfiguration readConfiguration(String res)
            throws LoggingException
    {
        // Each call builds its own handler and parser, so reads do not share parse state.
        SAXConfigurationHandler cHandler = new SAXConfigurationHandler();
        try
        {
            XMLReader parser = null;
            try
            {
                // The system default reader is tried first; if it cannot be created, two named
                // implementations are tried in turn, and a failure of the last one reaches the
                // outer catch.
                parser = XMLReaderFactory.createXMLReader();
            } catch (Exception e)
            {
                try
                {
                    parser = XMLReaderFactory
                            .createXMLReader("org.apache.crimson.parser.XMLReaderImpl");
                } catch (Exception e2)
                {
                    parser = XMLReaderFactory
                            .createXMLReader("org.apache.xerces.parsers.SAXParser");
                }
            }
            parser.setContentHandler(cHandler);
            try
            {
                // Turns off expansion of external general entities; a reader that does not
                // recognise or support the feature throws a SAXException subclass, which is
                // ignored so parsing still goes ahead.
                parser.setFeature(
                        "http://xml.org/sax/features/external-general-entities",
                        false);
            } catch (SAXException e)
            {
                // parser does not support switching off external entities
            }
            // A null name falls back to the default; a name with a leading slash is looked up from
            // the classpath root, and a name without one resolves against this class's package.
            if (res == null)
                res = LoggingConfiguration.DEFAULT_CONFIGURATION_FILE;
            InputStream in = getClass().getResourceAsStream(res);
            if (in != null)
            {
                try
                {
                    InputSource is = new InputSource(in);
                    if (m_validate)
                    {
                        // Validation is switched on only on request; a reader lacking the schema
                        // feature throws here and the whole read fails with a LoggingException.
                        parser.setFeature(
                                "http://apache.org/xml/features/validation/schema",
                                true);
                        parser.setFeature(
                                "http://xml.org/sax/features/validation", true);
                    }
                    parser.parse(is);
                } finally
                {
                    try
                    {
                        // The stream is closed whether parsing succeeded or threw; an error on
                        // close is dropped so it cannot replace a parse error.
                        in.close();
                    } catch (IOException ce)
                    {
                        // nothing more to release
                    }
                }
            } else if (DBase.debugDEBUG)
            {
                System.out.println("WARNING: no configuration file used");
            }
        } catch (Exception e)
        {
            // Wraps every exception, including the SAXExceptions the handler raises for unknown or
            // misplaced elements, for example "Configuration error (Unknown or unexpected element:
            // name=foo)".
            throw new LoggingException((new StringBuffer())
                    .append("Configuration error (").append(e.getMessage())
                    .append(")").toString(), e);
        }
        return cHandler.getConfiguration();
    }

    private boolean m_validate;
}
