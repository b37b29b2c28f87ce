package com.norsanor.util.config;

import com.norsanor.util.GenericException;

/**
 * <p>
 * The exception when an error occurs while reading or writing a configuration
 * file
 * </p>
 */
public class ConfigurationException extends GenericException {
  public ConfigurationException(String msg) {
    super(msg);
  }

  /**
   * Keeps the underlying failure as the cause, as loadConfiguration does with parser errors.
   */
  public ConfigurationException(String msg, Throwable nestedThrowable) {
    super(msg, nestedThrowable);
  }
}
