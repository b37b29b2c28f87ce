/*
 * Named node of a configuration tree: it keeps key-to-entry pairs in a map and child nodes in a
 * list. Both are created on the first add, so a node that is never filled allocates neither.
 */
package com.norsanor.ibo.conf.impl;

import com.norsanor.ibo.conf.CEntry;
import com.norsanor.ibo.conf.CNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CNodeImpl implements CNode
{
	public CNodeImpl( String name)
	{
		m_name				= name;
	}

	public String getName()
	{
		return m_name;
	}

	public void addEntry( CEntry entry)
	{
		if( m_entries == null)
		{
			m_entries				= new HashMap();
		}

		// An entry whose key is already present replaces the earlier one.
		m_entries.put( entry.getKey(), entry);
	}

	public CEntry getEntry( String name)
	{
		if( m_entries == null)
			return null;

		return ( CEntry) m_entries.get( name);
	}

	public CEntry[] getEntries()
	{
		if( m_entries == null)
			return PROTO_CENTRY;

		// The shared zero-length array only tells toArray the element type, so a correctly sized
		// new array comes back.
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

		// This is a linear search in insertion order, so with duplicate names the node added first
		// wins.
		for( int i = 0; i < m_nodes.size(); i++)
		{
			CNode n			= ( CNode) m_nodes.get( i);

			if( n.getName().equals( name))
				return n;
		}

		return null;
	}

	private List			m_nodes;
	private Map				m_entries;
	private String			m_name;

	private static final CEntry[]		PROTO_CENTRY	= new CEntry[ 0];
	private static final CNode[]		PROTO_CNODE		= new CNode[ 0];

	private static final long  serialVersionUID = 6932482625531354001L;
}
