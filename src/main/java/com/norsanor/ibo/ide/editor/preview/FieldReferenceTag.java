/*
 * Publishes the source field, destination field and SQL type of the field reference stored under
 * "fieldMapping.mapping.fieldReference" for the body, then removes these three attributes.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.FieldReferenceMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

public class FieldReferenceTag extends AbstractBodyTag
{
  public void execute()
    throws SDPException
  {
    PageContext out = getPageContext();
    
    // This tag reads one reference, not the lists the many-to-many tag publishes, so enclosing
    // content must store a single element under this key first. Without it the tag aborts with
    // SDPException.
    FieldReferenceMetadata fieldReference = 
      (FieldReferenceMetadata) out.getAttribute("fieldMapping.mapping.fieldReference");
    if (fieldReference == null) {
      throw new SDPException("Attribute 'fieldMapping.mapping.fieldReference' not found.");
    }
    
    out.setAttribute("fieldMapping.mapping.fieldReference.dbSourceField",
      fieldReference.getDBSourceField());
      
    out.setAttribute("fieldMapping.mapping.fieldReference.dbDestinationField", 
      fieldReference.getDBDestinationField());
      
    out.setAttribute("fieldMapping.mapping.fieldReference.sqlType",
      fieldReference.getSQLType());
    
    // The three values are set unconditionally, so a null getter result is passed straight to
    // setAttribute.
    evaluateBodyContent();
    
    out.removeAttribute("fieldMapping.mapping.fieldReference.dbSourceField");
    out.removeAttribute("fieldMapping.mapping.fieldReference.dbDestinationField");
    out.removeAttribute("fieldMapping.mapping.fieldReference.sqlType");
  }
}
