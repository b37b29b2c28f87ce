/*
 * Exposes the table name, field name and SQL type of the serial mapping under
 * "fieldMapping.mapping" as "fieldMapping.serialMapping.*" attributes while the body is evaluated,
 * and removes them afterwards.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SerialMappingMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

public class FieldSerialMappingTag extends AbstractBodyTag
{
  public void execute()
    throws SDPException
  {
    PageContext out = getPageContext();
    
    // A mapping of another kind under this key fails this cast, so this tag belongs only inside
    // content for serial mappings.
    SerialMappingMetadata mapping = 
      (SerialMappingMetadata) out.getAttribute("fieldMapping.mapping");
      
    if (mapping == null) {
      throw new SDPException("Attribute 'fieldMapping.mapping' not found.");
    }
    
    out.setAttribute("fieldMapping.serialMapping.dbTableName", mapping.getDBTableName());
    out.setAttribute("fieldMapping.serialMapping.dbFieldName", mapping.getDBFieldName());
    out.setAttribute("fieldMapping.serialMapping.sqlType", mapping.getSQLType());
      
    evaluateBodyContent();
      
    out.removeAttribute("fieldMapping.serialMapping.dbTableName");
    out.removeAttribute("fieldMapping.serialMapping.dbFieldName");
    out.removeAttribute("fieldMapping.serialMapping.sqlType");
  }
}
