package com.norsanor.ibo.anttasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;

/** The database configuration of the tasks, as a build file declares it through the antlib. */
class DBConfigSelectionTest {

  private static void runTarget(String target) throws Exception {
    File buildFile = new File(DBConfigSelectionTest.class.getResource("dbconfig-build.xml").toURI());
    Project project = new Project();
    project.init();
    project.setBasedir(buildFile.getParent()); // not the "basedir" system property of the test run
    ProjectHelper.configureProject(project, buildFile);
    project.executeTarget(target);
  }

  private static int tables(String database) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:derby:memory:" + database)) {
      ResultSet rs = c.getMetaData().getTables(null, "APP", null, new String[] {"TABLE"});
      int n = 0;
      while (rs.next()) {
        n++;
      }
      return n;
    }
  }

  @Test
  void referencedConfigRunsEveryScriptOfTheFileset() throws Exception {
    runTarget("referenced");
    assertEquals(2, tables("antreferenced"));
  }

  @Test
  void nestedConfigRunsEveryScriptOfTheFileset() throws Exception {
    runTarget("nested");
    assertEquals(2, tables("antnested"));
  }

  @Test
  void nestedAndReferencedTogetherFail() {
    BuildException e = assertThrows(BuildException.class, () -> runTarget("both"));
    assertEquals("Please use either a nested dbconfig element or the dbconfigref attribute", e.getMessage());
  }

  @Test
  void incompleteConfigFails() {
    BuildException e = assertThrows(BuildException.class, () -> runTarget("incomplete"));
    assertEquals("Database configuration is missing", e.getMessage());
  }
}
