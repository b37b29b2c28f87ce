/*
 * Wraps a table reference string and returns it unchanged as its SQL text.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbc.sql;

public class SQLTableReference
{
    private String value;

    public SQLTableReference(String value)
    {
        this.value = value;
    }

    public String toSQL()
    {
        return this.value;
    }

}
