/*
 * Lazily fills a list from a result set proxy in chunks of fetchSize valid objects. get() maps a
 * requested logical index into the local cache, fetching chunks until the index is covered or the
 * proxy runs dry. fetch() pulls candidates, keeps only those the proxy validates, and closes and
 * drops the proxy once it is exhausted. With the list cache, the cache grows from index 0. Without
 * it, each chunk is inserted at the front and cacheStartIndex moves to the chunk's first logical
 * index, so earlier indices can no longer be served.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy.ResultSetProxy;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * An array list that tracks the fetches.
 */
public class CachingListImpl extends AbstractListImpl
{
	public CachingListImpl(NamingService namingService, ResultSetProxy proxy, int fetchSize,
			boolean useListCache,IQLQuery iql)
	{
		super(namingService, proxy, fetchSize,useListCache,iql);
	}

	public Object get(int index, boolean useListCache)
	{
		if (D.debugIBO_QUERY)
		{
			D.debug("IBO.QUERY", this + " request index=" + index + ", cache end index="
					+ cacheEndIndex);
		}
		// Fetching happens only when the index lies past the cached range and the proxy is still
		// open.
		if (index > cacheEndIndex && resultSetProxy != null)
		{
			int fetchedElements = 0;
			// Stops once the index is covered or a chunk comes back short of fetchSize, which
			// means fetch exhausted and released the proxy.
			do
			{
				if (useListCache)
				{
					fetchedElements = fetch(cacheEndIndex + 1);
				}
				else
				{
					fetchedElements = fetch(0);
				}
				if (fetchedElements > 0)
				{
					cacheEndIndex += fetchedElements;
					if (!useListCache)
					{
						// Example with fetchSize 10 and two chunks: cacheEndIndex goes from -1 to
						// 9 to 19 and cacheStartIndex becomes 10, so index 12 translates to
						// position 2, which the front insert of the second chunk holds.
						cacheStartIndex = cacheEndIndex - fetchedElements + 1;
					}
					if (D.debugIBO_QUERY)
					{
						D.debug("IBO.QUERY", this + " cache now covers indices from "
								+ cacheStartIndex + " to " + cacheEndIndex);
					}
				}
				// Repeat the fetch if a chunk was fetched and the index is not yet available...
			} while (index > cacheEndIndex && fetchedElements == fetchSize);
		}
		// loop ends up here anyway...
		if (index <= cacheEndIndex)
		{
			int translatedIndex = index - cacheStartIndex;
			if (D.debugIBO_QUERY)
			{
				D.debug("IBO.QUERY", this + " translated index=" + translatedIndex
						+ " (requested index=" + index + ")");
			}
			// Negative only without the list cache, when the requested index precedes the current
			// chunk.
			if (translatedIndex < 0)
			{
				throw new NoSuchElementException("element at index " + index
						+ " is not available (forwardOnly=" + useListCache + ")");
			}
			return fetchCache.get(translatedIndex);
		}
		else
		{
			if (D.debugIBO_QUERY)
			{
				D.debug("IBO.QUERY", this + " requested index " + index
						+ " is not availabe (end of result set exceeded)");
			}
			// Past the end of the result set, null is returned instead of throwing.
			return null;
		}
	}

	/**
	 * @return The number of fetched elements from the chunk
	 */
	private int fetch(int startIndex)
	{
		if (resultSetProxy != null)
		{
			// This is the number of objects fetched
			int fetchedElements = 0;
			int currentIndex = startIndex;

			if (D.debugIBO_QUERY)
			{
				D.debug("IBO.QUERY", this + " fetching next block, start index=" + startIndex
						+ ", fetch size=" + fetchSize);
			}
			// We ensure this capacity only if we're not filling MAX_VALUE
			// objects if we do this we need MAX_VALUE entries and we
			// might get a OutOfMemoryError already here!
			if (fetchSize != Integer.MAX_VALUE)
			{
				fetchCache.ensureCapacity(startIndex + fetchSize);
			}
			while (resultSetProxy.hasNext())
			{
				Object value = resultSetProxy.next();
				if (D.debugIBO_QUERY)
				{
					D.debug("IBO.QUERY", this + " got candidate from result set proxy: " + value);
				}
				// Candidates rejected by validateCurrent are dropped and do not count toward the
				// chunk or advance the index.
				if (resultSetProxy.validateCurrent())
				{
					if (D.debugIBO_QUERY)
					{
						D.debug("IBO.QUERY", this
								+ " candidate is valid, adding to cache at index " + currentIndex);
					}
					fetchCache.add(currentIndex, value);
					currentIndex++;
					fetchedElements++;
				}
				// A full chunk returns with the proxy left open for the next fetch.
				if (fetchedElements >= fetchSize)
				{
					if (D.debugIBO_QUERY)
					{
						D.debug("IBO.QUERY", this + " next block fetched");
					}
					return fetchedElements;
				}
			}
			if (D.debugIBO_QUERY)
			{
				D.debug("IBO.QUERY", this + " no more candidates available, fetched "
						+ fetchedElements + " objects");
			}
			// Exhausted: the proxy is released here, so later get calls only read the cache and
			// size() switches to the cached count.
			resultSetProxy.closeResources();
			resultSetProxy.close();
			// Allow GC to collect the ResultSetProxy.
			resultSetProxy = null;
			return fetchedElements;
		}
		else
		{
			if (D.debugIBO_QUERY)
			{
				D.debug("IBO.QUERY", this + " no data available for fetching, returning 0");
			}
			return 0;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	public int size()
	{
		if (resultSetProxy != null)
		{
			// While the proxy is open, its own size is reported; afterwards, cacheEndIndex + 1 is
			// the total number of valid objects fetched.
			return resultSetProxy.size();
		}
		else
		{
			return cacheEndIndex + 1;
		}
	}

	/**
	 * Logical index held at fetchCache position 0.
	 */
	private int cacheStartIndex = 0;
	/**
	 * Last logical index fetched so far; -1 while nothing has been fetched.
	 */
	private int cacheEndIndex = -1;
	private ArrayList fetchCache = new ArrayList();
}
