/*
 * Signals a failed value exchange as an unchecked JDOException, so callers need not declare it.
 */
package com.norsanor.ibo.jdbc;

import javax.jdo.JDOException;

public class ExchangeException extends JDOException
{
  private static final long serialVersionUID = 3393593596310813089L;

  public ExchangeException()
  {
    super();
  }

  public ExchangeException(String msg)
  {
    super(msg);
  }
}
