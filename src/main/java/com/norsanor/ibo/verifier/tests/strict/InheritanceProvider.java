/*
 * Checks that a class taking part in persistent inheritance has inheritance metadata on the root
 * of its hierarchy. The persistence capable superclass chain is followed to its topmost entry, and
 * that root's JDBC metadata is inspected. A missing inheritance provider is an error when the root
 * is abstract and a warning otherwise. A class with no persistence capable superclass is not
 * checked. The ok message is printed only when neither a missing provider nor an exception was
 * reported.
 */
package com.norsanor.ibo.verifier.tests.strict;

import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.InheritanceMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;
import com.norsanor.ibo.verifier.tests.StrictTest;

import java.lang.reflect.Modifier;

public class InheritanceProvider extends AbstractTestCase implements StrictTest {

    public void runTest() throws VerifierException {

        boolean wasProblem = false;

        try {
        
            JDBCClassMappingMetadata jdoClass = ctx.getClassMetadata();
        
            String className = jdoClass.getPersistenceCapableSuperclass();

            // walk up to the topmost persistence capable superclass
            String thisClassName = null;
            RuntimeMetadataProvider mp = ctx.getMetadataProvider();
            ClassMappingMetadata md;
            // Each pass records the current name and then moves to its superclass, so when a null
            // parent ends the loop thisClassName holds the root. Example: for C extends B extends
            // A, the loop starts at B, records B, then records A, and stops when A reports no
            // superclass.
            while (className != null) {
                thisClassName = className;
                md = mp.getClassMappingMetadata(className);
                className = md.getPersistenceCapableSuperclass();
            }
            
            
            // Still null only when the class under test has no persistence capable superclass.
            if (thisClassName != null) {            
                JDBCClassMappingMetadata jmd = (JDBCClassMappingMetadata)mp.getClassMappingMetadata(thisClassName);
                Class testClass = Class.forName(thisClassName, true, ctx.getToolClassLoader());

                InheritanceMetadata imd = jmd.getInheritanceMetadata();
                if (imd == null) {
                	String msg = "InheritanceProvider: You are using inheritance, but you have not specified an inheritance provider for class " + thisClassName + ". This may lead to problems.";
                    boolean isAbstract = Modifier.isAbstract(testClass.getModifiers());
                    if (isAbstract) {
                    	ctx.printError(msg);
                    } else {
                    	ctx.printWarning(msg);
                    }
                    wasProblem = true;
                }
            }            
        } catch (VerifierException ex) {
            // Already reported by printError; rethrown as is.
            throw ex;
        } catch (Exception ex) {
            // Any failure during the walk, the class loading or the cast is reported as an error
            // and suppresses the ok message.
            ctx.printError("InheritanceProvider: Could not check the inheritance provider: " + ex);
            wasProblem = true;
        }

        if (!wasProblem) {
            ctx.printInfo("InheritanceProvider: " + " ...ok");
        }


    }
}
