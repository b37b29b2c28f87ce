/*
 * Holds a fetch group's name, its post-load flag and its ordered members, built from a
 * JDOFetchGroup. Field entries become FieldMetadata, and nested groups recurse into new
 * FetchGroupMetadata instances. The second constructor starts with an empty member list, and
 * nothing in this class adds to it later.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.jdo.JDOFetchGroup;
import com.norsanor.ibo.metadata.jdo.JDOFetchable;
import com.norsanor.ibo.metadata.jdo.JDOField;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldMetadata;

import java.util.ArrayList;
import java.util.List;

public class FetchGroupMetadata implements FetchableMetadata
{

	private String name;
	/**
	 * This is boxed, so null is a possible value separate from false, and toString prints it as
	 * "null".
	 */
	private Boolean postLoad;
	private List fetchables;

	public FetchGroupMetadata(final JDOFetchGroup jdoFetchGroup)
	{
		this.name = jdoFetchGroup.getName();
		this.postLoad = jdoFetchGroup.getPostLoad();
		buildFetchables(jdoFetchGroup);
	}

	public FetchGroupMetadata(final String name, final Boolean postLoad)
	{
		this.name = name;
		this.postLoad = postLoad;
		this.fetchables = new ArrayList();
	}

	public String toString()
	{
		return new StringBuffer().append("name: ").append(getName()).append(", postLoad: ")
						.append(getPostLoad()).toString();
	}

	public String getName()
	{
		return name;
	}

	public Boolean getPostLoad()
	{
		return postLoad;
	}

	/**
	 * Walks the source array in order, so the list keeps the declared member order. A null array
	 * leaves the list empty. Any element that is neither a field nor a fetch group makes the
	 * constructor throw a RuntimeException naming that element.
	 */
	private void buildFetchables(final JDOFetchGroup jdoFetchGroup)
	{
		fetchables = new ArrayList();
		final JDOFetchable[] jdoFetchables = jdoFetchGroup.getFetchableList();
		if (jdoFetchables != null)
		{
			for (int i = 0; i < jdoFetchables.length; i++)
			{
				final JDOFetchable jdoFetchable = jdoFetchables[i];
				if (jdoFetchable instanceof JDOField)
				{
					FetchableMetadata fmd = new FieldMetadata((JDOField)jdoFetchable);
					fetchables.add(fmd);
				}
				else
				{
					if (jdoFetchable instanceof JDOFetchGroup)
					{
						FetchableMetadata fmd = new FetchGroupMetadata((JDOFetchGroup)jdoFetchable);
						fetchables.add(fmd);
					}
					else
					{
						throw new RuntimeException(new StringBuffer().append("unexpected fetchable ")
								.append(jdoFetchable).toString());
					}
				}
			}
		}
	}

	/**
	 * Builds a new array on each call, so callers can't change the internal list through it. An
	 * empty list gives a zero-length array.
	 */
	public FetchableMetadata[] getFetchableMetadata()
	{
		return (FetchableMetadata[])fetchables.toArray(new FetchableMetadata[0]);
	}

}
