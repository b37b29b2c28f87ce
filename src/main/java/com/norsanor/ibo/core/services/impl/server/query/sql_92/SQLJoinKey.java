/*
 * Map key for joins, built from a navigation's printed form plus an allow-null flag. The text and
 * its hash are computed once in the constructor, and the work navigation travels along without
 * taking part in equality.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;

/**
 * 
 * A key to address the map for joins and navigations
 *  
 */
public class SQLJoinKey
{
	private IQLNavigation nav;

	private IQLNavigation workNav;

	private boolean isAllowNull;

	private int hashCode;

	private String key;

	public SQLJoinKey(IQLNavigation nav, boolean isAllowNull, IQLNavigation workNav)
	{
		this.nav = nav;
		this.isAllowNull = isAllowNull;

		// A navigation printing as a.b with true gives a.b:true; the same navigation with false is
		// a different key.
		key = toString();

		hashCode = key.hashCode();

		this.workNav = workNav;
	}

	public IQLNavigation getNavigation()
	{
		return nav;
	}

	public IQLNavigation getWorkNavigation()
	{
		return workNav;
	}

	public boolean isAllowNull()
	{
		return isAllowNull;
	}

	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}

		if (!(o instanceof SQLJoinKey))
		{
			return false;
		}

		SQLJoinKey other = (SQLJoinKey) o;

		return key.equals(other.key);
	}

	public String toString()
	{
		return new StringBuffer().append(nav).append(":").append(isAllowNull).toString();
	}

	public int hashCode()
	{
		return hashCode;
	}

}
