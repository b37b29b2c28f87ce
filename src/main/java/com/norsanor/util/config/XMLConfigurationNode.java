/*
 * Presents a DOM element tree as a hierarchical key/value configuration: node elements become
 * child nodes named by their name attribute, and entry elements become key/value pairs on their
 * node. createChildElementWrapper decides which wrapper each element gets, and the casts in the
 * lookups, put and createNode rely on that mapping. Paths are split on '/' and walked child by
 * child from this node or, with a leading '/', from the root, creating missing nodes if asked.
 * Typed getters and setters keep each value as its string form through get and put.
 */
package com.norsanor.util.config;

import com.norsanor.xml.ElementWrapper;

import java.util.StringTokenizer;

import org.w3c.dom.Element;

class XMLConfigurationNode extends ElementWrapper implements Configuration {
  public static final String NODE_ELEMENT = "node";

  public static final String NAME_ATTRIBUTE = "name";

  public static final String ENTRY_ELEMENT = "entry";

  public static final String KEY_ATTRIBUTE = "key";

  public static final String VALUE_ATTRIBUTE = "value";

  /**
   * Wrapper for an entry element holding a key and a value
   */
  private static class XMLConfigurationEntry extends ElementWrapper {
    /**
     *
     * @param node XMLConfigurationNode
     * @param element Element
     */
    XMLConfigurationEntry(XMLConfigurationNode node, Element element) {
      super(node, element);
    }

    /**
     * Entries hold only attributes, so none of their child elements get a wrapper.
     */
    protected ElementWrapper createChildElementWrapper(Element childElement) {
      return null;
    }
  }

  /**
   * @param parent  XMLConfigurationNode
   * @param element Element
   */
  public XMLConfigurationNode(XMLConfigurationNode parent, Element element) {
    super(parent, element);
  }

  public String name() {
    return getAttributeValue(NAME_ATTRIBUTE);
  }

  public String absolutePath() {
    String path = null;

    // Walks from this node up to the root, prepending each name. Example: nodes a then b under the
    // root give "b", "a/b", then "/a/b" because the root's name is empty; the root alone gives "",
    // which gets the leading '/' below.
    for (Configuration node = this; node != null;
         node = node.parent()) {
      if (path != null) {
        path = node.name() + PATH_SEPARATOR + path;
      }
      else {
        path = node.name();
      }
    }
    return path.startsWith(PATH_SEPARATOR) ? path : PATH_SEPARATOR + path;
  }

  public Configuration root() {
    Configuration node = this;
    while (node.parent() != null) {
      node = node.parent();
    }
    return node;
  }

  public Configuration parent() {
    return (XMLConfigurationNode) getParentWrapper();
  }

  public Configuration node(String pathName) {
    String path[] = getPath(pathName);
    // getPath drops the separators, so "/a/b" and "a/b" walk the same names, only from different
    // start nodes.
    if (pathName.startsWith(PATH_SEPARATOR)) {
      return findNode((XMLConfigurationNode) root(), path, true);
    }
    else {
      return findNode(this, path, true);
    }
  }

  public boolean nodeExists(String pathName) {
    String path[] = getPath(pathName);
    if (pathName.startsWith(PATH_SEPARATOR)) {
      return findNode((XMLConfigurationNode) root(), path, false) != null;
    }
    else {
      return findNode(this, path, false) != null;
    }
  }

  public String[] childrenNames() {
    XMLConfigurationNode[] childNodes = (XMLConfigurationNode[]) getChildWrappersByClass(XMLConfigurationNode.class);
    String names[] = new String[childNodes.length];
    for (int i = 0; i < childNodes.length; i++) {
      names[i] = childNodes[i].name();
    }
    return names;
  }

  public void removeNode() {
    XMLConfigurationNode parent = (XMLConfigurationNode) parent();
    if (parent != null) {
      parent.removeChildWrapper(this);
    }
  }

  public String[] keys() {
    XMLConfigurationEntry[] entryNodes = (XMLConfigurationEntry[]) getChildWrappersByClass(XMLConfigurationEntry.class);
    String keys[] = new String[entryNodes.length];
    for (int i = 0; i < entryNodes.length; i++) {
      keys[i] = entryNodes[i].getAttributeValue(KEY_ATTRIBUTE);
    }
    return keys;
  }

  public String get(String key, String def) {
    XMLConfigurationEntry entry = getEntry(key);
    if (entry != null) {
      return entry.getAttributeValue(VALUE_ATTRIBUTE, def);
    }
    else {
      return def;
    }
  }

  public boolean getBoolean(String key, boolean def) {
    // Boolean.valueOf yields true only for "true" in any case, so a stored value such as "yes"
    // reads as false, not as def.
    return (Boolean.valueOf(get(key, new Boolean(def).toString()))).booleanValue();
  }

  public double getDouble(String key, double def) {
    try {
      // As in the other numeric getters, a stored value that cannot be parsed falls back to def,
      // and a missing key parses def's own string form.
      return Double.parseDouble(get(key, Double.toString(def)));
    }
    catch (NumberFormatException ex) {
      return def;
    }
  }

  public float getFloat(String key, float def) {
    try {
      return Float.parseFloat(get(key, Float.toString(def)));
    }
    catch (NumberFormatException ex) {
      return def;
    }
  }

  public int getInt(String key, int def) {
    try {
      return Integer.parseInt(get(key, Integer.toString(def)));
    }
    catch (NumberFormatException ex) {
      return def;
    }
  }

  public long getLong(String key, long def) {
    try {
      return Long.parseLong(get(key, Long.toString(def)));
    }
    catch (NumberFormatException ex) {
      return def;
    }
  }

  public void put(String key, String value) {
    // An existing entry is updated in place, so put never adds a second entry for a key it finds;
    // a new entry element is appended and given its key attribute first.
    XMLConfigurationEntry entry = getEntry(key);
    if (entry == null) {
      entry = (XMLConfigurationEntry) addChildWrapper(XMLConfigurationNode.ENTRY_ELEMENT);
      entry.setAttributeValue(KEY_ATTRIBUTE, key);
    }
    entry.setAttributeValue(VALUE_ATTRIBUTE, value);
  }

  public void putBoolean(String key, boolean value) {
    put(key, new Boolean(value).toString());
  }

  public void putDouble(String key, double value) {
    put(key, Double.toString(value));
  }

  public void putFloat(String key, float value) {
    put(key, Float.toString(value));
  }

  public void putInt(String key, int value) {
    put(key, Integer.toString(value));

  }

  public void putLong(String key, long value) {
    put(key, Long.toString(value));
  }

  public void remove(String key) {
    XMLConfigurationEntry entry = getEntry(key);
    if (entry != null) {
      removeChildWrapper(entry);
    }
  }

  public void clear() {
    String[] keys = keys();
    for (int i = 0; i < keys.length; i++) {
      // getEntry reads a missing key attribute as "", so entries without a key are removed through
      // the empty key.
      remove(keys[i] == null ? "" : keys[i]);
    }
  }

  protected String[] getPath(String pathName) {
    // StringTokenizer skips empty tokens, so "/a//b/" gives {"a", "b"}, and "" or "/" gives no
    // names, for which findNode returns its start node.
    StringTokenizer st = new StringTokenizer(pathName, PATH_SEPARATOR);
    int i = 0;
    String[] path = new String[st.countTokens()];
    while (st.hasMoreTokens()) {
      path[i] = st.nextToken();
      i++;
    }
    return path;
  }

  protected XMLConfigurationNode findLocalNode(XMLConfigurationNode parentNode, String name) {
    // Searches the children of the node it is called on; the first child with a matching name
    // wins.
    XMLConfigurationNode childNodes[] = (XMLConfigurationNode[]) getChildWrappersByClass(XMLConfigurationNode.class);
    for (int i = 0; i < childNodes.length; i++) {
      if (childNodes[i].name().equals(name)) {
        return childNodes[i];
      }
    }
    return null;
  }

  protected XMLConfigurationNode findNode(XMLConfigurationNode startNode, String path[], boolean create) {
    XMLConfigurationNode node = startNode;

    for (int i = 0; i < path.length; i++) {
      // Each step descends one level; without create, the first missing name ends the walk with
      // null, which nodeExists turns into false.
      XMLConfigurationNode child = node.findLocalNode(node, path[i]);
      if (child != null) {
        node = child;
      }
      else if (create) {
        // A new node has no children, so every later name is missing too and the rest of the path
        // becomes a chain of new nodes.
        node = node.createNode(path[i]);
      }
      else {
        return null;
      }
    }
    return node;
  }

  protected XMLConfigurationNode createNode(String name) {
    XMLConfigurationNode newNode = (XMLConfigurationNode) addChildWrapper(XMLConfigurationNode.NODE_ELEMENT);
    newNode.setAttributeValue(NAME_ATTRIBUTE, name);
    return newNode;
  }

  protected ElementWrapper createChildElementWrapper(Element childElement) {
    // Node and entry elements get the two wrapper types that the casts elsewhere expect; any other
    // element gets none.
    if (childElement.getNodeName().equals(XMLConfigurationNode.NODE_ELEMENT)) {
      return new XMLConfigurationNode(this, childElement);
    }
    else if (childElement.getNodeName().equals(XMLConfigurationNode.ENTRY_ELEMENT)) {
      return new XMLConfigurationEntry(this, childElement);
    }
    else {
      return null;
    }
  }

  protected XMLConfigurationEntry getEntry(String key) {
    XMLConfigurationEntry entryNodes[] = (XMLConfigurationEntry[]) getChildWrappersByClass(XMLConfigurationEntry.class);
    for (int i = 0; i < entryNodes.length; i++) {
      // "" stands in for a missing key attribute; the first entry with the key is returned, so
      // later duplicates in a loaded file are ignored by get, put and remove.
      if (entryNodes[i].getAttributeValue(KEY_ATTRIBUTE, "").equals(key)) {
        return entryNodes[i];
      }
    }
    return null;
  }
}
