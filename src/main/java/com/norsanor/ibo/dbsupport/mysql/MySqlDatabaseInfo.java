/*
 * Supplies the MySQL pieces of the database support: a vendor string, a null version, the
 * MySqlResultSetInfo class and the text of joins. createLeftOuterJoin only joins field, operator
 * and field, with no outer-join marker and no table names. ANSI joins go to IntermediateQuery
 * without the extra flag that the SQL Server variant passes.
 */
package com.norsanor.ibo.dbsupport.mysql;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public class MySqlDatabaseInfo extends AbstractDatabaseInfo {

    public String getVendorInfo() {
        return "Norsanor intelliBO MySQL 3.23.38-nt Support";
    }

    public String getVersion() {
        return null;
    }

    protected Class getResultSetInfoClass() {
        return MySqlResultSetInfo.class;
    }

    public String createLeftOuterJoin(String tableLeft, String fieldLeft, String operator, String tableRight, String fieldRight) {

        return new StringBuffer().append(fieldLeft).append(operator).append(fieldRight).toString();

    }

    public Object createAnsiLeftOuterJoin(MappingService ms, ClassMappingService cms, Collection tables, Collection filterSegments, IntermediateQuery iql) {

        return iql.createAnsiLeftOuterJoin(ms, cms, tables, filterSegments);

    }
}
