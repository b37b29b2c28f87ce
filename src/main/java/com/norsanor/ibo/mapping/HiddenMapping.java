/*
 * Marker subtype of ValueMapping with no members of its own.
 */
package com.norsanor.ibo.mapping;

public interface HiddenMapping extends ValueMapping
{
}
