/*
 * Tests connection configuration storage. A list with one config is stored to bytes, checked for
 * the storage.dtd doctype, loaded back and compared field by field. XML that lacks a required key
 * attribute has to be refused by both XMLStorage and PluginXMLStorage, even after a second
 * instance of each has been built.
 */
package com.norsanor.ibo.metadata.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import com.norsanor.storage.PluginXMLStorage;
import com.norsanor.storage.StorageException;
import com.norsanor.storage.XMLStorage;

import org.junit.jupiter.api.Test;

class ConnectionConfigManagerTest {

  @Test
  void storedConfigurationValidatesAgainstStorageDtdAndLoadsBack() throws Exception {
    ConnectionConfig config = new ConnectionConfig("test");
    config.setUrl("jdbc:derby:memory:cfg;create=true");
    config.setSupportBaseName("dbsupport_derby");
    config.setUserName("app");
    // The path is relative and must come back in the same form, because File equality compares
    // path strings.
    config.setClassPathEntries(new File[] {new File("lib/derby.jar")});
    ConnectionConfigList list = new ConnectionConfigList();
    list.addConfig(config);
    // Naming the default is what lets getDefaultConfig find this config after loading.
    list.setDefaultConfigName("test");

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ConnectionConfigManager.store(out, list);
    assertTrue(out.toString("UTF-8").contains("<!DOCTYPE node SYSTEM \"storage.dtd\">"));

    // The same stored bytes are read back, so this checks the store and load pair against each
    // other without touching a file.
    ConnectionConfig read = ConnectionConfigManager.load(new ByteArrayInputStream(out.toByteArray())).getDefaultConfig();
    assertEquals("jdbc:derby:memory:cfg;create=true", read.getUrl());
    assertEquals("dbsupport_derby", read.getSupportBaseName());
    assertEquals("app", read.getUserName());
    assertArrayEquals(new File[] {new File("lib/derby.jar")}, read.getClassPathEntries());
  }

  @Test
  void invalidContentIsRefusedAfterAnotherStorageWasCreated() throws Exception {
    // an entry without its required key attribute
    byte[] xml = "<?xml version=\"1.0\"?><!DOCTYPE node SYSTEM \"storage.dtd\"><node name=\"db-config\"><entry value=\"derby\"/></node>".getBytes("UTF-8");
    XMLStorage storage = new XMLStorage();
    // The second instance is built and dropped before load, so the check shows that creating
    // another storage does not switch off validation in the first one.
    new XMLStorage();
    assertThrows(StorageException.class, () -> storage.load(new ByteArrayInputStream(xml)));
    PluginXMLStorage pluginStorage = new PluginXMLStorage();
    // The same order as above: a second plugin storage is built before the first one loads.
    new PluginXMLStorage();
    assertThrows(StorageException.class, () -> pluginStorage.load(new ByteArrayInputStream(xml)));
  }
}
