/*
 * Supplies the SQL Server pieces of the database support: a vendor string, a null version, the
 * MSSQLResultSetInfo class and the text of outer joins. createLeftOuterJoin writes the old "*="
 * style of join condition by putting a "*" in front of the "=" of an equality operator.
 * createAnsiLeftOuterJoin passes ANSI join building to the IntermediateQuery.
 */
package com.norsanor.ibo.dbsupport.mssql;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public class MSSQLDatabaseInfo extends AbstractDatabaseInfo {

    private static final boolean DEBUG = false;

    public String getVendorInfo() {
        return "Norsanor intelliBO MSSQL JDBC 2 Support";
    }

    public String getVersion() {
        return null;
    }

    protected Class getResultSetInfoClass() {
        return MSSQLResultSetInfo.class;
    }

    /**
     * tableLeft and tableRight are not used; only the two field expressions and the operator end
     * up in the text.
     */
    public String createLeftOuterJoin(String tableLeft, String fieldLeft, String operator, String tableRight, String fieldRight) {

        if (operator != null) {

            if ("=".equals(operator.trim())) {

                if (operator.length() == 1) {

                    // Example: fieldLeft "a.id", operator "=" and fieldRight "b.id" give
                    // "a.id*=b.id".
                    return new StringBuffer().append(fieldLeft).append("*").append(operator).append(fieldRight).toString();

                } else {

                    int idx = operator.indexOf("=");

                    if (idx != 0) {

                        return new StringBuffer().append(fieldLeft).append(operator.substring(0, idx - 1)).append("*").append(operator.substring(idx)).append(fieldRight).toString();

                    } else {

                        // An operator that starts with "=" and is padded after it keeps its
                        // padding, so "= " gives "a.id*= b.id".
                        return new StringBuffer().append(fieldLeft).append("*").append(operator.substring(idx)).append(fieldRight).toString();

                    }

                }

            } else {

                // Any other operator, such as "<", goes between the fields unchanged, with no
                // outer-join marker.
                return new StringBuffer().append(fieldLeft).append(operator).append(fieldRight).toString();

            }

        } else {

            // With a null operator the two fields are joined by a single space.
            return new StringBuffer().append(fieldLeft).append(" ").append(fieldRight).toString();

        }

    }

    public Object createAnsiLeftOuterJoin(MappingService ms, ClassMappingService cms, Collection tables, Collection filterSegments, IntermediateQuery iql) {

        // Unlike the MySQL variant, this passes an extra true argument to the query's join
        // builder.
        return iql.createAnsiLeftOuterJoin(ms, cms, tables, filterSegments, true);

    }
}
