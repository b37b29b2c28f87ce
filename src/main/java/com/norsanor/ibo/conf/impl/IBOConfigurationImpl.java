/*
 * Holds the parsed top-level configuration: a version string, a cache location, the logging and
 * cache sub-configurations, and keyed entries and named child nodes handled like those of
 * CNodeImpl. The entry map and node list are created on the first add. Until then the getters
 * return shared empty arrays or null. The cache location starts at CACHE_PMF, and its setter
 * accepts only the two supported constants.
 */
package com.norsanor.ibo.conf.impl;

import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.conf.CEntry;
import com.norsanor.ibo.conf.CNode;
import com.norsanor.ibo.conf.IBOConfiguration;
import com.norsanor.logging.conf.LoggingConfiguration;
import com.norsanor.logging.impl.ConfigurationImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IBOConfigurationImpl implements IBOConfiguration
{
	public IBOConfigurationImpl()
	{
	}

	public int getCacheLocation()
	{
		return m_cacheLocation;
	}

	public void setCacheLocation( int cacheLocation)
	{
		// Only CACHE_VM and CACHE_PMF pass. Any other int leaves the field unchanged and raises a
		// runtime exception tagged IBO#9103 under module IBO.CONF.
		switch( cacheLocation)
		{
			case CACHE_VM:
			case CACHE_PMF:
				m_cacheLocation		= cacheLocation;
				break;
			default:
				throw ExceptionManager.createRuntimeException(
					MODULE_NAME,
					"[IBO#9103]",
					"Cache location not supported: location="+cacheLocation);
		}
	}

	public void addEntry( CEntry entry)
	{
		if( m_entries == null)
		{
			m_entries			= new HashMap();
		}

		// Keys behave as in a map: a second entry with the same key replaces the first, and
		// getEntries returns values in hash order, not insertion order.
		m_entries.put( entry.getKey(), entry);
	}

	public CEntry[] getEntries()
	{
		if( m_entries == null)
			return PROTO_CENTRY;

		return ( CEntry[]) m_entries.values().toArray( PROTO_CENTRY);
	}

	public void addNode( CNode node)
	{
		if( m_nodes == null)
		{
			m_nodes				= new ArrayList();
		}

		m_nodes.add( node);
	}

	public CNode[] getNodes()
	{
		if( m_nodes == null)
			return PROTO_CNODE;

		return ( CNode[]) m_nodes.toArray( PROTO_CNODE);
	}

	public CNode getNode( String name)
	{
		if( m_nodes == null)
			return null;

		// The first node whose name equals the argument wins. Later duplicates stay in the list
		// but are reachable only through getNodes.
		for( int i = 0; i < m_nodes.size(); i++)
		{
			CNode n			= ( CNode) m_nodes.get( i);

			if( n.getName().equals( name))
				return n;
		}

		return null;
	}

	/**
	 * @see com.norsanor.ibo.conf.IBOConfiguration#setVersion(java.lang.String)
	 */
	public void setVersion( String version)
	{
		m_version			= version;
	}

	/**
	 * @see com.norsanor.ibo.conf.IBOConfiguration#getVersion()
	 */
	public String getVersion()
	{
		return m_version;
	}

	/**
	 * @see com.norsanor.ibo.conf.IBOConfiguration#getLoggingConfiguration()
	 */
	public LoggingConfiguration getLoggingConfiguration()
	{
		// Without a set logging configuration, a default ConfigurationImpl is created and kept, so
		// this getter never returns null, unlike getCacheConfiguration.
		if( m_logConf == null)
			m_logConf	= new ConfigurationImpl();
			
		return m_logConf;
	}

	/**
	 * @see com.norsanor.ibo.conf.IBOConfiguration#setLoggingConfiguration(com.norsanor.logging.conf.LoggingConfiguration)
	 */
	public void setLoggingConfiguration( LoggingConfiguration logConf)
	{
		m_logConf	= logConf;
	}

	/**
	 * @see com.norsanor.ibo.conf.IBOConfiguration#setCacheConfiguration(com.norsanor.cache.conf.CacheConfiguration)
	 */
	public void setCacheConfiguration( CacheConfiguration cacheConf)
	{
		m_cacheConf		= cacheConf;
	}

	/**
	 * @see com.norsanor.ibo.conf.IBOConfiguration#getCacheConfiguration()
	 */
	public CacheConfiguration getCacheConfiguration()
	{
		return m_cacheConf;
	}

	private int		m_cacheLocation		= CACHE_PMF;
	private CacheConfiguration			m_cacheConf;														
	private LoggingConfiguration		m_logConf;
	private String						m_version;
	private List						m_nodes;
	private Map							m_entries;

	private static final CEntry[]		PROTO_CENTRY			= new CEntry[ 0];
	private static final CNode[]		PROTO_CNODE				= new CNode[ 0];

	private static final String			MODULE_NAME				= "IBO.CONF";

	private static final long  serialVersionUID = 1429551730835709512L;
}
