/*
 * Marker subtype of ReferenceMapping that adds no members of its own.
 */
package com.norsanor.ibo.mapping;

public interface DirectReferenceMapping extends ReferenceMapping
{
}
