/*
 * Resolves a type name exactly as given, returning null when no class by that name can be loaded.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.imports;

import com.norsanor.ibo.core.JDOUtilities;

public class EmptyImport implements JavaImport
{
	public Class resolve(String typeName)
	{
		try
		{
			return JDOUtilities.classForName(null, null, typeName);
		}
		catch (Exception e)
		{
			// Any loading failure becomes null, so the caller can go on to the next import.
			return null;	
		}
	}
	
	public String toString()
	{
		return "<empty>";
	}
}
