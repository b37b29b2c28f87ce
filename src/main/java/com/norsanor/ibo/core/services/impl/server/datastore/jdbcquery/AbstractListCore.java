/*
 * Abstract base for positional access to query results, returning raw rows or object ids by index.
 * Unless overridden, size() reports Integer.MAX_VALUE, bestSupportRealSize() reports false and
 * realSize() throws UnsupportedOperationException, so a false from bestSupportRealSize goes with a
 * realSize that throws.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.ResultSetUtilities;

import java.sql.SQLException;

public abstract class AbstractListCore {

    public abstract ResultSetUtilities.RawResultSet getRawObject(int pos) throws SQLException;

    public abstract Object getObjectId(int pos) throws SQLException;

    public abstract Object getObjectId(int pos, Class hierarchyMember) throws SQLException;

    public abstract ResultSetUtilities.RawResultSet getRawObject(int pos, Class requiredBaseClass) throws SQLException;

    public int size() {
        return Integer.MAX_VALUE;
    }

    public boolean bestSupportRealSize() {
        return false;
    }

    public int realSize() {
        throw new UnsupportedOperationException();
    }

    public abstract void close();

    public abstract boolean isClosed();

}
