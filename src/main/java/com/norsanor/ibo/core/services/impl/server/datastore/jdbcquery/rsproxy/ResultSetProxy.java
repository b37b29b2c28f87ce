/*
 * Cursor-style view over query results offering sequential iteration, positional access, size
 * queries and release of resources.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy;

public interface ResultSetProxy {

    Object current();

    int getCurrentIndex();

    Object get(int userPos);

    boolean hasNext();

    Object next();

    boolean validateCurrent();

    boolean bestSupportRealSize();

    int realSize();

    int size();

    void close();

    void closeResources();

}
