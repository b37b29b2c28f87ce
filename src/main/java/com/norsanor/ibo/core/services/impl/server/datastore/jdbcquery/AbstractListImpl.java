/*
 * Presents a query result held in a ResultSetProxy as a java.util.List, read by position through
 * the subclass's get(pos, useCache), which returns null when there is no element at that position.
 * get(int) wraps that call in the thread synchronization service lock and turns a null into
 * IndexOutOfBoundsException. The iterators call get(pos, useCache) directly and stop at the first
 * null. Each instance gets a unique coreId from a shared static counter, which drives equals,
 * hashCode and toString, while close and the real-size queries go through the proxy.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.ThreadSynchronizationService;
import com.norsanor.ibo.core.services.datastore.jdbc.query.JDBCList;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy.ResultSetProxy;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLResult;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public abstract class AbstractListImpl extends AbstractList implements JDBCList, IQLResult {

    /**
     * Shared by all instances, and only read or written inside the synchronized block in the
     * constructor.
     */
    private static long lastCoreId = 0;
    private long coreId;
    private boolean isClosed;
    protected ResultSetProxy resultSetProxy;
    protected int fetchSize;
    private boolean useListCache;
    private ThreadSynchronizationService threadSynchronizationService;
    private IQLQuery iql;

    public AbstractListImpl(NamingService namingService, ResultSetProxy resultSetProxy, int fetchSize, boolean useListCache, IQLQuery iql) {
        // lastCoreId is static, so the increment locks on the AbstractListImpl Class object. Each
        // instance thus gets its own coreId.
        synchronized (AbstractListImpl.class) {
            lastCoreId++;
            coreId = lastCoreId;
        }
        this.resultSetProxy = resultSetProxy;
        this.fetchSize = fetchSize;
        this.useListCache = useListCache;
        // The service is looked up once under the name "SERVICE_THREAD" and cast; get(int) locks
        // and unlocks it around each access.
        threadSynchronizationService = (ThreadSynchronizationService) namingService.getService("SERVICE_THREAD");
        this.iql = iql;

    }

    public boolean bestSupportRealSize() {
        return resultSetProxy.bestSupportRealSize();
    }

    public void close() {
        // The null check makes a second close skip the proxy calls; resources are closed before
        // the proxy itself, and clearing the field drops the reference.
        if (resultSetProxy != null) {
            resultSetProxy.closeResources();
            resultSetProxy.close();
            resultSetProxy = null;
        }
        isClosed = true;
    }

    public boolean equals(Object obj) {
        if (obj == this) return true;
        else if (obj == null || !(obj instanceof AbstractListImpl)) return false;
        // Equality rests on coreId alone, so two lists over the same query are unequal unless they
        // are the same instance.
        return coreId == ((AbstractListImpl) obj).coreId;
    }

    /**
     * Tries to get an object from this list at position 'pos'.
     * @param pos position
     * @param useCache whether the list cache is used
     * @return the mapped Java object, or null if there is none at this position
     */
    public abstract Object get(int pos, boolean useCache);

    public Object get(int pos) {
        if (D.debugIBO_QUERY)
            D.debug("IBO.QUERY", this + ".get (" + pos + ")");
        try {
            threadSynchronizationService.lock();
            if (D.debugIBO_QUERY)
                D.debug("IBO.QUERY", this + ".get(int) pos=" + pos);
            // Only -1 is rejected here; other negative values are passed on to get(pos, useCache).
            if (pos == -1)
                throw new IndexOutOfBoundsException();
            Object candidateObject = get(pos, useListCache);
            // A null from the subclass means no element at pos, reported as an out-of-range index.
            if (candidateObject == null)
                throw new IndexOutOfBoundsException("invalid list index: " + pos);
            return candidateObject;
        } finally {
            threadSynchronizationService.unlock();
        }
    }

    public int hashCode() {
        // The cast keeps the low 32 bits of coreId; equal lists share a coreId and so share this
        // hash.
        return (int) coreId;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public Iterator iterator() {
        return new IteratorImpl();
    }

    public ListIterator listIterator() {
        return new ListIteratorImpl();
    }

    public ListIterator listIterator(int index) {
        throw new UnsupportedOperationException();
    }

    public int realSize() {
        return resultSetProxy.realSize();
    }

    public Object[] toArray() {
        return toJavaCollection().toArray();
    }

    public Object[] toArray(Object[] array) {
        return toJavaCollection().toArray(array);
    }

    private Collection toJavaCollection() {
        // Walks the whole result through the iterator until get returns null, collecting every
        // element; for example, a 10,000-row result gives a 10,000-element array.
        ArrayList al = new ArrayList();
        for (Iterator i = iterator(); i.hasNext();) {
            al.add(i.next());
        }
        return al;
    }

    public String toString() {
        return getClass().getName() + " #" + coreId;
    }

    public IQLQuery getIQL() {
        return iql;
    }

    private class IteratorImpl implements Iterator {

        /**
         * This is the index that the next call to next() reads, and only a successful next() or
         * previous() moves it.
         */
        protected int currentIndex = 0;

        public final boolean hasNext() {
            return hasNext0() != null;
        }

        protected Object hasNext0() {
            // Calls get(pos, useCache) directly, without the lock that get(int) takes; hasNext and
            // next each call it, so one step fetches the same position twice.
            Object ret = get(currentIndex, useListCache);
            if (D.debugIBO_QUERY_JDBC)
                D.debug("IBO.QUERY.JDBC", this + ".hasNext0 returns at index " +
                    currentIndex + " returns " + ret);
            return ret;
        }

        public final Object next() {
            Object o = hasNext0();
            if (o != null) {
                currentIndex++;
                return o;
            }
            throw new NoSuchElementException();
        }

        public final void remove() {
            throw new UnsupportedOperationException("Method remove() not supported.");
        }

    }

    private class ListIteratorImpl extends IteratorImpl implements ListIterator {

        public void add(Object o) {
            throw new UnsupportedOperationException();
        }

        public boolean hasPrevious() {
            return hasPrevious0() != null;
        }

        protected Object hasPrevious0() {
            // At index 0 there is nothing before, so null makes hasPrevious false and previous
            // throw NoSuchElementException.
            if (currentIndex == 0)
                return null;
            Object ret = get(currentIndex - 1, useListCache);

            if (D.debugIBO_QUERY_JDBC)
                D.debug("IBO.QUERY.JDBC", this + ".hasPrevious0 returns at index " +
                    (currentIndex - 1) + " returns " + ret);
            return ret;
        }

        public int nextIndex() {
            return currentIndex;
        }

        public Object previous() {
            Object o = hasPrevious0();
            if (o != null) {
                currentIndex--;
                return o;
            }
            throw new NoSuchElementException();
        }

        public int previousIndex() {
            return currentIndex - 1;
        }

        public void set(Object o) {
            throw new UnsupportedOperationException();
        }

    }

}
