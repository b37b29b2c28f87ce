/*
 * Thrown when enhancement cannot go on, for example on an unsupported target version; message and
 * possibly null cause pass to the superclass.
 */
package com.norsanor.ibo.enhancer;

import com.norsanor.util.GenericRuntimeException;

public class EnhancerException extends GenericRuntimeException {

  private static final long serialVersionUID = 1175228339888536576L;

  public EnhancerException(String msg, Exception nested) {
    super(msg, nested);
  }

}
