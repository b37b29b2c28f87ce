package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOMetadataUtils;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingExceptionUtils;

import java.util.Properties;

/**
 * ExchangeOperation
 */
public class ExchangeOperationMetadata {

  public static final String EXT_CLASS_NAME = "class-name";

  // detected via extension
  protected String           className;

  protected Properties       properties;

  //------------------------------------
  // construction
  //------------------------------------
  /**
   * Only for subclasses which fill the class name and the properties themselves.
   */
  protected ExchangeOperationMetadata() throws MetadataException {
  }

  public ExchangeOperationMetadata(
      JDBCFieldMappingMetadata _fieldMapping, 
      JDOExtension _extension
  ) throws MetadataException {
    className = _extension.getExtensionValue("ssibo", EXT_CLASS_NAME);
    // A class name is required for every exchange operation.
    if (className == null) {
      throw FieldMappingExceptionUtils.create(_fieldMapping, "[MDEX#13010]");
    }
    // All other ssibo extensions become the operation's properties; class-name is excluded so it
    // never appears among them.
    properties = JDOMetadataUtils.readProperties(_extension,
        "ssibo",
        new String[] {EXT_CLASS_NAME});
  }

  //------------------------------------
  // public
  //------------------------------------
  /**
   * Get the name of the class, which handles the ExchangeOperation.
   * 
   * @return The name of the class, which handles the ExchangeOperation. 
   */
  public String getClassName() {
    return className;
  }

  /**
   * Provide all custom properties of an operation.
   * 
   * @return The custom parameters represented by String,String-Pairs. 
   */
  public Properties getProperties() {
    return properties;
  }
}
