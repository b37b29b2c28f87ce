package com.norsanor.ibo.dbsupport.oracle81x;

import com.norsanor.ibo.dbsupport.oracle.AbstractOracleDatabaseInfo;

public class OracleDatabaseInfo extends AbstractOracleDatabaseInfo
{
	 static Class resultSetInfoClass;

	public String getVendorInfo()
	{
		return "Norsanor Oracle IBO Driver";
	}
	
    public String getVersion()
	{
		return null;
	}


	protected Class getResultSetInfoClass()
	{
		// Loads the result set class by name on first call and caches it in the static field for
		// later calls.
		return (resultSetInfoClass == null) ? 
			(resultSetInfoClass = classForName("com.norsanor.ibo.dbsupport.oracle81x.OracleResultSetInfo"))
			: resultSetInfoClass;
	}
	
	/**
	 * Turns ClassNotFoundException into an unchecked NoClassDefFoundError.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
