package com.norsanor.ibo.metadata.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.jupiter.api.Test;

class ConnectionConfigManagerTest {

  @Test
  void storedConfigurationValidatesAgainstStorageDtdAndLoadsBack() throws Exception {
    ConnectionConfig config = new ConnectionConfig("test");
    config.setUrl("jdbc:derby:memory:cfg;create=true");
    config.setSupportBaseName("dbsupport_derby");
    config.setUserName("app");
    config.setClassPathEntries(new File[] {new File("lib/derby.jar")});
    ConnectionConfigList list = new ConnectionConfigList();
    list.addConfig(config);
    list.setDefaultConfigName("test");

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ConnectionConfigManager.store(out, list);
    assertTrue(out.toString("UTF-8").contains("<!DOCTYPE node SYSTEM \"storage.dtd\">"));

    ConnectionConfig read = ConnectionConfigManager.load(new ByteArrayInputStream(out.toByteArray())).getDefaultConfig();
    assertEquals("jdbc:derby:memory:cfg;create=true", read.getUrl());
    assertEquals("dbsupport_derby", read.getSupportBaseName());
    assertEquals("app", read.getUserName());
    assertArrayEquals(new File[] {new File("lib/derby.jar")}, read.getClassPathEntries());
  }
}
