/*
 * Marker subtype of Mapping with no members of its own.
 */
package com.norsanor.ibo.mapping;

public interface TransactionalMapping extends Mapping
{
}
