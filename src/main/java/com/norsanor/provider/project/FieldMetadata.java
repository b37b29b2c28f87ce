package com.norsanor.provider.project;

/**
 * This is the minimal metadata describing fields for a tool working with
 * metadata.
 */
public interface FieldMetadata {

  /**
   * Field name, as listed by TableMetadata.getFields.
   */
  String getName();
}
