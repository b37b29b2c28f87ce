/*
 * Supplies the vendor text, a null version string and OracleResultSetInfo as the result-set
 * handler class for this Oracle driver package.
 */
package com.norsanor.ibo.dbsupport.oracle81x;

import com.norsanor.ibo.dbsupport.oracle.AbstractOracleDatabaseInfo;

public class OracleDatabaseInfo extends AbstractOracleDatabaseInfo
{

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
		return OracleResultSetInfo.class;
	}
}
