/*
 * Copies the one-to-many mapping under "fieldMapping.mapping" into
 * "fieldMapping.oneToManyMapping.*" attributes for the body, then removes them after evaluation.
 * Unlike the many-to-many tag, it publishes no table names and only a single list of simple
 * references.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.dev.Signature;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.OneToManyMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SimpleReferenceMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

import java.util.Arrays;

public class FieldOneToManyMappingTag extends AbstractBodyTag
{
  public void execute()
    throws SDPException
  {
    PageContext out = getPageContext();
    
    // The cast fails with ClassCastException if the enclosing field uses a different mapping kind.
    OneToManyMappingMetadata mapping = (OneToManyMappingMetadata) out.getAttribute("fieldMapping.mapping");
    if (mapping == null) {
      throw new SDPException("Attribute 'fieldMapping.mapping' not found.");
    }
    
    // Flags are stored only when true, so the body reads an absent attribute as false.
    if (mapping.isAllowNull()) {
      out.setAttribute("fieldMapping.oneToManyMapping.allowNull", Boolean.TRUE);
    }
    if (mapping.isCascadeDelete()) {
      out.setAttribute("fieldMapping.oneToManyMapping.cascadeDelete", Boolean.TRUE);
    }             
      
    out.setAttribute("fieldMapping.oneToManyMapping.resultType", 
      Signature.parse(mapping.getResultType().getName()).toString());    
      
    out.setAttribute("fieldMapping.oneToManyMapping.elementType", 
      Signature.parse(mapping.getElementType().getName()).toString());
      
      // An empty reference array leaves the attribute unset, so the attribute's presence signals
      // that references exist. The list is a fixed-size view over the array.
      SimpleReferenceMetadata[] refs = mapping.getReferenceMetadata();
    
    if (refs.length != 0) {
      out.setAttribute("fieldMapping.oneToManyMapping.references", Arrays.asList(refs));
    }
    
    evaluateBodyContent();
   
    out.removeAttribute("fieldMapping.oneToManyMapping.allowNull");
    out.removeAttribute("fieldMapping.oneToManyMapping.cascadeDelete");
    out.removeAttribute("fieldMapping.oneToManyMapping.resultType");
    out.removeAttribute("fieldMapping.oneToManyMapping.elementType");
    out.removeAttribute("fieldMapping.oneToManyMapping.references");
  }
}
