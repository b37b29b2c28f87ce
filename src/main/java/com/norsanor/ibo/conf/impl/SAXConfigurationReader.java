/*
 * Parses an XML configuration resource from the classpath into an IBOConfiguration, using a fresh
 * SAXConfigurationHandler for each call. Parser creation and parsing run while locked on the
 * XMLReaderFactory class object, which is looked up once and kept in a static field. Validation is
 * off unless setValidation(true) is called before reading.
 */
package com.norsanor.ibo.conf.impl;

import com.norsanor.ibo.conf.IBOConfiguration;

import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class SAXConfigurationReader
{
	public void setValidation( boolean validate)
	{
		m_validate			= validate;
	}
	
	public IBOConfiguration readConfiguration( String res)
	{
		SAXConfigurationHandler cHandler		= new SAXConfigurationHandler();

		try
		{
			Class xmlFactoryClass;

			if( xmlReaderFactoryClass == null)
			{
				xmlFactoryClass						= loadClass( XML_READER_FACTORY_CLASS_NAME);
				xmlReaderFactoryClass				= xmlFactoryClass;
			}
			else
				xmlFactoryClass						= xmlReaderFactoryClass;

			synchronized( xmlFactoryClass)
			{
				XMLReader parser;

				try
				{
					// make sure, parser can be instanciated
					parser							= XMLReaderFactory.createXMLReader();
				}
				catch( Exception e)
				{
					try
					{
						// The fallback order is the platform default reader, then Crimson, then
						// Xerces by class name. A failure of the last one reaches the outer catch.
						parser							= XMLReaderFactory.createXMLReader( DEFAULT_CRIMSON_PARSER_CLASS);
					}
					catch( Exception inner)
					{
						parser							= XMLReaderFactory.createXMLReader( DEFAULT_XERCES_PARSER_CLASS);
					}
				}
				
				parser.setContentHandler( cHandler);
				
				// A null resource means "/ibo-config.xml" at the classpath root. A resource that
				// cannot be found yields null rather than an exception.
				if( res == null)
					res					= "/"+DEFAULT_CONFIG_FILE;
		
				InputStream in					= this.getClass().getResourceAsStream( res);
				
				if( in != null)
				{
					try
					{
					InputSource is					= new InputSource( in);

					if( m_validate)
					{
						// Unlike the entity features below, these calls are not guarded, so a
						// parser without schema support makes the whole read throw.
						parser.setFeature( "http://apache.org/xml/features/validation/schema", true);
						parser.setFeature( "http://xml.org/sax/features/validation", true);
					}

					// keep external entities from being resolved
					try
					{
						parser.setFeature( "http://xml.org/sax/features/external-general-entities", false);
						parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
					}
					catch( Exception e)
					{
						// parser does not support these features
					}

					parser.parse( is);
					
					return cHandler.getConfiguration();
					}
					finally
					{
						in.close();
					}
				}
	
				return null;
			}
		}
		catch( Exception e)
		{
			// Every failure, including SAX parse errors, is printed and rethrown as an unchecked
			// exception carrying only the message.
			e.printStackTrace();
			throw new RuntimeException( e.getMessage());
		}
	}

	private boolean				m_validate;

	private static final String		XML_READER_FACTORY_CLASS_NAME
												= "org.xml.sax.helpers.XMLReaderFactory";
	private static final String		DEFAULT_CRIMSON_PARSER_CLASS
												= "org.apache.crimson.parser.XMLReaderImpl";
	private static final String		DEFAULT_XERCES_PARSER_CLASS
												= "org.apache.xerces.parsers.SAXParser";
	private static final String		DEFAULT_CONFIG_FILE	
												= "ibo-config.xml";
	static Class					xmlReaderFactoryClass;

	static Class loadClass( String name)
	{
		try
		{
			return Class.forName( name);
		}
		catch( ClassNotFoundException e)
		{
			// A missing class becomes an Error, so catch blocks for Exception do not intercept it.
			throw new NoClassDefFoundError( e.getMessage());
		}
	}
}
