/*
 * Warns about collection fields in the default fetch group whose many-to-many or one-to-many
 * mapping specifies an order-by. Every field returned by the context is inspected and each match
 * adds its own warning, so several warnings can appear in one run. The ok message, labelled
 * TestManyToManyMapping, appears only when no field matched. Any exception while inspecting a
 * field ends the test by wrapping it in a VerifierException.
 */
package com.norsanor.ibo.verifier.tests.strict;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ManyToManyMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToManyMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;
import com.norsanor.ibo.verifier.tests.StrictTest;
import com.norsanor.util.StringUtils;

/**
 * <p>Ordering in connection with DefaultFetchGroup<p>
 *
 */
public class OrderDFG extends AbstractTestCase implements StrictTest {

    public void runTest() throws VerifierException {
        ctx.getPCClass();
        JDBCClassMappingMetadata jdbcClass = ctx.getClassMetadata();

        boolean possibleProblem = false;

        JDBCFieldMappingMetadata[] fieldList = ctx.getJDOFields();

        for (int i = 0; i < fieldList.length; i++) {

            try {
                JDBCFieldMappingMetadata field = fieldList[i];

                // Fields outside the default fetch group are never examined, whatever their
                // mapping.
                if (field.isDefaultFetchGroup()) {					
					// Exact class comparison: a mapping whose class is a subclass of
					// ManyToManyMappingMetadata or OneToManyMappingMetadata matches neither branch
					// and is skipped.
					if (field.getMappingMetadata().getClass() == ManyToManyMappingMetadata.class) {
						ManyToManyMappingMetadata mtmMap = (ManyToManyMappingMetadata)field.getMappingMetadata();
						if (!StringUtils.isEmpty(mtmMap.getOrderBy())) {
							 ctx.printWarning("OrderDFG: many-to-many mapping class " + jdbcClass.getClassName() + " / " + field.getFieldName()
									  + " uses the order-by functionality in connection with default fetch group."
									  + " This may lead to unexpected behaviour.");
							 possibleProblem = true;
			            }
					} else if (field.getMappingMetadata().getClass() == OneToManyMappingMetadata.class) {
						OneToManyMappingMetadata mtmMap = (OneToManyMappingMetadata)field.getMappingMetadata();
						if (!StringUtils.isEmpty(mtmMap.getOrderBy())) {
							 ctx.printWarning("OrderDFG: one-to-many mapping class " + jdbcClass.getClassName() + " / " + field.getFieldName()
									  + " uses the order-by functionality in connection with default fetch group."
									  + " This may lead to unexpected behaviour.");
							 possibleProblem = true;
			            }
					}
                }
            } catch (Exception ex) {
                // Any exception stops the whole test, and the remaining fields are left unchecked.
                possibleProblem = false;
				// The caught exception is kept as the cause.
				throw new VerifierException("Verifier exception", ex);
            }
        }

        if (!possibleProblem) {
            ctx.printInfo(  "TestManyToManyMapping" + " ...ok");
        }
    }
}
