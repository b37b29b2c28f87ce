/*
 * Wraps another result set proxy and applies an IQL query in memory to the current object.
 * Navigation, sizes and closing are all passed to the wrapped proxy; only validateCurrent adds the
 * in-memory check on top of the wrapped proxy's own validation.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.memory.InMemoryQuery;

import java.util.Arrays;
import java.util.List;

public class FilteringResultSetProxy implements ResultSetProxy
{
	public FilteringResultSetProxy(ResultSetProxy wrappedProxy, IQLQuery query)
	{
		// The default mode is InMemoryQuery.ACCEPT_ALL.
		this(wrappedProxy, query, InMemoryQuery.ACCEPT_ALL);
	}	
	
	public FilteringResultSetProxy(ResultSetProxy wrappedProxy, IQLQuery query, int mode)
	{
		this.imq = new InMemoryQuery(mode);
		this.wrappedProxy = wrappedProxy;
		this.query = query;
	}
		
	/**
	 * Returns false even when the wrapped proxy supports real sizes, because the counts below come
	 * from the wrapped proxy and can include objects that validateCurrent rejects.
	 */
	public boolean bestSupportRealSize()
	{
		return false;
	}

	public void close()
	{
		wrappedProxy.close();		
	}

	public void closeResources()
	{
		wrappedProxy.closeResources();		
	}

	public Object current()
	{
		return wrappedProxy.current();
	}

	public Object get(int userPos)
	{
		return wrappedProxy.get(userPos);
	}

	public boolean hasNext()
	{
		return wrappedProxy.hasNext();
	}

	public Object next()
	{
		return wrappedProxy.next();
	}

	public int realSize()
	{
		return wrappedProxy.realSize();
	}

	public int size()
	{
		return wrappedProxy.size();
	}

	public boolean validateCurrent()
	{
		if (wrappedProxy.validateCurrent())
		{
			// Runs the query on a one-element list holding the current object; the object passes
			// only when exactly that one element comes back.
			List result = (List) imq.execute(Arrays.asList(new Object[]{ wrappedProxy.current() }), query);
			return result.size() == 1;
		}
		else
		{
			return false;
		}
	}
	
	public int getCurrentIndex()
	{
		return wrappedProxy.getCurrentIndex();
	}
	
	private ResultSetProxy wrappedProxy;
	private InMemoryQuery imq;
	private IQLQuery query;
}
