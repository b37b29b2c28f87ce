package com.norsanor.util.config;

/**
 * A tree of named nodes, each holding string values under keys. Paths that start with the
 * separator begin at the root; others begin at the node they are called on. The typed getters and
 * setters in XMLConfigurationNode store values in their string form. They return the default when
 * the key is absent or, for numbers, when the value cannot be parsed.
 */
public interface Configuration {
  /**
   * Splits paths in node() and nodeExists(). A node name containing this character can be read
   * from a file but can never be reached through a path, since every path is split on it.
   */
  public static final char PATH_SEPARATOR_CHAR = '/';

  /**
   * The separator as a String, used for startsWith checks and for joining names in absolutePath().
   * It is built from the char, so the two always agree.
   */
  public static final String PATH_SEPARATOR = new String(new char[]{PATH_SEPARATOR_CHAR});

  /**
   * Returns the name of the node within it's parent
   * @return name of node within the parent
   */
  public String name();

  /**
   * Returns the abolute path to the configuration node
   * @return - the absolute path to the configuration node
   */
  public String absolutePath();

  /**
   * Returns the root configuration node
   * @return the root configuration node
   */
  public Configuration root();

  /**
   * Returns the parent configuration node (may be null)
   * @return the parent configuration node
   */
  public Configuration parent();

  /**
   * Returns the names of all children configuration nodes
   * @return the names of all children configuration nodes
   */
  public String[] childrenNames();

  /**
   * Returns the node at a specific path. If a path doesn't exist, it is
   * created automatically. If the path starts with a '/', it starts at the
   * root node
   * @param path the path to the node
   * @return the Configuration node
   */
  public Configuration node(String path);

  /**
   * Checks if a specific node exists
   * @param path - the path to check
   * @return true, if the node exists false otherwise
   */
  public boolean nodeExists(String path);

  /**
   * Removes the configuration node. The call is ignored, if it is the root node
   */
  public void removeNode();

  /**
   * Returns the keys for all values stored at this node
   * @return the keys for all values stored at this node
   */
  public String[] keys();

  /**
   * Gets the String value of a key
   * @param key - the key to query
   * @param def - the default value of the key
   * @return - if value is found, the value for the key otherwise the default value
   */
  public String get(String key, String def);

  /**
   * Gets the boolean value of a key
   * @param key - the key to query
   * @param def - the default value of the key
   * @return - if value is found, the value for the key otherwise the default value
   */
  public boolean getBoolean(String key, boolean def);

  /**
   * Gets the double value of a key
   * @param key - the key to query
   * @param def - the default value of the key
   * @return - if value is found, the value for the key otherwise the default value
   */
  public double getDouble(String key, double def);

  /**
   * Gets the float value of a key
   * @param key - the key to query
   * @param def - the default value of the key
   * @return - if value is found, the value for the key otherwise the default value
   */
  public float getFloat(String key, float def);

  /**
   * Gets the int value of a key
   * @param key - the key to query
   * @param def - the default value of the key
   * @return - if value is found, the value for the key otherwise the default value
   */
  public int getInt(String key, int def);

  /**
   * Gets the long value of a key
   * @param key - the key to query
   * @param def - the default value of the key
   * @return - if value is found, the value for the key otherwise the default value
   */
  public long getLong(String key, long def);

  /**
   * Sets the String value of a key
   * @param key - the key to query
   * @param value - the value of the key
   */
  public void put(String key, String value);

  /**
   * Sets the boolean value of a key
   * @param key   - the key to query
   * @param value - the value of the key
   */
  public void putBoolean(String key, boolean value);

  /**
   * Sets the double value of a key
   * @param key   - the key to query
   * @param value - the value of the key
   */
  public void putDouble(String key, double value);

  /**
   * Sets the float value of a key
   * @param key   - the key to query
   * @param value - the value of the key
   */
  public void putFloat(String key, float value);

  /**
   * Sets the int value of a key
   * @param key   - the key to query
   * @param value - the value of the key
   */
  public void putInt(String key, int value);

  /**
   * Sets the long value of a key
   * @param key   - the key to query
   * @param value - the value of the key
   */
  public void putLong(String key, long value);

  /**
   * Removes a key from the node
   * @param key - the key to query
   */
  public void remove(String key);

  /**
   * Removes all values from the configuration node
   */
  public void clear();
}
