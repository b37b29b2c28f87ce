/*
 * Supplies Sybase-specific details to the shared AbstractDatabaseInfo base: a vendor string, a
 * null version, the result-set info class and join text. createLeftOuterJoin writes equality joins
 * in Transact-SQL's "*=" outer-join syntax. createAnsiLeftOuterJoin passes an extra true flag to
 * the intermediate query.
 */
package com.norsanor.ibo.dbsupport.sybase2;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public class SybaseDatabaseInfo extends AbstractDatabaseInfo {

    public SybaseDatabaseInfo() {
    }
    
    public String getVendorInfo() {
        return "Norsanor intelliBO Sybase JDBC2 Support";
    }

    public String getVersion() {
        return null;
    }

    protected Class getResultSetInfoClass() {
        return SybaseResultSetInfo.class;
    }
    
    public String createLeftOuterJoin(String tableLeft,String fieldLeft,String operator,String tableRight,String fieldRight) {
        if (operator != null) {
        
            // Only an operator that trims to "=" gets the asterisk; any other, such as "<", is
            // concatenated unchanged.
            if ("=".equals(operator.trim())) {
            
            	// A bare "=" gives "a.id*=b.id".
            	if(operator.length()==1) {
            		return new StringBuffer().append(fieldLeft).append("*").append(operator).append(fieldRight).toString();
            	} else {
	            	// For "  =", idx is 2, so substring(0,1) keeps one space before the asterisk,
	            	// giving "a.id *=b.id"; for " = ", idx is 1 and the prefix is empty, giving
	            	// "a.id*= b.id".
	            	int idx = operator.indexOf("=");
	            	if(idx!=0)
	            		return new StringBuffer().append(fieldLeft).append(operator.substring(0,idx-1)).append("*").append(operator.substring(idx)).append(fieldRight).toString();
	            	else
	            		return new StringBuffer().append(fieldLeft).append("*").append(operator.substring(idx)).append(fieldRight).toString();
            	}
            	
            } else
            	return new StringBuffer().append(fieldLeft).append(operator).append(fieldRight).toString();
        } else 
            return new StringBuffer().append(fieldLeft).append(" ").append(fieldRight).toString();
        
    }
    
    public Object createAnsiLeftOuterJoin(MappingService ms,ClassMappingService cms,Collection tables,Collection filterSegments,IntermediateQuery iql) {
    	
        // Passes true as a fifth argument, which the PostgreSQL variant does not.
        return iql.createAnsiLeftOuterJoin(ms,cms,tables,filterSegments,true);
        
        
    }
}
