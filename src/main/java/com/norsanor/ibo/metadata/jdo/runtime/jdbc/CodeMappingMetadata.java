package com.norsanor.ibo.metadata.jdo.runtime.jdbc;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOExtension;
import com.norsanor.ibo.metadata.jdo.JDOMetadataUtils;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingExceptionUtils;
import com.norsanor.ibo.metadata.types.FieldTypeMetadata;

import java.util.Properties;

/*
 * DirectMapping with the extension of codes
 * needs just that a proper definition for the code mapping is added to the file.
 */
public class CodeMappingMetadata extends DirectMappingMetadata {

  public static final String MAPPING_NAME = "code";

  public static final String EXT_CODES = "codes";

  private Properties         codes;

  //------------------------------------
  // construction
  //------------------------------------
  public CodeMappingMetadata(
      JDBCFieldMappingMetadata _fieldMapping,
      JDOExtension _mappingExt
  ) throws MetadataException {

    // The super constructor calls checkSupported, i.e. the override below, before the codes are
    // read.
    super(_fieldMapping, _mappingExt);

    codes = JDOMetadataUtils.readProperties(_mappingExt.getExtension("ssibo",
        EXT_CODES), "ssibo");
    // A code mapping with no codes is rejected.
    if (codes.size() == 0) {
      throw FieldMappingExceptionUtils.create(_fieldMapping, "[MDEX#13110]"); // code mapping without codes
    }
  }

  //------------------------------------
  // implements MappingMetadata
  //------------------------------------
  /**
   * @see MappingMetadata#getMappingName()
   */
  public String getMappingName() {
    return MAPPING_NAME;
  }

  //------------------------------------
  // public
  //------------------------------------
  public Properties getCodes() {
    return codes;
  }

  //------------------------------------
  // protected
  //------------------------------------
  /**
   * The code mapping can only be applied to string fields 
   * which are not primary key.
   * @see com.norsanor.ibo.metadata.jdo.runtime.jdbc.DirectMappingMetadata#checkSupported(com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata)
   */
  protected void checkSupported(JDBCFieldMappingMetadata _fieldMapping) throws MetadataException {
    // Keeps the inherited category and exchange-operation check, then adds the primary key and
    // String rules.
    super.checkSupported(_fieldMapping);
    if (_fieldMapping.isPrimaryKey()) {
      throw FieldMappingExceptionUtils.create(_fieldMapping, "[MDEX#13004]", // code mapping not supported for primary keys
          new Object[] {getMappingName()});
    }
    // TODO eventually also check that the values of the codes are only one single character ?
    FieldTypeMetadata fieldType = _fieldMapping.getTypeMetadata();
    // Compared by type name, so the declared field type must be exactly java.lang.String.
    if (!fieldType.getTypeName()
        .equals(String.class.getName())) {
      throw FieldMappingExceptionUtils.create(_fieldMapping, "[MDEX#13003]", // code mapping only for strings
          new Object[] {getMappingName()});
    }
  }
}
