/*
 * Exposes a parameter's name, value and int type as accessors.
 */
package com.norsanor.ibo.core.services.datastore.jdbc;

public interface NamedParameter
{
    public abstract String getName();

    public abstract Object getValue();

    public abstract int getType();
}
