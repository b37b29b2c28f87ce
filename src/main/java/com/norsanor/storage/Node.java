package com.norsanor.storage;

/**
 * An interface to store a collection of key-value pairs and subnodes.
 */
public interface Node {

  /**
   * Sets the name of the node.
   */
  public void setName (String name);

  /**
   * Gets the name of the node.
   */
  public String getName ();

  /**
   * Gets the parent object of this node. May return <b>null</b> if the current node is root.
   */
  public Node getParentNode ();

  /**
   * Returns <b>true</b> if this node has any child nodes.
   */
  public boolean hasChildNodes ();

  /**
   * Returns a child node by a given name. If no such node is found this method may return
   * <b>null</b> or may add a new node to the list with the given name.
   */
  public Node getChildNode (String name);

  /**
   * Gets the child nodes with the given name. May return an empty array if no such child node
   * is found.
   */
  public Node[] getChildNodes (String name);

  /**
   * Returns all the child nodes of this node. May return an empty array if the node is a leaf.
   */
  public Node[] getChildNodes ();

  /**
   * Creates a new childnode with a given name.
   */
  public Node addNode (String name);

  /**
   * Copies the values and optionally the subnodes of a given node.
   */
  public Node addNode (Node node);

  /**
   * A shortcut for adding nodes.
   */
  public void addNodes (Node[] nodes);

  /**
   * Removes a child node. This method has no effect if a node is a leaf.
   */
  public boolean removeNode (Node node);

  /**
   * Gets all keys.
   */
  public String[] getKeys ();

  /**
   * Return true if a value with a given key is found.
   */
  public boolean hasValue (String key);

  /**
   * Removes a value paired with a given key.
   */
  public boolean removeValue (String key);

  /**
   * Removes all content of this node.
   */
  public void clear ();

  /**
   * Gets the value paired with a given key.
   */
  public String getValue (String key, String def);

  /**
   * Helper method to simulate the behaviour of the Preferences class.
   */
  public boolean getBoolean (String key, boolean def);

  /**
   * In AbstractNode, a missing key or unparseable text yields def instead of an exception.
   */
  public double getDouble (String key, double def);

  public float getFloat (String key, float def);

  /**
   * In AbstractNode, text such as "1.5" does not parse as an int and yields def.
   */
  public int getInt (String key, int def);

  public long getLong (String key, long def);

  /**
   * Creates or updates a key <-> value pair.
   */
  public void putValue (String key, String value);

  /**
   * Helper method to simulate the behaviour of the Preferences class.
   */
  public void putBoolean (String key, boolean value);

  /**
   * In AbstractNode, values are stored as their decimal text and read back with the matching
   * getter.
   */
  public void putDouble (String key, double value);

  public void putFloat (String key, float value);

  /**
   * In AbstractNode, the stored text of 42 is "42", readable with getInt, getLong or getDouble.
   */
  public void putInt (String key, int value);

  public void putLong (String key, long value);

  /**
   * Merges a given node with this node.
   */
  public void putAll (Node node);
}
