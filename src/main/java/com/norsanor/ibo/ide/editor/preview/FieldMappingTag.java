/*
 * Reads the field mapping stored under "fieldMapping", flattens its properties into
 * "fieldMapping.*" page attributes, evaluates the body, and then removes what it added. For
 * collection, map or array fields it also publishes the matching metadata. For JDBC mappings it
 * publishes the mapping metadata under "fieldMapping.mapping". FieldMapTag, FieldSerialMappingTag
 * and the one-to-one, one-to-many and many-to-many tags read these keys, so they only work nested
 * inside this tag.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.runtime.FieldMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCFieldMappingMetadata;
import com.norsanor.ibo.metadata.types.FieldTypeMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

public class FieldMappingTag extends AbstractBodyTag
{
  public void execute() 
    throws SDPException
  {
    PageContext out = getPageContext();
    
    FieldMappingMetadata fieldMapping = (FieldMappingMetadata) out.getAttribute("fieldMapping");
    if (fieldMapping == null) {
      throw new SDPException("Attribute 'fieldMapping' not found.");
    }
    
    out.setAttribute("fieldMapping.fieldName", fieldMapping.getFieldName());
    
    FieldTypeMetadata fieldType = fieldMapping.getTypeMetadata();
    // The base type name gets one "[]" appended per array dimension, so a type named "int" with
    // two dimensions is shown as "int[][]".
    String typeName = fieldType.getTypeName();
    if (fieldType.isArray()) {
      for (int i = 0; i < fieldType.getArrayDimensions(); i++) {
        typeName += "[]";
      }
    }
    out.setAttribute("fieldMapping.fieldType", typeName);
    
    out.setAttribute("fieldMapping.persistenceModifier", fieldMapping.getPersistenceModifier());
    
    // Boolean flags are set only when true, so an absent attribute means false to the body.
    if (fieldMapping.isPrimaryKey()) {
      out.setAttribute("fieldMapping.primaryKey", Boolean.TRUE);
    }
    
    out.setAttribute("fieldMapping.nullValue", fieldMapping.getNullValue());
    
    if (fieldMapping.isDefaultFetchGroup()) {
      out.setAttribute("fieldMapping.defaultFetchGroup", Boolean.TRUE);
    }    

    // Only the first matching kind is published, checked in the order collection, map, array. The
    // removal block below follows the same order so it deletes the same key.
    if (fieldMapping.isCollection()) {
      out.setAttribute("fieldMapping.collection", fieldMapping.getCollectionMetadata());
    } 
    else if (fieldMapping.isMap()) {
      out.setAttribute("fieldMapping.map", fieldMapping.getMapMetadata());
    } 
    else if (fieldMapping.isArray()) {
      out.setAttribute("fieldMapping.array", fieldMapping.getArrayMetadata());
    }
    
    if (fieldMapping instanceof JDBCFieldMappingMetadata) {
      JDBCFieldMappingMetadata jdbcMapping = (JDBCFieldMappingMetadata) fieldMapping;
      
      if (jdbcMapping.isReadOnly()) {
        out.setAttribute("fieldMapping.readOnly", Boolean.TRUE);
      }
      
      out.setAttribute("fieldMapping.exchangeOperation", jdbcMapping.getExchangeOperationMetadata());
      
      // getMappingMetadata can throw MetadataException. It is wrapped in SDPException so the tag
      // keeps its declared exception type and the cause is preserved.
      try {
        out.setAttribute("fieldMapping.mapping", jdbcMapping.getMappingMetadata());
      }
      catch (MetadataException ex) {
        throw new SDPException("Error while evaluating the mapping.", ex);
      }      
    }
    
    evaluateBodyContent();

    out.removeAttribute("fieldMapping.fieldName");
    out.removeAttribute("fieldMapping.fieldType");    
    out.removeAttribute("fieldMapping.persistenceModifier");
    out.removeAttribute("fieldMapping.primaryKey");
    out.removeAttribute("fieldMapping.nullValue");
    out.removeAttribute("fieldMapping.defaultFetchGroup");
    
    if (fieldMapping != null) { 
      if (fieldMapping.isCollection()) {
        out.removeAttribute("fieldMapping.collection");
      } else if (fieldMapping.isMap()) {
        out.removeAttribute("fieldMapping.map");
      } else if (fieldMapping.isArray()) {
        out.removeAttribute("fieldMapping.array");
      }
    }    
    
    // The JDBC-only keys are removed only for JDBC mappings, matching the condition under which
    // they were set.
    if (fieldMapping instanceof JDBCFieldMappingMetadata) {      
      out.removeAttribute("fieldMapping.readOnly");
      out.removeAttribute("fieldMapping.exchangeOperation");
      out.removeAttribute("fieldMapping.mapping");
    }    
  }
}
