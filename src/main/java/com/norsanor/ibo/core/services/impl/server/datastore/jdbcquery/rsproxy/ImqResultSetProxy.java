/*
 * Serves the query from objects in the cache that are dirty or new and not yet written. The
 * constructor keeps every persistent, non-deleted, dirty or new cached object whose class matches
 * the base class under the subclass rule, sorts them by the query's order-by segments, and runs
 * the IQL query on them in memory. The cursor walks all kept objects, and only those whose object
 * ids the in-memory query returned pass validateCurrent.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.AbstractQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.memory.InMemoryQuery;
import com.norsanor.ibo.core.services.impl.server.query.memory.QueryComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.jdo.spi.PersistenceCapable;

public class ImqResultSetProxy extends GenericResultSetProxy
{
	public ImqResultSetProxy(AbstractQuery query, IQLQuery iqlQuery, JDBCServiceProvider provider)
	{
		super(query);
		PersistenceCapable[] pcs = provider.getCacheService().getAll();
		imq = new InMemoryQuery(InMemoryQuery.ACCEPT_ALL);
		imqObjects = new ArrayList();
		validatedOids = new HashSet();
		if (pcs != null) 
		{
			for (int i = 0; i < pcs.length; ++i) 
			{
				PersistenceCapable pc = pcs[i];
				// Clean objects are skipped because they look the same as the stored rows.
				if (pc.jdoIsPersistent() && !pc.jdoIsDeleted() && (pc.jdoIsDirty() || pc.jdoIsNew()))
				{
					Class pcClass = pc.getClass();
					if (query.getBaseClass().isAssignableFrom(pcClass) && 
						(
							query.isIncludeSubclasses()
							|| !DevUtils.extendsClass(pcClass, query.getBaseClass())
						)
					) 
					{
						imqObjects.add(pc);
					}
				}
			}
			// Sorting happens before the in-memory query so the cursor walks objects in the
			// query's order.
			Collections.sort(imqObjects, new QueryComparator(iqlQuery.getOrderByPart().getOrderBySegments()));
			List result = (List) imq.execute(imqObjects, iqlQuery);
			Iterator it = result.iterator();
			while (it.hasNext())
			{
				PersistenceCapable pc = (PersistenceCapable) it.next();
				validatedOids.add(pc.jdoGetObjectId());
			}
		}
	}
	
	/**
	 * Indexes into all kept objects, not only the matching ones; returns false once the list has
	 * been released or the index is past its end.
	 */
	protected boolean setCursor(int listIndex)
	{
		if (imqObjects == null || listIndex >= imqObjects.size())
		{
			return false;
		}
		else
		{
			setCursorObject(imqObjects.get(listIndex));
			return true;
		}
	}

	public boolean validateCurrent()
	{
		// An object must pass the generic checks and also be one of the in-memory query's matches.
		if (super.validateCurrent())
		{
			PersistenceCapable pc = (PersistenceCapable) current();
			return validatedOids.contains(pc.jdoGetObjectId());
		}
		else
		{
			return false;
		}			
	}

	public boolean bestSupportRealSize()
	{
		return true;
	}
	
	/**
	 * Counts only the in-memory matches, so it can be smaller than the number of positions the
	 * cursor visits.
	 */
	public int realSize()
	{
		return validatedOids.size();
	}
	
	public int size()
	{
		return validatedOids.size();
	}
	
	
	public void close()
	{
	}
	
	/**
	 * Releasing the lists makes setCursor report the end of the results.
	 */
	public void closeResources()
	{
		imqObjects = null;
		validatedOids = null;
	}

	
	private List imqObjects;
	private Set validatedOids;
	private InMemoryQuery imq;
}
