/*
 * Checks the inheritance metadata of a class mapping: that the persistence-capable superclass and
 * every subclass named in the inheritance descriptor can be loaded with the tool class loader, and
 * that at most one hidden mapping has inheritance intention. The superclass and hidden-mapping
 * checks run only when a superclass is named, while the subclass check always runs. Each helper
 * reports its own problems and sets the inherited wasError field, so one run can report several
 * problems before runTest decides whether to print the ok line.
 */
package com.norsanor.ibo.verifier.tests.misc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.HiddenMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.InheritanceMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;

/**
 This test verifies that the inheritance metadata is correct.
 */

public class Inheritance  extends AbstractTestCase {

  public void runTest() throws VerifierException {
    ClassMappingMetadata jdoClass = ctx.getClassMetadata();

    String className = jdoClass.getPersistenceCapableSuperclass();
    if (className != null) {
      testPCSuperclass(className);

      // Runs only for classes with a persistence-capable superclass.
      testMultipleInheritanceMetadata(jdoClass);
    }

    testInheritanceDescriptor(jdoClass);

    if (!wasError) {
      ctx.printInfo("Inheritance ...ok");
    }
  }

  private void testPCSuperclass(String className) {
    try {
      ctx.getToolClassLoader().loadClass(className); // we only want to test if the class can be loaded
    } catch (ClassNotFoundException ex) {
      ctx.printError("Inheritance: Superclass not found: " + className);
      wasError = true;
    }
  }

  private void testMultipleInheritanceMetadata(ClassMappingMetadata jdoClass) {
    try {
      JDBCClassMappingMetadata jdbcClass = (JDBCClassMappingMetadata)jdoClass;
      HiddenMappingMetadata[] hmds = jdbcClass.getResolvedHiddenMappings();

      // Marks that one inheritance mapping was already seen; with three such mappings, the first
      // only sets this flag and the second and third each print a warning, giving two warnings.
      boolean foundImd = false;
      if (hmds != null) {
        for (int i = 0; i < hmds.length; i++) {
          HiddenMappingMetadata hmd = hmds[i];
          if (hmd.getIntention() == HiddenMappingMetadata.INT_INHERITANCE) {
            if (foundImd) {
              ctx.printWarning("Inheritance: Multiple inheritance metadata found for " + jdoClass.getFullClassName() + ". "
                               + "Please make sure that you only specify inheritance related metadata in the base class of your class hierarchy");
              wasError = true;
            }
            foundImd = true;
          }
        }
      }
    } catch (MetadataException ex) {
      // Raised when the resolved hidden mappings cannot be read; the test reports it and carries
      // on rather than throwing.
      ctx.printError("Inheritance: could not access hidden field metadata for " + jdoClass.getFullClassName());
      wasError = true;
    }
  }

  private void testInheritanceDescriptor(ClassMappingMetadata jdoClass) {

    // The cast is unconditional, so this check assumes a JDBC class mapping.
    JDBCClassMappingMetadata jdbcClass = (JDBCClassMappingMetadata)jdoClass;
    InheritanceMetadata imd = jdbcClass.getInheritanceMetadata();
    if (imd != null) {
      InheritanceMetadata.SubClassMetadata[] scms = imd.getSubClassMetadata();
      // A null or empty subclass list leaves nothing to check.
      if (scms == null) {
        return;
      }
      if (scms.length == 0) {
        return;
      }


      for (int i = 0; i < scms.length; i++) {
        InheritanceMetadata.SubClassMetadata scm = scms[i];
        String subClassName = scm.getClassName();


        // Each subclass is loaded on its own, so one missing class is reported without stopping
        // the checks for the rest.
        try {
          ctx.getToolClassLoader().loadClass(subClassName); // we only want to test if the class can be loaded
        } catch (ClassNotFoundException ex) {
          ctx.printError("Inheritance: Subclass not found: " + subClassName);
          wasError = true;
        }
      }
    }
  }
}
