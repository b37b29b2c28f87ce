package com.norsanor.cache;

public class CacheException extends Exception {

  private static final long serialVersionUID = 3114577949889703788L;

  private String m_errorCode;

  private Throwable m_nested;

  /**
   * @param errorCode the error code
   * @param msg the message
   */
  public CacheException(final String errorCode, final String msg) {
    // The nested throwable is never passed to super, so getCause() does not report it. Use
    // getNested() instead.
    super(msg);
    m_errorCode = errorCode;
  }

  /**
   * CTOR
   */
  public CacheException(final String errorCode, final String msg, final Throwable nested) {
    // Chains to the two-argument constructor so that the error code is set in one place only.
    this(errorCode, msg);
    m_nested = nested;
  }

  /**
   * @return the errorCode
   */
  public String getErrorCode() {
    return m_errorCode;
  }

  /**
   * @return the nested
   */
  public Throwable getNested() {
    return m_nested;
  }
}
