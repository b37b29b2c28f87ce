package com.norsanor.provider.project;

/**
 * This is the minimal metadata describing tables for a tool working with
 * metadata.
 */
public interface TableMetadata {

  String getName();

  /**
   * Fields of this table; setFields replaces them as a whole.
   */
  FieldMetadata[] getFields();

  void setFields(FieldMetadata[] fields);
}
