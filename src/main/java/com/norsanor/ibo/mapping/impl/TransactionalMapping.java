/*
 * A mapping whose persistence modifier is 1, which the base class reports as transactional.
 */
package com.norsanor.ibo.mapping.impl;

public class TransactionalMapping extends AbstractMapping implements com.norsanor.ibo.mapping.TransactionalMapping {
  public TransactionalMapping() {
    setPersistenceModifier(1);
  }
}
