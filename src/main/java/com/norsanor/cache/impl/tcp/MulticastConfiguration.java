/*
 * Reads the multicast port and group address from the shared-cache section of a configuration.
 * When a value cannot be decoded it falls back to a built-in default and logs a warning. Sender
 * and receiver each build their own instance from the same configuration, so both use the same
 * port and group.
 */
package com.norsanor.cache.impl.tcp;

import com.norsanor.cache.D;
import com.norsanor.cache.conf.CacheConfiguration;
import com.norsanor.cache.conf.ConfProperty;

import java.net.InetAddress;

public class MulticastConfiguration {

    public MulticastConfiguration(CacheConfiguration conf) {

        ConfProperty port = conf.getSharedCacheConfiguration().getProperty(PORT);
        if( port != null ) {
            try {
                // A non-String value and a non-numeric string both land in the catch, and either
                // one gives the default port 5000.
                m_port = Integer.parseInt((String)port.getValue());
            } catch( Exception e ) {
                D.warn( D.CACHE_TCP, "TCP port not decoded (setting port to default value)" );
                m_port = DEFAULT_PORT;
            }
        } else {
            m_port = DEFAULT_PORT;
        }

        ConfProperty addr = conf.getSharedCacheConfiguration().getProperty( MULTICAST_ADDRESS );
        if (addr != null) {
            try {
                m_mcAddress = (String)addr.getValue();
                // getByName may resolve a host name; if it fails, m_address stays null and the
                // default below is used.
                m_address = InetAddress.getByName(m_mcAddress);
            } catch( Exception e ) {
                D.warn( D.CACHE_TCP, "TCP multicast address not decoded (setting address to default value)" );
            }
        }

        // If the default also fails to resolve, m_address remains null while m_mcAddress holds the
        // default string.
        if (m_address == null) {
            try {
                m_mcAddress = DEFAULT_MULTICAST_ADDRESS;
                m_address = InetAddress.getByName( m_mcAddress );
            } catch (Exception e) {
                D.warn( D.CACHE_TCP, "TCP default multicast address not decoded (cache maybe unstable)" );
            }
        }

    }

    public int getPort() {
    	return m_port;
    }

    public InetAddress getInetAddress() {
        return m_address;
    }

    public void logConfiguration() {
        D.info( D.CACHE_TCP, "   Port: "+m_port );
        D.info( D.CACHE_TCP, "   Address: "+m_mcAddress );
        D.info( D.CACHE_TCP, "   InetAddress: "+m_address );
    }

    private static final String PORT =
        "port";

    private static final int DEFAULT_PORT =
        5000;

    private static final String MULTICAST_ADDRESS =
        "multicast-address";

    private static final String DEFAULT_MULTICAST_ADDRESS =
        "225.4.5.6";

    private int m_port;
    private String m_mcAddress;
    private InetAddress m_address;
}
