/*
 * Validates that a query can run as a single bulk statement against one table.
 * checkExecutionRequirements first rejects a tables list with more than one entry. It then
 * resolves the default table of the FROM base class and hands it to checkBaseClassWithTIM, which
 * throws if any class returned by the base mapping's getSubClasses call maps to a different
 * default table. Both failures raise the same IBO#1041 runtime exception.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.List;

import javax.jdo.JDOException;

public abstract class AbstractBulkQueryExecHandler extends AbstractQueryExecHandler {

    public AbstractBulkQueryExecHandler(JDBCServiceProvider jdbcServiceProvider) {
        super(jdbcServiceProvider);
    }

    protected void checkExecutionRequirements(IntermediateQuery query, MappingService ms, List tables) {
        //check (if executed as a 'bulk' operation) whether the queried class
        //belongs to one table.
        if (tables.size() > 1)
            throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#1041]", "The query would affect more than one table, this is currently not supported.");
        // The base class comes from the query's FROM part, so this second check follows the
        // queried class rather than the passed-in tables list.
        Class baseClass = query.getIQL().getFromPart().getBaseClass();
        ClassMappingService cms = ms.getClassMapping(baseClass);
        String target = cms.getDefaultTable();

        checkBaseClassWithTIM(ms, baseClass, target);
    }

    private void checkBaseClassWithTIM(MappingService ms, Class baseClass, String target) throws JDOException {
        Class[] candidateClasses = ms.getClassMapping(baseClass).getSubClasses(false, true);
        // An empty subclass array passes without any comparison.
        for (int i = 0; i < candidateClasses.length; i++) {
            Class testClass = candidateClasses[i];
            ClassMappingService candidateCMS = ms.getClassMapping(testClass);
            if (!candidateCMS.getDefaultTable().equals(target)) {
                throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#1041]", "Multiple tables may belong to the base class. This is currently not supported.");
            }
        }
    }
}
