/*
 * Builds the convenience parts of Node on the primitives that subclasses supply: getValue,
 * putValue, getKeys, removeValue, addNode(String) and getChildNodes. Typed values are stored as
 * their string form and parsed back on read. The parent link is set once, in the constructor.
 */
package com.norsanor.storage;

public abstract class AbstractNode implements Node {

  //---------------------------------------------------------- Variables ----
  private Node parentNode;

  //--------------------------------------------------------- Constructor ---
  public AbstractNode (Node parentNode) {
    this.parentNode = parentNode;
  }

  //---------------------------------------------------------------- Node ---
  public Node getParentNode () {
    return parentNode;
  }

  public boolean hasChildNodes () {
    return getChildNodes ().length != 0;
  }

  public Node addNode (Node node) {
    // A child with the source's name is created and the source's values are copied into it with
    // putAll. Child nodes go through addNodes on the new child, which calls back into this method
    // for each one.
    Node newNode = addNode (node.getName ());
    newNode.putAll (node);
    if (hasChildNodes ()) newNode.addNodes (node.getChildNodes ());
    return newNode;
  }

  public void addNodes (Node[] nodes) {
    for (int i = 0; i < nodes.length; i++) {
      addNode (nodes[i]);
    }
  }

  public boolean getBoolean (String key, boolean def) {
    // Boolean.valueOf treats any text other than "true" (ignoring case) as false, so a stored
    // "yes" returns false rather than def.
    return Boolean.valueOf (getValue (key, new Boolean (def).toString ())).booleanValue ();
  }

  public void clear () {
    // Works from a snapshot of the keys and removes only values; child nodes stay.
    String[] keys = getKeys ();
    for (int i = 0; i < keys.length; i++) {
      removeValue (keys[i]);
    }
  }

  public double getDouble (String key, double def) {
    try {
      return Double.parseDouble (getValue (key, Double.toString (def)));
    } catch (NumberFormatException ex) {}
    return def;
  }

  public float getFloat (String key, float def) {
    try {
      return Float.parseFloat (getValue (key, Float.toString (def)));
    } catch (NumberFormatException ex) {}
    return def;
  }

  public int getInt (String key, int def) {
    // The default is passed as text, so an absent key parses back to def. Text that fails to parse
    // also gives def, e.g. getInt("port", 80) on "abc" returns 80.
    try {
      return Integer.parseInt (getValue (key, Integer.toString (def)));
    } catch (NumberFormatException ex) {}
    return def;
  }

  public long getLong (String key, long def) {
    try {
      return Long.parseLong (getValue (key, Long.toString (def)));
    } catch (NumberFormatException ex) {}
    return def;
  }

  public void putBoolean (String key, boolean value) {
    putValue (key, new Boolean (value).toString ());
  }

  public void putDouble (String key, double value) {
    putValue (key, Double.toString (value));
  }

  public void putFloat (String key, float value) {
    putValue (key, Float.toString (value));
  }

  public void putInt (String key, int value) {
    putValue (key, Integer.toString (value));
  }

  public void putLong (String key, long value) {
    putValue (key, Long.toString (value));
  }

  public void putAll (Node node) {
    String[] keys = node.getKeys ();
    for (int i = 0; i < keys.length; i++) {
      // Each source key is written with putValue, so matching keys here are overwritten and all
      // others are kept.
      putValue (keys[i], node.getValue (keys[i], ""));
    }
  }

}
