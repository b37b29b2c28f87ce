package com.norsanor.ibo.anttasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norsanor.ibo.anttypes.Property;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;

class XMLPropertyTaskTest {

  /** Runs an xml-property task on xml-property.xml with the given name/XPath pairs. */
  private static Project read(File file, String... nameAndXPath) {
    Project project = new Project();
    project.init();
    XMLPropertyTask task = new XMLPropertyTask();
    task.setProject(project);
    task.setFile(file);
    for (int i = 0; i < nameAndXPath.length; i += 2) {
      Property p = new Property();
      p.setName(nameAndXPath[i]);
      p.setValue(nameAndXPath[i + 1]);
      task.addProperty(p);
    }
    task.execute();
    return project;
  }

  private static Project read(String... nameAndXPath) throws Exception {
    return read(new File(XMLPropertyTaskTest.class.getResource("xml-property.xml").toURI()), nameAndXPath);
  }

  @Test
  void simpleNavigationWithSelectors() throws Exception {
    Project p = read("version", "/project/@version", "name", "/project/name/#PCDATA",
        "first", "/project/body/@name", "text", "/project/body@servlet/param/#PCDATA");
    assertEquals("2.4", p.getProperty("version"));
    assertEquals("Shop & more", p.getProperty("name"));
    assertEquals("first", p.getProperty("first"));
    // text without a CDATA section counts as PCDATA too
    assertEquals("text without a CDATA section", p.getProperty("text"));
  }

  @Test
  void indexedNavigationCountsFromZero() throws Exception {
    Project p = read("second", "/project/body[1]/@name", "none", "/project/body[3]/@name");
    assertEquals("second", p.getProperty("second"));
    // a dead end gives the expression itself
    assertEquals("/project/body[3]/@name", p.getProperty("none"));
  }

  @Test
  void conditionedNavigationOnIdOrNamedAttribute() throws Exception {
    Project p = read("byId", "/project/body@servlet/@name", "byName", "/project/body@name='third'/@name",
        "noId", "/project/body@name=third/@id");
    assertEquals("second", p.getProperty("byId"));
    assertEquals("third", p.getProperty("byName"));
    assertNull(p.getProperty("noId"));
  }

  @Test
  void malformedExpressionIsSkippedAndMissingFileFails() throws Exception {
    Project p = read("bad", "project/@version", "good", "/project/@version");
    assertNull(p.getProperty("bad"));
    assertEquals("2.4", p.getProperty("good"));
    BuildException e = assertThrows(BuildException.class, () -> read(new File("no-such-file.xml")));
    assertEquals("XML file not present", e.getMessage());
  }
}
