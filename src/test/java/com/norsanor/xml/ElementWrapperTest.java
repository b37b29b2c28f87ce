/*
 * Builds an XMLStorage tree whose node and entry children are interleaved and checks XMLNode's
 * child wrapper methods: filtering by class in document order, single lookup, insertion and
 * removal. names labels each child by its element name plus its name attribute for nodes or its
 * key for entries.
 */
package com.norsanor.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsanor.storage.XMLNode;
import com.norsanor.storage.XMLStorage;

import org.junit.jupiter.api.Test;

class ElementWrapperTest {

  private static String[] names(ElementWrapper parent) {
    ElementWrapper[] children = parent.getChildWrappers();
    String[] result = new String[children.length];
    for (int i = 0; i < children.length; i++) {
      ElementWrapper c = children[i];
      result[i] = c.getElement().getNodeName() + ":" + c.getAttributeValue(c instanceof XMLNode ? "name" : "key");
    }
    return result;
  }

  @Test
  void childWrappersByClassAddInsertRemove() throws Exception {
    XMLNode root = (XMLNode) new XMLStorage().createRoot("root");
    root.addNode("a");
    root.putValue("k1", "v1");
    root.addNode("b");
    root.putValue("k2", "v2");

    XMLNode[] nodes = (XMLNode[]) root.getChildWrappersByClass(XMLNode.class);
    assertEquals(2, nodes.length);
    assertEquals("a", nodes[0].getName());
    assertEquals("b", nodes[1].getName());
    // With two node children the single lookup throws; with none it returns null.
    assertThrows(XMLException.class, () -> root.getChildWrapperByClass(XMLNode.class));

    ((XMLNode) root.insertChildWrapper("node", true)).setName("c");
    // The inserted node lands after the last node child b and before the trailing entry k2.
    assertArrayEquals(new String[] {"node:a", "entry:k1", "node:b", "node:c", "entry:k2"}, names(root));

    XMLNode child = (XMLNode) root.getChildNode("a");
    assertNull(child.getChildWrapperByClass(XMLNode.class));
    child.putValue("x", "1");
    ((XMLNode) child.insertChildWrapper("node", true)).setName("first");
    // With no node children yet, the new node goes after the entry x.
    assertArrayEquals(new String[] {"entry:x", "node:first"}, names(child));

    // Removing b returns true; a wrapper from another parent returns false and leaves root
    // unchanged.
    assertTrue(root.removeChildWrapper(root.getChildWrappersByClass(XMLNode.class)[1]));
    assertFalse(root.removeChildWrapper(child.getChildWrappers()[0]));
    assertArrayEquals(new String[] {"node:a", "entry:k1", "node:c", "entry:k2"}, names(root));
  }
}
