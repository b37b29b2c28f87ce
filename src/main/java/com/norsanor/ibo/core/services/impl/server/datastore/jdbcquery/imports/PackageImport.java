/*
 * Imports every class of one package and resolves a simple type name by putting it after the
 * package prefix. The constructor keeps the text before the last '*' as that prefix, including the
 * trailing dot, so "java.lang.*" gives "java.lang." and resolving "String" loads java.lang.String.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.imports;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.JDOUtilities;

public class PackageImport implements JavaImport
{
	public PackageImport(String packageName)
	{
		int idx = packageName.lastIndexOf('*');
		if (idx != -1)
		{
			this.packageName = packageName.substring(0, idx);
		}
		else
		{
			// A name without '*' is rejected with [IBO#3011].
			throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3011]", 
				new StringBuffer()
					.append("invalid value in import declaration: ").append(packageName)
					.toString()
			);		
		}
	}
	
	public Class resolve(String typeName)
	{
		// Names containing a dot are never resolved here, so "util.List" under "java.*" returns
		// null instead of loading java.util.List.
		if (typeName.indexOf('.') == -1)
		{
			try
			{
				return JDOUtilities.classForName(null, null, 
					new StringBuffer().append(packageName).append(typeName).toString());
			}
			catch (Exception e)
			{
				// A class that is missing from the package gives null, not an error.
				return null;	
			}
		}
		else
		{
			return null;
		}
	}
	
	public String toString()
	{
		return new StringBuffer().append(packageName).append("*").toString();
	}
	
	private String packageName = null;
}
