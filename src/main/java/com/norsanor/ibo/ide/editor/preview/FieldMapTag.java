/*
 * Publishes the key and value type names of the map metadata that FieldMappingTag stores under
 * "fieldMapping.map" for map fields. It evaluates the body with them and then removes both
 * attributes.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.MapMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

public class FieldMapTag extends AbstractBodyTag
{
  public void execute()
    throws SDPException
  {
    PageContext out = getPageContext();
    
    MapMetadata map = (MapMetadata) out.getAttribute("fieldMapping.map");
    if (map == null) {
      throw new SDPException("Attribute 'fieldMapping.map' not found.");
    }
    
    // Plain class names are used here, unlike the mapping tags, which pass names through
    // Signature.parse.
    out.setAttribute("fieldMapping.map.keyType", map.getKeyType().getName());
    out.setAttribute("fieldMapping.map.valueType", map.getValueType().getName());
    
    evaluateBodyContent();

    out.removeAttribute("fieldMapping.map.keyType");
    out.removeAttribute("fieldMapping.map.valueType");
  }
}
