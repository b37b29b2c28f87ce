package com.norsanor.util.config;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Creates, reads and writes Configuration trees in a stream format chosen by the implementation.
 * The XML implementation stores only configurations it created itself and rejects any other class
 * with IllegalArgumentException.
 */
public interface ConfigurationFactory {
  /**
   * Creates a new, empty configuration
   * @return a new, empty configuration
   * @throws ConfigurationException - error while creating the configuration
   */
  public Configuration createConfiguration() throws ConfigurationException;

  /**
   * Reads a configuration from an input stream
   * @param in - the input stream containing the configuration
   * @return the loaded configuration
   * @throws ConfigurationException - error while loading the configuration
   */
  public Configuration loadConfiguration(InputStream in) throws ConfigurationException;

  /**
   * Stores a configuration into an output stream
   * @param config - the configuration to store
   * @param out    - the output stream where the configuration should be stored
   * @throws ConfigurationException - error while storing the configuration
   */
  public void storeConfiguration(Configuration config, OutputStream out) throws ConfigurationException;
}
