/*
 * Marker subtype of Mapping with no members; value and reference mappings extend it.
 */
package com.norsanor.ibo.mapping;

public interface DatastoreMapping extends Mapping
{
}
