package com.norsanor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OrderedMapTest {

  @Test
  void putReplaceKeepsPosition() {
    OrderedMap map = new OrderedMap();
    map.put("b", "1");
    map.put("a", "2");
    map.put("c", "3");
    assertEquals("1", map.put("b", "4"));
    assertEquals(3, map.size());
    assertEquals("b", map.getKeyAt(0));
    assertEquals("4", map.getValueAt(0));
    map.remove("a");
    assertEquals(1, map.keys().indexOf("c"));
    assertEquals("3", map.getValueAt(1));
  }
}
