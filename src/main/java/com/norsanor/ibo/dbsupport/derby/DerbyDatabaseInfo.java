/*
 * Describes Derby to the JDBC layer: a fixed vendor string, a null version, DerbyResultSetInfo as
 * the class that handles result sets, and two ways to build joins, one that joins the condition
 * into a string and one that hands the ANSI form to the query.
 */
package com.norsanor.ibo.dbsupport.derby;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public class DerbyDatabaseInfo extends AbstractDatabaseInfo {

    public DerbyDatabaseInfo() {
    }

    @Override
    public String getVendorInfo() {
        return "Norsanor intelliBO Derby Support";
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    protected Class getResultSetInfoClass() {
        return DerbyResultSetInfo.class;
    }

    /**
     * The table names are ignored and no spaces are added, so ("A.ID", "=", "B.AID") yields
     * "A.ID=B.AID".
     */
    @Override
    public String createLeftOuterJoin(String tableLeft, String fieldLeft, String operator, String tableRight, String fieldRight) {
        return new StringBuffer()
        .append(fieldLeft)
        .append(operator)
        .append(fieldRight)
        .toString();
    }

    public Object createAnsiLeftOuterJoin(MappingService ms, ClassMappingService cms, Collection tables, Collection filterSegments, IntermediateQuery iql) {
        return iql.createAnsiLeftOuterJoin(ms,cms,tables,filterSegments);
    }
}
