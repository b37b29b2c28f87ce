/*
 * Warns when a class and its direct superclass both declare an object id generator, meaning the
 * child replaces the generator it would inherit. Only the immediate JDBC superclass is compared.
 * If the superclass metadata cannot be read, a warning is printed, and like an override this
 * suppresses the ok message.
 */
package com.norsanor.ibo.verifier.tests.strict;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ObjectIdGeneratorMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;
import com.norsanor.ibo.verifier.tests.StrictTest;

public class ObjectIdGenerator extends AbstractTestCase implements StrictTest {

    public void runTest() throws VerifierException {
        JDBCClassMappingMetadata jdbcClass = ctx.getClassMetadata();
        // Read before the try block, so any exception here is outside the MetadataException
        // handler below.
        ObjectIdGeneratorMetadata thisOidGen = jdbcClass.getObjectIdGeneratorMetadata();

        boolean possibleProblem = false;

        try {
            JDBCClassMappingMetadata superJdbcClass = jdbcClass.getSuperJDBCClassMappingMetadata();
            // A class without a JDBC superclass has nothing to override and passes.
            if (superJdbcClass != null) {
                ObjectIdGeneratorMetadata parentOidGen = superJdbcClass.getObjectIdGeneratorMetadata();
                // A generator on only one side, or on neither, is not reported.
                if ((thisOidGen != null) && (parentOidGen != null)) {
                    ctx.printWarning("ObjectIdGenerator: Child class " + jdbcClass.getClassName() + " overrides ObjectId generator from super class " + superJdbcClass.getClassName() + ". Is this really intended?");
                    possibleProblem = true;
                }
            }
        } catch (MetadataException ex) {
            // A metadata failure means the check could not run, so the ok message is not printed.
            ctx.printWarning("ObjectIdGenerator: Could not read super class metadata of " + jdbcClass.getClassName() + ": " + ex.getMessage());
            possibleProblem = true;
        }

        if (!possibleProblem) {
            ctx.printInfo("ObjectIdGenerator ...ok");
        }

    }

}
