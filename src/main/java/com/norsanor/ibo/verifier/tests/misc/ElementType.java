/*
 * Warns when a one-to-many or many-to-many field of the persistent class resolves to Object as its
 * element type, which the message treats as a type that was not specified correctly. For each
 * field whose mapping is exactly one of those two classes, getCollectionElementType looks the type
 * up from collection, map or array metadata in that order. Any exception is wrapped in a
 * VerifierException, and the ok line is printed only when no warning was given.
 */
package com.norsanor.ibo.verifier.tests.misc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ManyToManyMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToManyMappingMetadata;
import com.norsanor.ibo.verifier.VerifierException;
import com.norsanor.ibo.verifier.tests.AbstractTestCase;

/**

 This test verifies that the element type is set in the metadata.
 */

public class ElementType  extends AbstractTestCase {
  public void runTest() throws VerifierException {

    boolean wasError = false;

    try {
      Class pcClass = ctx.getPCClass();
      JDBCFieldMappingMetadata[] fieldList = ctx.getJDOFields();

      for (int i = 0; i < fieldList.length; i++) {
        JDBCFieldMappingMetadata field = fieldList[i];
        // This compares the exact runtime class, so subclasses of the mapping type do not match,
        // unlike the instanceof checks in getCollectionElementType.
        if (field.getMappingMetadata().getClass() == OneToManyMappingMetadata.class) {
          // A null result, meaning the field has no collection, map or array metadata, is passed
          // over without a warning.
          Class elementType = getCollectionElementType(field);
          if (elementType != null) {
            if (elementType.equals(Object.class)) {
              ctx.printWarning("ElementType: unexpected collection element type for the field " + field.getFieldName() + " of " + pcClass + ": " + elementType + ". Please make sure that the element type is specified correctly.");
              wasError = true;
            }
          }
        } else if (field.getMappingMetadata().getClass() == ManyToManyMappingMetadata.class) {
          Class elementType = getCollectionElementType(field);
          if (elementType != null) {
            if (elementType.equals(Object.class)) {
              ctx.printWarning("ElementType: unexpected collection element type for the field " + field.getFieldName() + " of " + pcClass + ": " + elementType + ". Please make sure that the element type is specified correctly.");
              wasError = true;
            }
          }
        }
      }
    } catch (Exception ex) {
      wasError = true;
      throw new VerifierException("Verifier exception", ex);
    }

    if (!wasError) {
      ctx.printInfo("ElementType:  ...ok");
    }
  }

  /**
   * Returns null when none of the three metadata kinds is present; the first kind found decides,
   * so a field with collection metadata never reaches the map or array branches.
   */
  private Class getCollectionElementType(JDBCFieldMappingMetadata field) throws MetadataException {
    Class elementType = null;
    if (field.getCollectionMetadata() != null) {
      elementType = field.getCollectionMetadata().getElementType();
    } else if (field.getMapMetadata() != null) {
      // For a map the value type stands in as the element type; the key type is not checked by
      // this test.
      elementType = field.getMapMetadata().getValueType();
    } else if (field.getArrayMetadata() != null) {
      // For arrays the type is read from the mapping metadata itself, and these instanceof checks
      // also accept subclasses of the two mapping types.
      if (field.getMappingMetadata() instanceof OneToManyMappingMetadata) {
        elementType = ((OneToManyMappingMetadata)field.getMappingMetadata()).getElementType();
      } else if (field.getMappingMetadata() instanceof ManyToManyMappingMetadata) {
        elementType = ((ManyToManyMappingMetadata)field.getMappingMetadata()).getElementType();
      }
    }

    return elementType;
  }
}
