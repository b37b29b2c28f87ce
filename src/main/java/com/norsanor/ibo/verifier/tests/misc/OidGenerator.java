/*
 * Warns when a JDBC class with datastore identity has no object id generator, neither its own nor
 * one from a superclass. If the class lacks one, the loop walks up with
 * getSuperJDBCClassMappingMetadata. It stops without a warning at the first superclass that also
 * uses datastore identity and has a generator, and it warns when the chain ends, including when
 * fetching the superclass throws MetadataException. Classes of other persistence or identity types
 * pass without checks.
 */
package com.norsanor.ibo.verifier.tests.misc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOIdentityType;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ObjectIdGeneratorMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;

/**
 This test verifies that the oid generator is specified correctly, if datastore identity is used.
 */

public class OidGenerator extends  AbstractTestCase {
  public void runTest() throws VerifierException {
    ClassMappingMetadata jdoClass = ctx.getClassMetadata();

    boolean wasError = false;

    if (jdoClass.getPersistenceType().equals("jdbc")) {
      JDBCClassMappingMetadata jdbcClass = (JDBCClassMappingMetadata)jdoClass;
      if (jdbcClass.getIdentityType() == JDOIdentityType.DATASTORE) {
        ObjectIdGeneratorMetadata oidgenMetadata = jdbcClass.getObjectIdGeneratorMetadata();
        if (oidgenMetadata == null) {
          /*  try to get it from super class */
          JDBCClassMappingMetadata superClass;
          do {
            try {
              // A MetadataException is treated the same as reaching the top of the hierarchy,
              // which leads to the warning below.
              superClass = jdbcClass.getSuperJDBCClassMappingMetadata();
            } catch (MetadataException ex) {
              superClass = null;
            }
            if (superClass == null) {
              ctx.printWarning("OidGenerator: Datastore identity, but no objectid generator specified.");
              wasError = true;
              break;
            }
            // A superclass with a generator but without datastore identity does not count; with A
            // (datastore, none), B (application, generator) and C (datastore, generator), B is
            // passed over and C ends the walk with no warning.
            if (superClass.getIdentityType() == JDOIdentityType.DATASTORE) {
              if (superClass.getObjectIdGeneratorMetadata() != null) {
                break;
              }
            }
            // Moves up one level so the next pass asks for this superclass's own superclass; the
            // loop ends only through one of the two breaks.
            jdoClass = superClass;
            jdbcClass = (JDBCClassMappingMetadata)jdoClass;
          } while (superClass != null);
        }
      }
    }


    if (!wasError) {
      ctx.printInfo("OidGenerator: " + " ...ok");
    }
  }
}
