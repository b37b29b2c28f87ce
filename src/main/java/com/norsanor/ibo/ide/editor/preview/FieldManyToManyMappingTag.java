/*
 * Exposes the many-to-many mapping stored under the page attribute "fieldMapping.mapping" as a
 * flat set of "fieldMapping.manyToManyMapping.*" attributes. It then evaluates the tag body so
 * nested content can read those values, and removes them again. FieldMappingTag stores that
 * mapping for JDBC field mappings, so this tag depends on running inside it. The body sees these
 * attributes only while it is being evaluated.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.dev.Signature;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldReferenceMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.ManyToManyMappingMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

import java.util.Arrays;

public class FieldManyToManyMappingTag extends AbstractBodyTag
{
  public void execute()
    throws SDPException
  {
    PageContext out = getPageContext();
    
    // A mapping of another kind stored under this key fails this cast with ClassCastException, so
    // this tag belongs only inside content for many-to-many mappings.
    ManyToManyMappingMetadata mapping = 
      (ManyToManyMappingMetadata) out.getAttribute("fieldMapping.mapping");
      
    if (mapping == null) {
      throw new SDPException("Attribute 'fieldMapping.mapping' not found.");
    }
    
    out.setAttribute("fieldMapping.manyToManyMapping.dbSourceTable", mapping.getDBSourceTable());
    out.setAttribute("fieldMapping.manyToManyMapping.dbLookupTable", mapping.getDBLookupTable());
    out.setAttribute("fieldMapping.manyToManyMapping.dbDestinationTable", mapping.getDBDestinationTable());
    
    // The two flags are stored only when true, so the body must treat an absent attribute as
    // false. Both keys are cleared after the body runs.
    if (mapping.isAllowNull()) {
      out.setAttribute("fieldMapping.manyToManyMapping.allowNull", Boolean.TRUE);
    }
    if (mapping.isCascadeDelete()) {
      out.setAttribute("fieldMapping.manyToManyMapping.cascadeDelete", Boolean.TRUE);
    }             
      
    // Type names are passed through Signature.parse and back to text rather than stored raw, so
    // the body receives the parsed signature's string form.
    out.setAttribute("fieldMapping.manyToManyMapping.resultType", 
      Signature.parse(mapping.getResultType().getName()).toString());    
      
    out.setAttribute("fieldMapping.manyToManyMapping.elementType", 
      Signature.parse(mapping.getElementType().getName()).toString());
      
    // An empty reference array leaves the attribute unset, so the body can test for presence
    // instead of for an empty list. Arrays.asList wraps the array as a fixed-size list view.
    FieldReferenceMetadata[] srcRefs = mapping.getSourceReferences();
    if (srcRefs.length != 0) {
      out.setAttribute("fieldMapping.manyToManyMapping.sourceReferences", Arrays.asList(srcRefs));
    }

    FieldReferenceMetadata[] dstRefs = mapping.getDestinationReferences();
    if (dstRefs.length != 0) {
      out.setAttribute("fieldMapping.manyToManyMapping.destinationReferences", Arrays.asList(dstRefs));
    }  
      
    evaluateBodyContent();
      
    // Every key is removed, including the optional ones that this run may never have set.
    out.removeAttribute("fieldMapping.manyToManyMapping.dbSourceTable");
    out.removeAttribute("fieldMapping.manyToManyMapping.dbLookupTable");
    out.removeAttribute("fieldMapping.manyToManyMapping.dbDestinationTable");
    out.removeAttribute("fieldMapping.manyToManyMapping.allowNull");
    out.removeAttribute("fieldMapping.manyToManyMapping.cascadeDelete");
    out.removeAttribute("fieldMapping.manyToManyMapping.resultType");
    out.removeAttribute("fieldMapping.manyToManyMapping.elementType");
    out.removeAttribute("fieldMapping.manyToManyMapping.sourceReferences");
    out.removeAttribute("fieldMapping.manyToManyMapping.destinationReferences");    
  }
}
