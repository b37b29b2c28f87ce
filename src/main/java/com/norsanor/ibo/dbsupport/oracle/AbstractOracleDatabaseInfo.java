/*
 * Builds Oracle-specific SQL join fragments on top of the generic database-info base class,
 * writing outer joins in Oracle's "(+)" notation.
 */
package com.norsanor.ibo.dbsupport.oracle;

import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.jdbc.database.AbstractDatabaseInfo;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Collection;

public abstract class AbstractOracleDatabaseInfo extends AbstractDatabaseInfo {
    /**
     * The table names are ignored; the result is the left field, the operator, then the right
     * field followed by "(+)", marking the right side as optional, so "a.id", "=", "b.a_id" yields
     * "a.id=b.a_id(+)".
     */
    public String createLeftOuterJoin(
            String tableLeft,
            String fieldLeft,
            String operator,
            String tableRight,
            String fieldRight) {
        return new StringBuffer()
                .append(fieldLeft)
                .append(operator)
                .append(fieldRight)
                .append("(+)" ).toString();
    }

    public Object createAnsiLeftOuterJoin(
            MappingService ms,
            ClassMappingService cms,
            Collection tables,
            Collection filterSegments,
            IntermediateQuery iql) {
        throw new UnsupportedOperationException(
                "Method createAnsiLeftOuterJoin not yet implemented");
    }
}
