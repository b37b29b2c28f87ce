package com.norsanor.cache;

public class CacheClosedException extends CacheException {

  private static final long serialVersionUID = 2090800706397695017L;

  /**
   * @param errorCode the error code
   * @param msg the message
   */
  public CacheClosedException(final String errorCode, final String msg) {
    // Passes the code and message on unchanged, so handlers that catch CacheException also catch
    // this.
    super(errorCode, msg);
  }
}
