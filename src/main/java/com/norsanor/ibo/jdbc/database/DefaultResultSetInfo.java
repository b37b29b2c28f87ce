/*
 * Adds no members, so all behaviour comes from AbstractResultSetInfo unchanged.
 */
package com.norsanor.ibo.jdbc.database;

public final class DefaultResultSetInfo extends AbstractResultSetInfo
{
}
