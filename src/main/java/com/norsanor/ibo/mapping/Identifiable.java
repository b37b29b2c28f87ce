/*
 * Gives an item an id, which EnumFactory uses as its map key.
 */
package com.norsanor.ibo.mapping;

public interface Identifiable
{
  Object getId();
}
