/*
 * Tests how JDO metadata text is turned into a DOM document: a schema-based document with no
 * DOCTYPE, a document that fails validation, and a DOCTYPE whose public id is the JDO 2.0 one but
 * whose system id is a relative path. The error test uses a single builder for two parses in a
 * row, so validation errors from the first parse must not carry over into the second.
 */
package com.norsanor.ibo.metadata.jdo.parser.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.AbstractJDOMetadata;
import com.norsanor.ibo.metadata.jdo.JDOClass;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class SchemaDocumentBuilderTest {

  /**
   * Namespaced JDO document that names the JDO 2.0 XSD and has no DOCTYPE. Class A has a
   * primary-key field f and a nested ssibo jdbc extension with table name TA.
   */
  private static final String SCHEMA_DOCUMENT =
      "<jdo xmlns=\"http://java.sun.com/xml/ns/jdo/jdo\""
      + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
      + " xsi:schemaLocation=\"http://java.sun.com/xml/ns/jdo/jdo http://java.sun.com/xml/ns/jdo/jdo_2_0.xsd\">"
      + "<package name=\"com.x\"><class name=\"A\"><field name=\"f\" primary-key=\"true\"/>"
      + "<extension vendor-name=\"ssibo\" key=\"jdbc\"><extension vendor-name=\"ssibo\" key=\"table-name\" value=\"TA\"/>"
      + "</extension></class></package></jdo>";

  @Test
  void schemaDocumentIsReadWhenTheDtdParserFails() throws Exception {
    // createRoot takes the document as a string. The assertions below show that parsing falls back
    // to the schema and still reads the field and the nested extension values.
    JDOClass a = AbstractJDOMetadata.createRoot(SCHEMA_DOCUMENT).findClassEntry("com.x.A");
    assertEquals(true, a.getFieldEntry("f").isPrimaryKey());
    assertEquals("TA", a.getExtension("ssibo", "jdbc").getExtensionValue("ssibo", "table-name"));
  }

  @Test
  void errorsOfAnInvalidDocumentDoNotStayForTheNextParse() throws Exception {
    SchemaDocumentBuilder builder = new SchemaDocumentBuilder();
    MetadataException ex = assertThrows(MetadataException.class,
        () -> builder.createDocument(new StringReader(SCHEMA_DOCUMENT.replace("<field name=\"f\"", "<field"))));
    assertEquals("[MDEX#11023] The JDO metadata does not conform to the JDO DTD or schema.", ex.getMessage());
    // The valid document then parses on the same builder, so errors collected in the failed parse
    // do not fail this one.
    assertEquals("jdo", builder.createDocument(new StringReader(SCHEMA_DOCUMENT)).getDocumentElement().getLocalName());
  }

  @Test
  void theJdoPublicIdWithAnotherSystemIdUsesTheBundledDtd() throws Exception {
    // The system id dtd/jdo_2_0.dtd is a relative path. The field is still read because the JDO
    // public id selects the DTD bundled with the library.
    JDOClass a = AbstractJDOMetadata.createRoot("<!DOCTYPE jdo PUBLIC"
        + " \"-//Sun Microsystems, Inc.//DTD Java Data Objects Metadata 2.0//EN\" \"dtd/jdo_2_0.dtd\">"
        + "<jdo><package name=\"com.x\"><class name=\"A\"><field name=\"f\" primary-key=\"true\"/></class></package></jdo>")
        .findClassEntry("com.x.A");
    assertEquals(true, a.getFieldEntry("f").isPrimaryKey());
  }
}
