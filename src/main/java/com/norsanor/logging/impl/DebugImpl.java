/*
 * Keeps debug-section domains in a HashMap keyed by name, so a repeated name replaces the earlier
 * domain and getDomains returns them in no fixed order.
 */
package com.norsanor.logging.impl;

import com.norsanor.logging.conf.Debug;
import com.norsanor.logging.conf.Domain;

import java.util.HashMap;
import java.util.Map;

public class DebugImpl implements Debug {
    public void addDomain(Domain domain) {
        m_domains.put(domain.getName(), domain);
    }

    public Domain[] getDomains() {
        return (Domain[]) m_domains.values().toArray(PROTO_DOMAIN);
    }

    private Map m_domains = new HashMap();
    private static final Domain[] PROTO_DOMAIN = new Domain[0];
}
