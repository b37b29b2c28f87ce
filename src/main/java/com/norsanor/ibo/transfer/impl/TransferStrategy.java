/*
 * Per-operation step: transferFields returns field values keyed by Mapping to follow, and
 * getInstance gives a root's result.
 */
package com.norsanor.ibo.transfer.impl;

import java.util.Map;

import javax.jdo.spi.PersistenceCapable;

public interface TransferStrategy {
    public Map transferFields(PersistenceCapable instance);
    public PersistenceCapable getInstance(PersistenceCapable pc);
}
