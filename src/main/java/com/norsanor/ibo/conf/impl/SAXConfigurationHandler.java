/*
 * SAX content handler that builds an IBOConfiguration from ibo, version, cache-location, entry,
 * node, logging and cache elements. Each element name maps to an inner ElementHandler. The field
 * m_current holds the object the open element fills, and m_graph stacks the enclosing ones so an
 * end tag can restore the parent. Logging and cache subtrees are passed whole to their own SAX
 * handlers, with m_currentLevel counting their open child elements. Character data gathers in
 * m_currentData until the next known end tag, and getConfiguration returns the built result.
 */
package com.norsanor.ibo.conf.impl;

import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.ibo.conf.CEntry;
import com.norsanor.ibo.conf.CNode;
import com.norsanor.ibo.conf.IBOConfiguration;
import com.norsanor.logging.conf.LoggingConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXConfigurationHandler extends DefaultHandler
{
	public SAXConfigurationHandler()
	{
		init();
	}
	
	public void init()
	{
		// Each call starts a fresh result. The handler map is built only while m_handlers is still
		// null, so a repeated init keeps the existing map.
		m_cfg				= new IBOConfigurationImpl();

		synchronized( this)
		{
			if( m_handlers == null)
			{
				m_handlers				= new HashMap();
				
				m_handlers.put( N_VERSION, new EVersionHandler());
				m_handlers.put( N_IBO, new EIboHandler());
				m_handlers.put( N_ENTRY, new EEntryHandler());
				m_handlers.put( N_NODE, new ENodeHandler());
				m_handlers.put( N_LOGGING, new ELoggingHandler());
				m_handlers.put( N_CACHE, new ECacheHandler());
				m_handlers.put( N_CACHE_LOCATION, new ECacheLocationHandler());
			}
		}
	}

	public void startElement( String ns, String localName, String rawName, Attributes attr)
		throws SAXException
	{
		// While a logging or cache subtree is open, its nested start tags go to the delegate and
		// only raise the depth counter, without touching m_graph.
		if( m_current instanceof DefaultHandler)
		{
			( ( DefaultHandler) m_current).startElement( ns, localName, rawName, attr);
			m_currentLevel++;
		}
		else
		{
			// The parent is pushed before the handler replaces m_current, so the matching end tag
			// can pop it back. At the root element m_current is still null and nothing is pushed.
			if( m_current != null)
				m_graph.push( m_current);
	
			ElementHandler h		= ( ElementHandler) m_handlers.get( rawName);
	
			if( h != null)
				h.startElement( rawName, attr);
			else
				throw getElementNameUnknownException( rawName);
		}
	}

	public void endElement( String ns, String localName, String rawName) throws SAXException
	{
		// A depth of zero means this end tag closes the logging or cache element itself. It
		// therefore takes the normal path, and the delegate never receives its own root end tag.
		if( m_current instanceof DefaultHandler && m_currentLevel > 0)
		{
			( ( DefaultHandler) m_current).endElement( ns, localName, rawName);
			m_currentLevel--;
		}
		else
		{
			// uc keeps the object this element made current and is handed to the handler as
			// rawObject. Meanwhile m_current returns to the parent, which the handlers check to
			// decide placement.
			Object uc				= m_current;

			if( m_graph.size() > 0)
				m_current				= m_graph.pop();

			ElementHandler h		= ( ElementHandler) m_handlers.get( rawName);
	
			if( h != null)
			{
				// Text is trimmed here and cleared after each known end tag. For example, "<ibo>\n
				// <version> 1.2 </version>" gathers "\n   1.2 ", and the version handler sees
				// "1.2".
				if( m_currentData != null)
					m_currentData			= m_currentData.trim();
				h.endElement( rawName, uc, m_currentData);
				m_currentData				= null;
			}
			else
				throw getElementNameUnknownException( rawName);
		}			
	}

	public void characters( char[] ch, int start, int end) throws SAXException
	{
		if( m_current instanceof DefaultHandler)
			( ( DefaultHandler) m_current).characters( ch, start, end);
		else
		{
			// The third argument is a length. Text may arrive in several chunks, which are joined
			// as they are and trimmed at the end tag.
			String data				= new String( ch, start, end);
			
			if( m_currentData != null)
				m_currentData			= m_currentData + data;
			else
				m_currentData			= data;
		}
	}

	public IBOConfiguration getConfiguration()
	{
		return m_cfg;
	}
	
	private Stack						m_graph			= new Stack();
	private IBOConfiguration			m_cfg;
	private Object						m_current;
	private int							m_currentLevel;
	private String						m_currentData;
	private Map							m_handlers;

	private SAXException getElementNameUnknownException( String name) throws SAXException
	{
		return new SAXException( "Unknown or unexpected element: name="+name);
	}

	private SAXException getWrongElementOrderException( Object current, String name)
		throws SAXException
	{
		if( current instanceof ElementHandler)
		{
			String nodeName		= ( ( ElementHandler) current).getName();
			return new SAXException( "Element "+nodeName+" has no child with name "+name);
		}

		return new SAXException( "Element "+current+" has no child with name "+name);
	}

	private class ECacheLocationHandler implements ElementHandler
	{
		public String getName()
		{
			return N_CACHE_LOCATION;
		}

		public void startElement( String rawName, Attributes attr) throws SAXException
		{
			// A bare Object as current makes this a leaf: node, entry and version children then
			// fail their parent checks.
			m_current			= new Object();
		}
	
		public void endElement( String rawName, Object rawObject, String data) throws SAXException
		{
			// By now m_current is the restored parent, so the value is accepted only directly
			// inside ibo. Any text other than the two known names is rejected.
			if( m_current instanceof IBOConfiguration)
			{				
				if( "PersistenceManagerFactory".equals( data))
						( ( IBOConfiguration) m_current).setCacheLocation( IBOConfiguration.CACHE_PMF);
				else if( "VirtualMachine".equals( data))
						( ( IBOConfiguration) m_current).setCacheLocation( IBOConfiguration.CACHE_VM);
				else
					throw new SAXException( 
						"Cache location not possible <"+N_CACHE_LOCATION+">: location="+data);
			}
			else
			{
				throw getWrongElementOrderException( m_current, rawName);
			}
		}
	}

	private class ECacheHandler implements ElementHandler
	{
		public String getName()
		{
			return N_CACHE;
		}

		public void startElement( String rawName, Attributes attr) throws SAXException
		{
			// The delegate is started on this element's own tag and attributes, and the depth is
			// reset so nested tags are counted from zero.
			m_current			= new com.norsanor.cache.impl._sx.SAXConfigurationHandler();
			( ( DefaultHandler) m_current).startElement( null, null, rawName, attr);
			m_currentLevel		= 0;
		}
	
		public void endElement( String rawName, Object rawObject, String data) throws SAXException
		{
			if( m_current instanceof IBOConfiguration)
			{
				com.norsanor.cache.impl._sx.SAXConfigurationHandler h
												= ( com.norsanor.cache.impl._sx.SAXConfigurationHandler) rawObject;
				CacheConfiguration cacheConf	= h.getConfiguration();

				( ( IBOConfiguration) m_current).setCacheConfiguration( cacheConf);
			}
			else
			{
				throw getWrongElementOrderException( m_current, rawName);
			}
		}
	}

	private class ELoggingHandler implements ElementHandler
	{
		public String getName()
		{
			return N_LOGGING;
		}

		public void startElement( String rawName, Attributes attr) throws SAXException
		{
			m_current			= new com.norsanor.logging.impl_sx.SAXConfigurationHandler();
			( ( DefaultHandler) m_current).startElement( null, null, rawName, attr);
			m_currentLevel		= 0;
		}
	
		public void endElement( String rawName, Object rawObject, String data) throws SAXException
		{
			if( m_current instanceof IBOConfiguration)
			{
				com.norsanor.logging.impl_sx.SAXConfigurationHandler h
												= ( com.norsanor.logging.impl_sx.SAXConfigurationHandler) rawObject;
				LoggingConfiguration logConf	= h.getConfiguration();

				( ( IBOConfiguration) m_current).setLoggingConfiguration( logConf);
			}
			else
			{
				throw getWrongElementOrderException( m_current, rawName);
			}
		}
	}

	private class ENodeHandler implements ElementHandler
	{
		public String getName()
		{
			return N_NODE;
		}

		public void startElement( String rawName, Attributes attr) throws SAXException
		{
			// A missing name attribute gives a node named null. The node is attached to its parent
			// before it becomes current, so nested entry and node elements land inside it.
			CNode node			= new CNodeImpl( attr.getValue( N_NAME));
		
			if( m_current instanceof IBOConfiguration)
			{
				( ( IBOConfiguration) m_current).addNode( node);
			}
			else if( m_current instanceof CNode)
			{
				( ( CNode) m_current).addNode( node);
			}
			else
			{
				throw getWrongElementOrderException( m_current, rawName);
			}

			m_current			= node;
		}

		public void endElement( String rawName, Object rawObject, String data) throws SAXException
		{
			/* nothing */		
		}
	}

	private class EEntryHandler implements ElementHandler
	{
		public String getName()
		{
			return N_ENTRY;
		}

		public void startElement( String rawName, Attributes attr) throws SAXException
		{
			// Key and value come from attributes, so any text content of an entry is ignored, and
			// a missing attribute yields null.
			CEntry ce			= new CEntryImpl( attr.getValue( N_KEY), attr.getValue( N_VALUE));
		
			if( m_current instanceof IBOConfiguration)
			{
				( ( IBOConfiguration) m_current).addEntry( ce);
			}
			else if( m_current instanceof CNode)
			{
				( ( CNode) m_current).addEntry( ce);
			}
			else
			{
				throw getWrongElementOrderException( m_current, rawName);
			}

			// After the entry is attached, a placeholder becomes current, so the entry accepts no
			// node or entry children.
			m_current			= new Object();
		}

		public void endElement( String rawName, Object rawObject, String data) throws SAXException
		{
			/* nothing */		
		}
	}

	private class EIboHandler implements ElementHandler
	{
		public String getName()
		{
			return N_IBO;
		}

		public void startElement( String rawName, Attributes attr) throws SAXException
		{
			// The root makes the shared result current, so top-level version, entry, node,
			// logging, cache and cache-location elements attach to m_cfg.
			m_current			= m_cfg;
		}

		public void endElement( String rawName, Object rawObject, String data) throws SAXException
		{
			/* nothing */		
		}
	}

	private class EVersionHandler implements ElementHandler
	{
		public String getName()
		{
			return N_VERSION;
		}

		public void startElement( String rawName, Attributes attr) throws SAXException
		{
			m_current			= new Object();
		}
	
		public void endElement( String rawName, Object rawObject, String data) throws SAXException
		{
			// This reads m_currentData rather than data. Both hold the same trimmed text, because
			// the field is trimmed before and cleared after this call.
			if( m_current instanceof IBOConfiguration)
			{
				( ( IBOConfiguration) m_current).setVersion( m_currentData);
			}
			else
			{
				throw getWrongElementOrderException( m_current, rawName);
			}
		}
	}

	private static final String				N_NODE			= "node";
	private static final String				N_ENTRY			= "entry";
	private static final String				N_KEY   		= "key";
	private static final String				N_VALUE			= "value";
	private static final String				N_NAME   		= "name";
	private static final String				N_IBO			= "ibo";
	private static final String				N_VERSION		= "version";
	private static final String				N_LOGGING		= "logging";
	private static final String				N_CACHE			= "cache";
	private static final String				N_CACHE_LOCATION
													= "cache-location";
}
