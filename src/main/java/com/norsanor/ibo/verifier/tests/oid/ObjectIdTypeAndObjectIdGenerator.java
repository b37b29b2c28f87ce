/*
 * Verifies that a class's configured object id generator can be loaded and suits the class's
 * identity type. With no generator in the metadata the check passes at once. Otherwise the
 * generator class is loaded through the tool class loader. A failure to load is printed as a
 * warning, yet it still marks the test as failed through wasError. A loaded class must implement
 * ApplicationIdGenerator under application identity or DatastoreIdGenerator under datastore
 * identity, and a mismatch is printed as an error.
 */
package com.norsanor.ibo.verifier.tests.oid;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.core.services.identity.ApplicationIdGenerator;
import com.norsanor.ibo.core.services.identity.DatastoreIdGenerator;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ObjectIdGeneratorMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;

/**
 * <p>Korrekte ObjectId-Type + Korrekter ObjectId-Generator</p>
 *
 */
public class ObjectIdTypeAndObjectIdGenerator extends AbstractTestCase {

    public void runTest() throws VerifierException {

        JDBCClassMappingMetadata jdoClass = ctx.getClassMetadata();
        
        JDOIdentityType jdoIdentityType = jdoClass.getIdentityType();
        
        ObjectIdGeneratorMetadata oidGen = jdoClass.getObjectIdGeneratorMetadata();        
        if (oidGen == null) {
            ctx.printInfo("OidGeneratorType: ...ok");
            return;
        }

        String oidGenClassName = oidGen.getClassName();
        Class oidGenClass = null;
        try {
        	// Passing true runs the generator's static initializers; only Exception subclasses
        	// such as ClassNotFoundException land in the catch below.
        	oidGenClass = Class.forName(oidGenClassName, true, ctx.getToolClassLoader());
        } catch (Exception e) {
            ctx.printWarning("OidGeneratorType: Oid generator class not found; name=" + oidGenClassName);
            wasError = true;
            return;        	
        }
        
        // Identity types other than application and datastore are not checked further and reach
        // the ok message once the class has loaded.
        if (jdoIdentityType == JDOIdentityType.APPLICATION) {
        	if (!DevUtils.implementsInterface(oidGenClass, ApplicationIdGenerator.class)) {
                ctx.printError("OidGeneratorType: Wrong oid generator class for type ApplicationIdentity; name=" + oidGen.getClassName());
                wasError = true;
                return;        		
        	}
        } else if (jdoIdentityType == JDOIdentityType.DATASTORE) {
        	if (!DevUtils.implementsInterface(oidGenClass, DatastoreIdGenerator.class)) {
                ctx.printError("OidGeneratorType: Wrong oid generator class for type DatastoreIdentity; name=" + oidGen.getClassName());
                wasError = true;
                return;        		
        	}
        }

        ctx.printInfo("OidGeneratorType: ...ok");
    }
}
