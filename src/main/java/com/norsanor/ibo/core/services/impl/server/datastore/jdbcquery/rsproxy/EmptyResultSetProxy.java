/*
 * Stands for a result with no rows: it has no objects, reports size 0 and current index -1, and
 * its close methods do nothing.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy;

public class EmptyResultSetProxy implements ResultSetProxy
{
	public boolean bestSupportRealSize()
	{
		return true;
	}
	
	public void close()
	{
	}
	
	public void closeResources()
	{
	}
	
	public Object current()
	{
		return null;
	}
	
	public Object get(int userPos)
	{
		return null;
	}
	
	public boolean hasNext()
	{
		return false;
	}
	
	public Object next()
	{
		return null;
	}
	
	public int realSize()
	{
		return 0;
	}
	
	public int size()
	{
		return 0;
	}	
	
	/**
	 * Returns false because there is never a current object to check.
	 */
	public boolean validateCurrent()
	{
		return false;
	}

	public int getCurrentIndex()
	{
		return -1;
	}
	
}
