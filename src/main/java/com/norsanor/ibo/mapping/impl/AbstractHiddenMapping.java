package com.norsanor.ibo.mapping.impl;

/**
 * Base of the hidden value mappings (type info, lock value, hidden key columns). Their field
 * numbers are negative, and AbstractValueMapping reads and writes them through the instance
 * manager like any other value.
 */
public abstract class AbstractHiddenMapping
  extends AbstractValueMapping
  implements com.norsanor.ibo.mapping.HiddenMapping {

  public AbstractHiddenMapping() {
    // Makes isHidden return true.
    setHidden(true);
  }
}
