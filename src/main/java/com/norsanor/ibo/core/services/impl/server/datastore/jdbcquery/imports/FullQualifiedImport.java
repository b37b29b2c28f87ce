/*
 * Imports a single class and resolves only its short name. The class is loaded once, in the
 * constructor, and the short name is the part after the last dot of the class name, e.g.
 * java.util.Date gives Date.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.imports;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.JDOUtilities;

public class FullQualifiedImport implements JavaImport
{	
	public FullQualifiedImport(String typeName)
	{
		try
		{
			importedClass = JDOUtilities.classForName(null, null, typeName);
		}
		catch (Exception e)
		{
			// A name that cannot be loaded fails at construction with [IBO#3011] rather than later
			// at resolve time.
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3011]", e, null);
		}
		createShortName();
	}
	
	public FullQualifiedImport(Class importedClass)
	{
		this.importedClass = importedClass;
		createShortName();
	}
	
	private void createShortName()
	{
		String fqn = importedClass.getName();
		int idx = fqn.lastIndexOf('.');
		if (idx != -1)
		{
			shortName = fqn.substring(idx + 1);
		}
		else
		{
			// Names without a dot, such as the primitive int, keep the whole name as the short
			// name.
			shortName = fqn;
		}
	}
	
	public Class resolve(String typeName)
	{
		// Matching is exact and case-sensitive: "Date" resolves, while "date" or "java.util.Date"
		// return null.
		if (shortName.equals(typeName))
		{
			return importedClass;
		}
		else
		{
			return null;
		}
	}
	
	public String toString()
	{
		return new StringBuffer()
			.append(shortName)
			.append("(").append(importedClass.getName()).append(")")
			.toString();
	}
	
	private Class importedClass = null;
	private String shortName = null;
}
