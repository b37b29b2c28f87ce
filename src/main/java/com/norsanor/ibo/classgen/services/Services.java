/*
 * Keeps one static registry for the whole class loader that maps provider names to providers. The
 * first provider registered under a name keeps it.
 */
package com.norsanor.ibo.classgen.services;

import java.util.HashMap;
import java.util.Map;

public class Services {
    protected static Map m_pServiceProviderMap;

    public static boolean registerServiceProvider(ServiceProvider srvPro) {
        // A taken name returns false without replacing the entry, so a later provider with the
        // same name never displaces the first.
        if (m_pServiceProviderMap.containsKey(srvPro.getServiceProviderName())) {
            return false;
        } else {
            m_pServiceProviderMap.put(srvPro.getServiceProviderName(), srvPro);
            return true;
        }
    }

    public static ServiceProvider getServiceProvider(String serviceProviderName) {
        if (m_pServiceProviderMap.containsKey(serviceProviderName)) {
            Object o = m_pServiceProviderMap.get(serviceProviderName);
            if (o instanceof ServiceProvider) {
                return (ServiceProvider) o;
            }
        }
        // Null means no provider is registered under that name.
        return null;
    }

    static {
        m_pServiceProviderMap = new HashMap();
    }
}
