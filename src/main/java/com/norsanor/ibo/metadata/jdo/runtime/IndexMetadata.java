/*
 * Holds an index's name, table, uniqueness flag and ordered members, built from a JDOIndex. Column
 * entries become ColumnMetadata and field entries become FieldMetadata. The second constructor
 * starts with an empty member list, and nothing in this class fills it.
 */
package com.norsanor.ibo.metadata.jdo.runtime;

import com.norsanor.ibo.metadata.jdo.JDOColumn;
import com.norsanor.ibo.metadata.jdo.JDOField;
import com.norsanor.ibo.metadata.jdo.JDOIndex;
import com.norsanor.ibo.metadata.jdo.JDOIndexable;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldMetadata;

import java.util.ArrayList;
import java.util.List;

public class IndexMetadata
{

	private String name;
	private String table;
	/**
	 * This is boxed, so null is a possible value separate from false, and toString prints it as
	 * "null".
	 */
	private Boolean unique;
	private List indexables;

	public IndexMetadata(final JDOIndex jdoIndex)
	{
		this.name = jdoIndex.getName();
		this.table = jdoIndex.getTable();
		this.unique = jdoIndex.getUnique();
		buildIndexables(jdoIndex);
	}

	public IndexMetadata(final String name, final String table, final Boolean unique)
	{
		this.name = name;
		this.table = table;
		this.unique = unique;
		this.indexables = new ArrayList();
	}

	public String toString()
	{
		return new StringBuffer().append("name: ").append(getName()).append(", table: ")
						.append(getTable()).append(", unique: ").append(getUnique()).toString();
	}

	public String getName()
	{
		return name;
	}

	public String getTable()
	{
		return table;
	}

	public Boolean getUnique()
	{
		return unique;
	}

	/**
	 * Keeps members in source order. A null array yields an empty list. Any entry that is neither
	 * a column nor a field makes the constructor throw a RuntimeException naming that entry.
	 */
	private void buildIndexables(final JDOIndex jdoIndex)
	{
		indexables = new ArrayList();
		final JDOIndexable[] jdoIndexables = jdoIndex.getIndexableList();
		if (jdoIndexables != null)
		{
			for (int i = 0; i < jdoIndexables.length; i++)
			{
				final JDOIndexable jdoIndexable = jdoIndexables[i];
				// Column is tested before field, so an entry that is both a JDOColumn and a
				// JDOField takes the column branch.
				if (jdoIndexable instanceof JDOColumn)
				{
					IndexableMetadata cmd = new ColumnMetadata((JDOColumn)jdoIndexable);
					indexables.add(cmd);
				}
				else
				{
					if (jdoIndexable instanceof JDOField)
					{
						IndexableMetadata fmd = new FieldMetadata((JDOField)jdoIndexable);
						indexables.add(fmd);
					}
					else
					{
						throw new RuntimeException(new StringBuffer().append("unexpected indexable ")
								.append(jdoIndexable).toString());
					}
				}
			}
		}
	}

	/**
	 * Builds a new array on each call, so callers can't change the internal list through it. An
	 * empty list gives a zero-length array.
	 */
	public IndexableMetadata[] getIndexableMetadata()
	{
		return (IndexableMetadata[])indexables.toArray(new IndexableMetadata[0]);
	}

}
