/*
 * Loads a cache configuration by parsing an XML classpath resource with a SAX parser and a fresh
 * SAXConfigurationHandler, then returns the root that handler built. readConfiguration chooses the
 * parser, the default resource and optional validation, and wraps errors.
 */
package com.norsanor.cache.impl._sx;

import com.norsanor.cache.CacheException;
import com.norsanor.cache.conf.CacheConfiguration;

import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class SAXConfigurationReader {
  
  public void setValidation(boolean validate) {
    m_validate = validate;
  }
  
  public CacheConfiguration readConfiguration(String res) throws CacheException {
    SAXConfigurationHandler cHandler = new SAXConfigurationHandler();
    try {
      XMLReader parser;
      try
      {
        parser = XMLReaderFactory.createXMLReader();
      }
      catch (Exception e)
      {
        try
        {
          parser = XMLReaderFactory.createXMLReader("org.apache.crimson.parser.XMLReaderImpl");
        }
        catch (Exception e2) 
        {
          // If this last fallback also fails, its exception reaches the outer catch.
          parser = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
        }
      }

      parser.setContentHandler(cHandler);

      InputStream in = null;
      if (res == null) 
      {
        res = "/cache-config.xml";
      } // end if

      in = getClass().getResourceAsStream(res);
      // A missing resource is not an error: a warning is printed and the handler's empty
      // configuration is returned.
      if (in != null) 
      {
        try
        {
          InputSource is = new InputSource(in);

          if (m_validate)
          {
            parser.setFeature("http://apache.org/xml/features/validation/schema", true);
            parser.setFeature("http://xml.org/sax/features/validation", true);
          }
          
          parser.parse(is);
        }
        finally
        {
          try
          {
            in.close();
          }
          catch (Exception ignore)
          {
          }
        }
      } 
      else
      {
        System.out.println("WARNING: no configuration file used");
      } // end if
    } catch (Exception e) {
      // Every failure, including errors raised by the handler during parsing, becomes a
      // CacheException with the original message and cause.
      throw new CacheException("xxxx", "Configuration error ("+e.getMessage()+")", e);
    } // end try-catch
    
    return cHandler.getConfiguration();
  }

  private boolean m_validate;
}
