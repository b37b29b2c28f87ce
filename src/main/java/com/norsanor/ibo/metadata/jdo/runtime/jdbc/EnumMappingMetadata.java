package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.TypeCategories;

/**
 * EnumMappingMetadata
 *     
 * DirectMapping with the extension of enumfactory
 * name needs just that a proper definition for the 
 * Enum Mapping is added to the file.
 */
public class EnumMappingMetadata extends DirectMappingMetadata {

  public static final String EXT_ENUM_CLASS  = "enum-class";

  public static final String EXT_ENUMFACTORY_NAME  = "enumfactory-name";

  public static final String MAPPING_NAME = "enum";

  private String enumFactoryName;
  
  private String enumClassName;
  
  //------------------------------------
  // construction
  //------------------------------------
  public EnumMappingMetadata(JDBCFieldMappingMetadata _fieldMapping, JDOExtension _mappingExt)
      throws MetadataException {

    // The super constructor runs checkSupported with this class's categories, so only category 30
    // fields, or fields with an exchange operation, get this far.
    super(_fieldMapping, _mappingExt);

    // Neither value is required here; each stays null when its extension is absent.
    enumFactoryName = _mappingExt.getExtensionValue("ssibo", EXT_ENUMFACTORY_NAME);
    enumClassName = _mappingExt.getExtensionValue("ssibo", EXT_ENUM_CLASS);
  }
  
  public String getEnumFactoryName() {
    return enumFactoryName;
  }

  public String getEnumClassName() {
    return enumClassName;
  }

  /**
   * Return the EnumMapping respective the name of the mapping.
   * 
   * @see MappingMetadata#getMappingName()
   */
  public String getMappingName() {
    return MAPPING_NAME;
  }

  /**
   * Return an array of all supported categories for a JDBCFieldMappingMetadata.
   * 
   * @return An array of all supported categories for a JDBCFieldMappingMetadata.
   */
  protected int[] getSupportedCategories() {
    // Replaces the direct categories: a category 10, 40 or 41 field is rejected for enum mapping
    // unless it has an exchange operation.
    return new int[] { TypeCategories.NON_PC_CLASS };
  }

}
