package com.norsanor.ibo.ide.services;

/**
 * Interface for some Utils Service initialization.
 */
public interface ServiceInitializer {

  /**
   * Initializes the UtilsServiceProvider instance.
   */
  void initUtilsServiceProvider();

}
