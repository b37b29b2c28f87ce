/*
 * Copies the one-to-one mapping under "fieldMapping.mapping" into "fieldMapping.oneToOneMapping.*"
 * attributes, evaluates the body, and removes them again. It mirrors the one-to-many tag but
 * publishes no result type, only the element type.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.dev.Signature;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToOneMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SimpleReferenceMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

import java.util.Arrays;

public class FieldOneToOneMappingTag extends AbstractBodyTag
{
  public void execute()
    throws SDPException
  {
    PageContext out = getPageContext();
 
    // A mapping of another kind stored under this key fails this cast with ClassCastException.
    OneToOneMappingMetadata mapping = (OneToOneMappingMetadata) out.getAttribute("fieldMapping.mapping");
    if (mapping == null) {
      throw new SDPException("Attribute 'fieldMapping.mapping' not found.");
    }
    
    // Only true flags are stored, so the body reads a missing attribute as false.
    if (mapping.isAllowNull()) {
      out.setAttribute("fieldMapping.oneToOneMapping.allowNull", Boolean.TRUE);
    }
    if (mapping.isCascadeDelete()) {
      out.setAttribute("fieldMapping.oneToOneMapping.cascadeDelete", Boolean.TRUE);
    }                
      
    out.setAttribute("fieldMapping.oneToOneMapping.elementType", 
      Signature.parse(mapping.getElementType().getName()).toString());
      
      // References are published only when the array is non-empty, as a fixed-size list view over
      // the array.
      SimpleReferenceMetadata[] refs = mapping.getReferenceMetadata();
    
    if (refs.length != 0) {
      out.setAttribute("fieldMapping.oneToOneMapping.references", Arrays.asList(refs));
    }
    
    evaluateBodyContent();
   
    out.removeAttribute("fieldMapping.oneToOneMapping.allowNull");
    out.removeAttribute("fieldMapping.oneToOneMapping.cascadeDelete");
    out.removeAttribute("fieldMapping.oneToOneMapping.elementType");
    out.removeAttribute("fieldMapping.oneToOneMapping.references");
  }
}
