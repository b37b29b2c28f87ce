/*
 * Answers a JDOQL query from the cache alone. It collects shared-cache objects of the base class,
 * and of subclasses when included, skipping deleted ones unless the query ignores the cache and is
 * not an extent query; when the cache is not ignored it then adds transaction objects not yet
 * collected. The candidates are filtered by InMemoryQuery, and its result is copied into a
 * closeable DefaultList, with a null or non-list result giving an empty list.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.dev.DevUtils;
import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.cache.CacheService;
import com.norsanor.ibo.core.Closeable;
import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.query.memory.InMemoryQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.jdo.spi.PersistenceCapable;

public class JDOQLInMemoryQueryExecHandler extends AbstractQueryExecHandler
{

    public JDOQLInMemoryQueryExecHandler(JDBCServiceProvider provider)
    {
        super(provider);
    }

    public List execute(Object q)
    {
        // Anything other than a non-null JDOQLQueryImpl is rejected with [IBO#3024].
        if (q == null || !(q instanceof JDOQLQueryImpl))
        {
            throw ExceptionManager.createRuntimeException("IBO.QUERY.MEMORY", "[IBO#3024]", "expected=JDOQLQuery; provided=" + q);
        }

        CacheService cs = provider.getCacheService();
        JDOQLQueryImpl query = (JDOQLQueryImpl) q;
        Class c = query.getBaseClass();
        PersistenceCapable[] pcs = cs.getAllFromShared();
        List ret = new ArrayList();

        if (pcs == null && D.debugIBO_QUERY_MEMORY)
        {
            D.debug("IBO.QUERY.MEMORY", this + " getPCS return null");
        }
        if (pcs != null)
        {
            for (int i = 0; i < pcs.length; i++)
            {
                PersistenceCapable pc = pcs[i];
                Class pcClass = pc.getClass();
                // A deleted object is kept only when the query ignores the cache and does not come
                // from an extent.
                if (!pc.jdoIsDeleted() || (!query.isQueryFromExtent() && query.getIgnoreCache()))
                {
                    // The exact base class always matches; a subclass instance matches only when
                    // the query includes subclasses.
                    if (pcClass.equals(c))
                    {
                        ret.add(pcs[i]);
                    }
                    else if (c.isAssignableFrom(pcClass) && ((JDOQLQueryImpl) q).isIncludeSubclasses())
                    {
                        ret.add(pcs[i]);
                    }
                }
            }
        }

        if (!query.getIgnoreCache())
        {

            List inserted = getMatchingTx(query);
            if (inserted != null)
            {
                Iterator iter = inserted.iterator();
                while (iter.hasNext())
                {
                    Object o = iter.next();
                    // contains relies on equals, so objects already taken from the shared cache
                    // are not added twice; the check scans the whole list for every candidate.
                    if (!ret.contains(o))
                    {
                        ret.add(o);
                    }
                }
            }

        }

        InMemoryQuery imq = new InMemoryQuery(InMemoryQuery.ACCEPT_ALL);
        Object o = imq.execute(ret, (JDOQLQueryImpl) q);

        if (o == null)
        {
            return new DefaultList(this, new ArrayList());
        }
        if (!(o instanceof List))
        {
            return new DefaultList(this, new ArrayList());
        }

        return new DefaultList(this, (List) o);
    }

    public void close()
    {
    }

    /**
     * A copy of the result list that also satisfies Closeable; close does nothing and the handler
     * is only held as a reference.
     */
    static class DefaultList extends ArrayList implements Closeable
    {
        private static final long serialVersionUID = -3450945393828981034L;
        private final JDOQLInMemoryQueryExecHandler handler;

        public DefaultList(JDOQLInMemoryQueryExecHandler handler, Collection c)
        {
            super(c);
            this.handler = handler;
        }

        public void close()
        {
        }
    }

    // -- TRANSACTION MANAGEMENT --

    private List getMatchingTx(JDOQLQueryImpl query)
    {
        CacheService cs = provider.getCacheService();
        // Reads all cached objects rather than only the shared ones, keeping those that are
        // persistent, not deleted and assignable to the base class; without subclass inclusion,
        // objects whose class extends the base are dropped, leaving the exact class.
        PersistenceCapable[] pcs = cs.getAll();
        List newElements = new LinkedList();
        if (pcs != null)
        {

            for (int i = 0; i < pcs.length; i++)
            {
                PersistenceCapable pc = pcs[i];
                if (pc.jdoIsPersistent() && !pc.jdoIsDeleted() && query.getBaseClass().isAssignableFrom(pc.getClass()))
                {
                    if (query.isIncludeSubclasses() || (!query.isIncludeSubclasses() && !isSubclass(query.getBaseClass(), pc.getClass())))
                    {
                        newElements.add(pc);
                    }
                }
            }
        }

        return newElements;
    }

    private boolean isSubclass(Class base, Class value)
    {
        // The subclass test compares by the base class's name through DevUtils.extendsClass.
        return DevUtils.extendsClass(value, base.getName());
    }

}
