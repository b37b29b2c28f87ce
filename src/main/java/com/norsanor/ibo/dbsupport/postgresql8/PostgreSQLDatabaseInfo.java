/*
 * Supplies PostgreSQL-specific details to the shared AbstractDatabaseInfo base: a vendor string, a
 * null version, the result-set info class and join text.
 */
package com.norsanor.ibo.dbsupport.postgresql8;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public class PostgreSQLDatabaseInfo extends AbstractDatabaseInfo {
    
    public PostgreSQLDatabaseInfo() {
    }
    
    public String getVendorInfo() {
        return "Norsanor intelliBO PostgresQL 8.x Support";
    }

    public String getVersion() {
        return null;
    }

    protected Class getResultSetInfoClass() {
        return PostgreSQLResultSetInfo.class;
    }

    /**
     * Table names are ignored and no outer-join marker is added, so fieldLeft "a.id", operator "="
     * and fieldRight "b.id" yield "a.id=b.id"; the outer join itself must come from the ANSI form.
     */
    public String createLeftOuterJoin(String tableLeft,String fieldLeft,String operator,String tableRight,String fieldRight) {
        return new StringBuffer().append(fieldLeft).append(operator).append(fieldRight).toString();
    }
    
    public Object createAnsiLeftOuterJoin(MappingService ms,ClassMappingService cms,Collection tables,Collection filterSegments,IntermediateQuery iql) {
        // Uses the four-argument ANSI join builder of the intermediate query, with no extra flag.
        return iql.createAnsiLeftOuterJoin(ms,cms,tables,filterSegments);
    }
}
