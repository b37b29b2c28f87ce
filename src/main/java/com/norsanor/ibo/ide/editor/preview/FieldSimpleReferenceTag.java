/*
 * Publishes the source and destination tables and fields, plus the SQL type, of the simple
 * reference stored under "fieldMapping.mapping.simpleReference". It evaluates the body with them
 * and removes all five attributes afterwards.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.ibo.metadata.jdo.runtime.jdbc.SimpleReferenceMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

public class FieldSimpleReferenceTag extends AbstractBodyTag
{
  public void execute()
    throws SDPException 
  {
    PageContext out = getPageContext();
    
    // The one-to-one and one-to-many tags publish references as a list, so enclosing content must
    // place one element under this key before this tag runs. A missing value aborts with
    // SDPException.
    SimpleReferenceMetadata simpleReference =
      (SimpleReferenceMetadata) out.getAttribute("fieldMapping.mapping.simpleReference");
    if (simpleReference == null) {
      throw new SDPException("Attribute 'fieldMapping.mapping.simpleReference' not found.");
    }
    
    out.setAttribute("fieldMapping.mapping.simpleReference.dbSourceTable",
      simpleReference.getDBSourceTable());
    out.setAttribute("fieldMapping.mapping.simpleReference.dbSourceField",
      simpleReference.getDBSourceField());
    out.setAttribute("fieldMapping.mapping.simpleReference.dbDestinationTable",
      simpleReference.getDBDestinationTable());
    out.setAttribute("fieldMapping.mapping.simpleReference.dbDestinationField",
      simpleReference.getDBDestinationField());
    out.setAttribute("fieldMapping.mapping.simpleReference.sqlType",
      simpleReference.getSQLType());
      
    // All five values are set unconditionally, with no presence test, and all five are removed
    // once the body returns.
    evaluateBodyContent();
    
    out.removeAttribute("fieldMapping.mapping.simpleReference.dbSourceTable");
    out.removeAttribute("fieldMapping.mapping.simpleReference.dbSourceField");
    out.removeAttribute("fieldMapping.mapping.simpleReference.dbDestinationTable");
    out.removeAttribute("fieldMapping.mapping.simpleReference.dbDestinationField");
    out.removeAttribute("fieldMapping.mapping.simpleReference.sqlType");
  }
}
