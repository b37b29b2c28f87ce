package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.core.Closeable;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.ThreadSynchronizationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.jdo.Extent;
import javax.jdo.FetchPlan;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;
import javax.jdo.spi.PersistenceCapable;

/**
 * JDOExtent implementation to return a List with all instances of the class specified by persistent
 * capable class.
 */
public class DefaultExtent implements Extent
{
	public DefaultExtent(PersistenceManager pm, AbstractQuery query, Class _pcc,
			boolean _hasSubclasses, CacheService _cacheService, NamingService ns)
	{
		this.pm = pm;
		hasSubclasses = _hasSubclasses;
		pcc = _pcc;
		this.query = query;
		this.cacheService = _cacheService;
		this.threadSynchronizationService =
				(ThreadSynchronizationService) ns.getService("SERVICE_THREAD");
		// The query is not executed here but when the first iterator is requested.
	}

	public Query getBaseQuery()
	{
		return query;
	}

	public void setIgnoreCache(boolean ignoreCache)
	{
		this.ignoreCache = ignoreCache;
	}

	public boolean getIgnoreCache()
	{
		return ignoreCache;
	}

	/**
	 * On a closed extent the returned iterator is closed at once but still registered.
	 */
	public Iterator iterator()
	{
		if (!closed)
		{
			// Re-execute the query if the underlying result list has been closed.
			if (baseCollection instanceof AbstractListImpl)
			{
				if (((AbstractListImpl) baseCollection).isClosed())
				{
					closeAll();
					this.closed = false;
					// fall through...
				}
			}
			// The query runs only for the first iterator. All iterators then share elements and
			// baseIterator.
			if (baseCollection == null && elements == null)
			{
				// deferred until the first iterator is needed
				baseCollection = (Collection) query.execute();
				baseIterator = baseCollection.iterator();
				elements = new ArrayList();
			}
		}
		ExtentIteratorImpl it = new ExtentIteratorImpl(this,threadSynchronizationService);
		if (closed)
		{
			it.close();
		}
		iterators.add(it);
		return it;
	}

	public boolean hasSubclasses()
	{
		return hasSubclasses;
	}

	public Class getCandidateClass()
	{
		return pcc;
	}

	public PersistenceManager getPersistenceManager()
	{
		return pm;
	}

	/**
	 * Return the new, not deleted instances of the cache that are assignable to the candidate
	 * class of this Extent.
	 * 
	 * @return The new instances
	 */
	public List getTxInsertedObjects()
	{
		// Deleted instances are skipped. Without subclasses, an assignable new instance is kept
		// only if DevUtils.extendsClass accepts its class for the candidate class name.
		List al = new ArrayList();
		PersistenceCapable[] pcs = cacheService.getAll();
		for (int i = 0; i < pcs.length; i++)
		{
			if (pcs[i].jdoIsDeleted())
			{
				continue;
			}
			if (pcs[i].jdoIsNew() && pcc.isAssignableFrom(pcs[i].getClass()))
			{
				if (DevUtils.extendsClass(pcs[i].getClass(), pcc.getName()) && !hasSubclasses)
				{
					al.add(pcs[i]);
				}
				else
				if (hasSubclasses)
				{
					al.add(pcs[i]);
				}
			}
		}
		return al;
	}

	/**
	 * Return the element at the given index, fetching from the base iterator as needed.
	 * 
	 * @param i
	 * @return The element or null if the index is beyond the end
	 */
	public PersistenceCapable get(int i){
		// The lock covers the whole lookup because iterators on several threads share elements and
		// baseIterator. The finally block also unlocks on the early returns.
		try{
			threadSynchronizationService.lock();
			//  optimization
			if (i > maxElements - 1){
			    return null;
			}
			while (i > elements.size() - 1){
				try
				{
					// Elements are read on demand up to index i and kept, so each base element is
					// read once for all iterators.
					elements.add(baseIterator.next());
				}
				catch (NoSuchElementException nse){
					// all elements fetched
					maxElements = elements.size();
					closeBaseCollection();
					return null;
				}
			}
			return (PersistenceCapable)elements.get(i);
		}finally{
			threadSynchronizationService.unlock();
		}
	}

	/**
	 * Return the object ids of the deleted instances of the cache.
	 * 
	 * @return The object ids of the deleted instances
	 */
	public List getTxDeletedObjects()
	{
		List al = new ArrayList();
		PersistenceCapable[] pcs = cacheService.getAll();
		for (int i = 0; i < pcs.length; i++)
		{
			// Only object ids of deleted instances are collected, not the instances.
			if (pcs[i].jdoIsDeleted()) al.add(pcs[i].jdoGetObjectId());
		}
		return al;
	}

	public boolean isClosed()
	{
		return closed;
	}

	public void closeAll()
	{
		for (int i = 0; i < iterators.size(); i++)
		{
			if (iterators.get(i) instanceof ExtentIteratorImpl)
			{
				((ExtentIteratorImpl) iterators.get(i)).close();
			}
		}
		iterators.clear();
		elements = null;
		// Close the ResultSetProxy/Statement/Connection if it wasn't closed
		// already
		closeBaseCollection();
		this.closed = true;
	}

	public void close(Iterator it)
	{
		if (it instanceof ExtentIteratorImpl)
		{
			((ExtentIteratorImpl) it).close();
		}
		iterators.remove(it);
	}

	public FetchPlan getFetchPlan()
	{
		return query.getFetchPlan();
	}

	/** The max elements (smaller then Integer.MAX_VALUE if all elements are added) */
	private int maxElements = Integer.MAX_VALUE;
	private List elements;
	private Collection baseCollection; // from query.execute
	private Iterator baseIterator;

	private void closeBaseCollection()
	{
		// Only Closeable collections are closed and their references cleared. Errors on close are
		// ignored so that closing continues.
		if (baseCollection != null && baseCollection instanceof Closeable)
		{
			try
			{
				((Closeable) baseCollection).close();
			}
			catch (Exception e)
			{
				// no-op
			}
			baseCollection = null;
			baseIterator = null;
		}
	}

	private List iterators = new ArrayList();
	private boolean closed;
	private PersistenceManager pm;
	private AbstractQuery query;
	private boolean hasSubclasses;
	private Class pcc;
	private CacheService cacheService;
	private boolean ignoreCache;
	private ThreadSynchronizationService threadSynchronizationService;
}
