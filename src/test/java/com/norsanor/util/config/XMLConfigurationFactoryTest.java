/*
 * Round-trips Configuration trees through XMLConfigurationFactory's store and load. The first test
 * builds nested nodes with typed values, text needing escapes and a removed node, stores them to
 * bytes and compares the reloaded tree. The second stores a document read with a PUBLIC and SYSTEM
 * doctype and expects the output to load again. The third expects a bare entry under config to be
 * refused with ConfigurationException.
 */
package com.norsanor.util.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class XMLConfigurationFactoryTest {

  @Test
  void storeThenLoadGivesTheSameTree() throws Exception {
    XMLConfigurationFactory factory = new XMLConfigurationFactory();
    Configuration config = factory.createConfiguration();
    // An absolute path creates the missing parents, so /db exists after this line.
    config.node("/db/main").put("url", "jdbc:derby:memory:x");
    config.node("/db/main").putInt("pool", 5);
    config.node("/db/second").put("user", "Grüße & <Ωmega>");
    config.node("/ui").putBoolean("visible", true);
    // node creates /obsolete and removeNode deletes it, so the stored tree must not contain it.
    config.node("/obsolete").removeNode();

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    factory.storeConfiguration(config, out);
    Configuration loaded = factory.loadConfiguration(new ByteArrayInputStream(out.toByteArray()));

    assertArrayEquals(new String[] {"db", "ui"}, loaded.childrenNames());
    assertArrayEquals(new String[] {"main", "second"}, loaded.node("db").childrenNames());
    // The root accepts both absolute paths such as /db/main and relative ones such as ui.
    assertEquals("jdbc:derby:memory:x", loaded.node("/db/main").get("url", null));
    assertEquals(5, loaded.node("/db/main").getInt("pool", 0));
    assertEquals("Grüße & <Ωmega>", loaded.node("/db/second").get("user", null));
    assertEquals(true, loaded.node("ui").getBoolean("visible", false));
    assertFalse(loaded.nodeExists("obsolete"));
  }

  @Test
  void documentWithPublicAndSystemIdIsStoredReadable() throws Exception {
    XMLConfigurationFactory factory = new XMLConfigurationFactory();
    byte[] xml = ("<?xml version=\"1.0\"?><!DOCTYPE config PUBLIC \"-//Example//DTD Config//EN\" \"config.dtd\">"
        + "<config><node name=\"db\"><entry key=\"url\" value=\"jdbc:derby:memory:x\"/></node></config>").getBytes("UTF-8");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Loading and storing once, then loading the stored bytes, shows the written doctype and
    // content can still be read.
    factory.storeConfiguration(factory.loadConfiguration(new ByteArrayInputStream(xml)), out);

    Configuration loaded = factory.loadConfiguration(new ByteArrayInputStream(out.toByteArray()));
    assertEquals("jdbc:derby:memory:x", loaded.node("/db").get("url", null));
  }

  @Test
  void invalidDocumentIsRefused() throws Exception {
    XMLConfigurationFactory factory = new XMLConfigurationFactory();
    byte[] xml = "<?xml version=\"1.0\"?><!DOCTYPE config SYSTEM \"config.dtd\"><config><entry/></config>".getBytes("UTF-8");
    assertThrows(ConfigurationException.class, () -> factory.loadConfiguration(new ByteArrayInputStream(xml)));
  }
}
