/*
 * Empty marker interface; ReferenceMapping holds arrays of it.
 */
package com.norsanor.ibo.mapping;

public interface Restriction
{
}
