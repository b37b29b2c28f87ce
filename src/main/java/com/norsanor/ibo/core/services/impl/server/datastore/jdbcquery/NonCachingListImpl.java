/*
 * Wraps a ResultSetProxy as a list that walks forward through the proxy and counts only entries
 * the proxy validates. It keeps the last returned entry and, when asked, a map from list index to
 * proxy index so earlier entries can be fetched again.
 */
package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.ibo.core.services.NamingService;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery.rsproxy.ResultSetProxy;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;

import java.util.HashMap;
import java.util.Map;

public class NonCachingListImpl extends AbstractListImpl {
    private int lastIndex = -1;

    private Object lastObject = null;

    private Map indexCache = new HashMap();

    public NonCachingListImpl(NamingService namingService, ResultSetProxy proxy, int fetchSize, boolean useListCache,
            IQLQuery iql) {
        super(namingService, proxy, fetchSize, useListCache, iql);
    }

    /**
     * Advances the proxy until the index-th validated entry is reached, or returns null once the
     * proxy runs out; asking again for the last index returns the held object without touching the
     * proxy.
     */
    public Object get(int index, boolean useListCache) {
        if (index == lastIndex) {
            return lastObject;
        }
        Object value = null;

        if(resultSetProxy != null) {
            if (useListCache && index <= lastIndex) {
                // indexCache is filled only by reads made with useListCache set.
                int proxyIndex = ((Integer)indexCache.get(new Integer(index))).intValue();

                return resultSetProxy.get(proxyIndex);
            }
            do {
                value = null;

                if(resultSetProxy.hasNext()){
                    value = resultSetProxy.next();

                    if (resultSetProxy.validateCurrent()) {
                        lastIndex++;

                        lastObject = value;

                        if (useListCache) {
                            indexCache.put(new Integer(lastIndex), new Integer(
                                    resultSetProxy.getCurrentIndex()));
                        }
                    }
                }
            } while (lastIndex < index && value != null);
            return value;
        } else {
            return value;
        }
    }

    public int size() {
        if(resultSetProxy != null) {
            return resultSetProxy.size();
        } else {
            return lastIndex + 1;
        }
    }
}
