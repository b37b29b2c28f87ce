/*
 * Exchange-operation metadata for multi-source field mappings, filled in through the protected
 * no-argument parent constructor, so the parent's class-name lookup and its error code are not
 * used.
 */
package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOMetadataUtils;

/**
 * ExchangeOperationMetadata reading the class name from the exchange-operation extension.
 */
public class ExchangeOperationMetadata2 extends ExchangeOperationMetadata {

  //------------------------------------
  // construction
  //------------------------------------
  /**
   * Only for MultiSrcFieldMappingMetadata.
   */
  public ExchangeOperationMetadata2(
      MultiSrcFieldMappingMetadata _fieldMapping, 
      JDOExtension _extension
  ) throws MetadataException {
    // The handler class comes from the exchange-operation key, and that key is excluded from the
    // properties so only the remaining custom settings are passed on.
    className = _extension.getExtensionValue("ssibo", "exchange-operation");
    if (className == null) {
      throw new MetadataException("No classname found for a ExchangeOperationMetadata2");
    }
    properties = JDOMetadataUtils.readProperties(_extension,
        "ssibo",
        new String[] {"exchange-operation"});
  }

}
