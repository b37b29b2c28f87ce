/*
 * Factory for JDO Query objects. A query can start empty or from a query string and value, a
 * candidate class with an optional collection or filter, another query object, or an extent with
 * an optional filter.
 */
package com.norsanor.ibo.core.services;

import com.norsanor.ibo.exception.LockException;

import java.util.Collection;

import javax.jdo.Extent;
import javax.jdo.PersistenceManager;
import javax.jdo.Query;

public interface QueryService extends Service{
    Query newQuery();
    Query newQuery( String queryString, Object value );
    Query newQuery( Class pcClass );
    Query newQuery( Class pcClass, String filter );
    Query newQuery( Class pcClass, Collection collection );
    Query newQuery( Class pcClass, Collection collection, String filter );
    Query newQuery( Object queryObject );
    Query newQuery( Extent extent );
    Query newQuery( Extent extent, String filter );
    /**
     * Gives the Extent of a class for the given persistence manager; obtaining it can fail with
     * LockException.
     */
    public Extent getExtend( PersistenceManager pm, Class pcClass, boolean literal ) throws LockException;
}
