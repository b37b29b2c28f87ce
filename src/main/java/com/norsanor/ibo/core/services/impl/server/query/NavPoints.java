/*
 * Empty marker interface that declares no members of its own.
 */
package com.norsanor.ibo.core.services.impl.server.query;

public interface NavPoints
{
}
