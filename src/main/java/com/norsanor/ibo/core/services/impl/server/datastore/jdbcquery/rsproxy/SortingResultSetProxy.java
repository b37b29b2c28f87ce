/*
 * Merges two or more ResultSetProxy instances into one stream of persistent objects and drops any
 * object id already delivered. With no ORDER BY segments the proxies are drained one after
 * another; with ordering, each step picks the smallest current object across the proxies using a
 * QueryComparator. Once only one proxy can still deliver, iteration switches to reading that proxy
 * directly while still skipping recorded ids. hasNext prefetches into nextObject and next consumes
 * it, so the two calls may interleave freely.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy;

import com.norsanor.ibo.core.services.datastore.jdbc.JDBCServiceProvider;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.memory.QueryComparator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.jdo.spi.PersistenceCapable;

public class SortingResultSetProxy implements ResultSetProxy {

    /**
     * strategy holds one of these values, and it changes at run time as proxies run out.
     */
    private final static int STRATEGY_SINGLE = 0;
    private final static int STRATEGY_SEQUENTIAL = 1;
    private final static int STRATEGY_MIX = 2;
    private final static int STRATEGY_EMPTY = 3;

    private ResultSetProxy[] rsProxies;
    private QueryComparator comparator;

    /**
     * Index of the proxy that delivered the current object; it is -1 in ordered mode until a proxy
     * is chosen.
     */
    private int currentRsProxy;
    /**
     * Proxy chosen by hasNext in ordered mode; next moves it into currentRsProxy.
     */
    private int nextRsProxy;

    private PersistenceCapable currentObject = null;

    private PersistenceCapable nextObject = null;

    /**
     * Ids already delivered or rejected, which every proxy must skip.
     */
    private Set duplicateOids;

    private int strategy;

    public SortingResultSetProxy(IQLQuery query, List rsProxies, JDBCServiceProvider provider) {
        super();
        if (rsProxies != null && rsProxies.size() >= 2) {
            this.rsProxies = (ResultSetProxy[]) rsProxies.toArray(new ResultSetProxy[rsProxies.size()]);
            currentRsProxy = -1;
            nextRsProxy = -1;

            duplicateOids = new HashSet();

            // Ordered results need a merge across the proxies, while unordered ones can simply be
            // concatenated.
            if (query.getOrderByPart().getOrderBySegments().length > 0) {
                strategy = STRATEGY_MIX;
                comparator = new QueryComparator(query.getOrderByPart().getOrderBySegments());
            } else {
                strategy = STRATEGY_SEQUENTIAL;
                currentRsProxy = 0;
            }
        } else {
            throw new IllegalStateException("at least two proxies required");
        }
    }

    public Object get(int userPos) {
        // Positions interleave the proxies: with two proxies, position 5 maps to proxy 1 (5%2) and
        // index 2 (5/2).
        int rsProxy = userPos % rsProxies.length;
        int index = userPos / rsProxies.length;
        return rsProxies[rsProxy].get(index);
    }

    public Object current() {
        if (currentRsProxy != -1) {
            return rsProxies[currentRsProxy].current();
        } else {
            return null;
        }
    }

    /**
     * Advances the proxy until it yields an object that passes validateCurrent, or returns null
     * once the proxy is exhausted; ids of rejected objects are recorded so that the other proxies
     * skip them too.
     */
    private PersistenceCapable getNextCandidate(ResultSetProxy proxy) {

        PersistenceCapable candidateFromProxy = null;
        boolean isValid = false;
        do {
            candidateFromProxy = (PersistenceCapable) proxy.next();
            if (candidateFromProxy != null) {
                isValid = proxy.validateCurrent();
                if (!isValid) {
                    duplicateOids.add(candidateFromProxy.jdoGetObjectId());
                }
            }
        } while (candidateFromProxy != null && !isValid);
        return candidateFromProxy;
    }

    public boolean hasNext() {
        // A prefetched object is kept until next consumes it, so repeated hasNext calls do not
        // advance any proxy.
        if (nextObject == null) {
            switch (strategy) {
            case STRATEGY_SINGLE: {
                PersistenceCapable candidateFromProxy = null;
                // Skips both ids that were already delivered and objects the proxy itself rejects.
                do {
                    candidateFromProxy = (PersistenceCapable) rsProxies[currentRsProxy].next();
                } while (candidateFromProxy != null
                        && (duplicateOids.contains(candidateFromProxy.jdoGetObjectId()) || !rsProxies[currentRsProxy]
                                .validateCurrent()));

                nextObject = candidateFromProxy;
                break;
            }
            case STRATEGY_SEQUENTIAL: {
                PersistenceCapable candidateFromProxy = null;
                do {
                    candidateFromProxy = getNextCandidate(rsProxies[currentRsProxy]);
                    // On exhaustion it moves on to the next proxy, and reaching the last proxy
                    // switches to single mode because no proxy follows it.
                    if (candidateFromProxy == null) {
                        if (currentRsProxy == rsProxies.length - 1) {
                            break;
                        }
                        currentRsProxy++;
                        if (currentRsProxy == rsProxies.length - 1) {
                            strategy = STRATEGY_SINGLE;
                        }
                    }
                } while ((candidateFromProxy == null || duplicateOids.contains(candidateFromProxy.jdoGetObjectId()))
                        && currentRsProxy < rsProxies.length);
                if (candidateFromProxy != null) {
                    // Ids from the last proxy need no recording because no later proxy could
                    // repeat them.
                    if (currentRsProxy < rsProxies.length - 1) {
                        duplicateOids.add(candidateFromProxy.jdoGetObjectId());
                    }
                }

                nextObject = candidateFromProxy;
                break;
            }
            case STRATEGY_MIX: {
                PersistenceCapable candidate = null;
                int candidateProxy = 0;
                int activeProxies = 0;
                for (int rsProxyIndex = 0; rsProxyIndex < rsProxies.length; rsProxyIndex++) {
                    ResultSetProxy rsProxy = rsProxies[rsProxyIndex];
                    // The proxy's current object is still its pending candidate if it lost an
                    // earlier comparison.
                    PersistenceCapable candidateFromProxy = (PersistenceCapable) rsProxy.current();
                    // Advances a proxy that has not started yet, or whose current id was already
                    // delivered; recording the winner's id below is what moves the winning proxy
                    // on in the next round.
                    while ((candidateFromProxy == null && rsProxy.hasNext())
                            || (candidateFromProxy != null && duplicateOids.contains(candidateFromProxy.jdoGetObjectId()))) {
                        candidateFromProxy = getNextCandidate(rsProxy);
                    }
                    if (candidateFromProxy != null) {
                        activeProxies++;

                        if (candidate == null
                                || (comparator != null && comparator.compare(candidateFromProxy, candidate) == -1)) {
                            candidate = candidateFromProxy;
                            candidateProxy = rsProxyIndex;
                        }
                    }
                }

                if (candidate != null) {
                    nextObject = candidate;
                    nextRsProxy = candidateProxy;
                    // While other proxies are still active, the winner's id is recorded. Otherwise
                    // the remaining proxy is read directly, and its next() call moves past the
                    // object delivered now.
                    if (activeProxies > 1) {
                        duplicateOids.add(nextObject.jdoGetObjectId());
                    } else {
                        strategy = STRATEGY_SINGLE;
                        currentRsProxy = nextRsProxy;
                    }
                }
                break;
            }
            default:
                break;
            }
        }

        return (nextObject != null) ? true : false;
    }

    public Object next() {
        if (hasNext()) {
            currentObject = nextObject;
            nextObject = null;
            if (strategy == STRATEGY_MIX) {
                currentRsProxy = nextRsProxy;
                nextRsProxy = -1;
            }
        } else {
            currentObject = null;
            // After exhaustion, every later hasNext falls to the default case and reports false.
            strategy = STRATEGY_EMPTY;
        }
        return currentObject;
    }

    public boolean validateCurrent() {
        return currentObject != null;
    }

    public boolean bestSupportRealSize() {
        // True only when every child proxy reports true.
        for (int i = 0; i < rsProxies.length; i++) {
            if (!rsProxies[i].bestSupportRealSize()) {
                return false;
            }
        }
        return true;
    }

    public int realSize() {
        int realSize = 0;
        for (int i = 0; i < rsProxies.length; i++) {
            ResultSetProxy proxy = rsProxies[i];
            // A child reporting Integer.MAX_VALUE makes the total Integer.MAX_VALUE instead of
            // being added to it.
            if (proxy.realSize() == Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
            realSize += proxy.realSize();
        }
        return realSize;
    }

    public int size() {
        int size = 0;
        for (int i = 0; i < rsProxies.length; i++) {
            ResultSetProxy proxy = rsProxies[i];
            // Follows the same Integer.MAX_VALUE rule as realSize.
            if (proxy.size() == Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
            size += proxy.size();
        }
        return size;
    }

    public void close() {
        for (int i = 0; i < rsProxies.length; i++) {
            rsProxies[i].close();
        }
    }

    public void closeResources() {
        for (int i = 0; i < rsProxies.length; i++) {
            rsProxies[i].closeResources();
        }
        // Forgets the delivered ids once the children have released their resources.
        duplicateOids.clear();
    }

    public int getCurrentIndex() {
        // Inverse of get: the proxy index plus the proxy count times that proxy's own index.
        return currentRsProxy + rsProxies.length * rsProxies[currentRsProxy].getCurrentIndex();
    }

}
