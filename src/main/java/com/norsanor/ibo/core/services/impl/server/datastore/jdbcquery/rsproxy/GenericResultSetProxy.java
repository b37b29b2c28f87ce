/*
 * Provides forward cursor navigation for result set proxies over an indexed source that subclasses
 * reach through setCursor. hasNext looks ahead from the current index, skipping positions whose
 * object is null, and keeps the object it finds until next moves onto it. validateCurrent checks
 * the current object against the query's candidates, its cache and deletion state, and its class
 * rules.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.AbstractQuery;

import javax.jdo.spi.PersistenceCapable;

public abstract class GenericResultSetProxy implements ResultSetProxy
{
	protected GenericResultSetProxy(AbstractQuery query)
	{
		this.query = query;
	}

	/**
	 * Moves the cursor to the given position and returns what setCursor stored there, or null when
	 * nothing was set.
	 */
	public Object get(int userPos)
	{
		setCursor(userPos);
		return cursorObject;
	}

	public Object current()
	{
		return currentObject;
	}

	public boolean hasNext()
	{
		// The look-ahead runs only once per step; repeated hasNext calls reuse the cached next
		// object.
		if (nextObject == null)
		{
			nextIndex = currentIndex;
			cursorObject = null;
			do
			{
				// From current index 2, tries 3, 4 and so on, stopping at the first non-null
				// object or when setCursor returns false; in that case nextObject stays null.
				nextIndex++;
			}
			while (setCursor(nextIndex) && cursorObject == null);
			nextObject = cursorObject;
		}
		return nextObject != null;
	}

	public Object next()
	{
		// Moves to the looked-ahead object and clears the cache; once the end is reached, current
		// becomes null and the index stays where it was.
		if (hasNext())
		{
			currentIndex = nextIndex;
			currentObject = nextObject;
			nextObject = null;
		}
		else
		{ 
			currentObject = null;
		}
		return currentObject;
	}
	
	
	public boolean validateCurrent()
	{
		if (currentObject == null)
		{
			return false;
		}
		PersistenceCapable value = (PersistenceCapable) currentObject;
		// The object id must be one of the query's candidates.
		if (!query.isCandidate(value.jdoGetObjectId()))
		{
			return false;
		}
		// Closed managers and deleted objects are rejected only for extent queries or when the
		// cache is not ignored.
		if ((query.isQueryFromExtent() || !query.getIgnoreCache()) &&
			value.jdoGetPersistenceManager().isClosed())
		{
			return false;
		}
		if ((query.isQueryFromExtent() || !query.getIgnoreCache()) && 
			value.jdoIsDeleted())
		{
			return false;
		}
		if (!query.getBaseClass().isAssignableFrom(value.getClass()))
		{
			return false;
		}
		// When subclasses are excluded, an object is rejected if DevUtils.extendsClass reports
		// that its class extends the base class.
		if (!query.isIncludeSubclasses() && DevUtils.extendsClass(value.getClass(), query.getBaseClass()))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Subclasses store the object for a position through setCursorObject and return false once the
	 * position is past the end.
	 */
	protected abstract boolean setCursor(int impliedIndex);
	
	protected void setCursorObject(Object cursorObject)
	{
		this.cursorObject = cursorObject;
	}
	
	public int getCurrentIndex()
	{
		return currentIndex;
	}

	/**
	 * Starting at -1 makes the first look-ahead try position 0.
	 */
	private int currentIndex = -1;
	private int nextIndex = -1;
	private Object cursorObject = null;
	private Object currentObject = null;
	private Object nextObject = null;
	protected AbstractQuery query;
}
