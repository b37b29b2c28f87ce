/*
 * Stores a logging configuration in memory. Domains and devices live in HashMaps keyed by domain
 * name and device type, so a second entry with the same key replaces the first. The array getters
 * return entries in no fixed order.
 */
package com.norsanor.logging.impl;

import com.norsanor.logging.conf.Debug;
import com.norsanor.logging.conf.Device;
import com.norsanor.logging.conf.Domain;
import com.norsanor.logging.conf.LoggingConfiguration;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationImpl implements LoggingConfiguration {
    public void setExternalConfigurationResource(String resource) {
        m_extCRes = resource;
    }

    public String getExternalConfigurationResource() {
        return m_extCRes;
    }

    /**
     * Replaces any domain with the same name; HashMap also accepts a null name as a key.
     */
    public void addDomain(Domain domain) {
        m_domains.put(domain.getName(), domain);
    }

    public void addDomain(String name) {
        Domain domain = new DomainImpl(name);
        m_domains.put(domain.getName(), domain);
    }

    public Domain[] getDomains() {
        return (Domain[]) m_domains.values().toArray(PROTO_DOMAIN);
    }

    public void setDebug(Debug debug) {
        m_debug = debug;
    }

    public Debug getDebug() {
        return m_debug;
    }

    /**
     * The device map is created on the first add, so a configuration without devices allocates
     * none.
     */
    public void addDevice(Device device) {
        if (m_devices == null)
            m_devices = new HashMap();
        m_devices.put(device.getType(), device);
    }

    public void addDevice(String type) {
        if (m_devices == null)
            m_devices = new HashMap();
        Device device = new DeviceImpl(type);
        m_devices.put(device.getType(), device);
    }

    /**
     * With no devices the shared zero-length array is returned; because it is empty, callers
     * cannot change it.
     */
    public Device[] getDevices() {
        if (m_devices == null)
            return PROTO_DEVICE;
        else
            return (Device[]) m_devices.values().toArray(PROTO_DEVICE);
    }

    public void setEnabled(boolean b) {
        m_enabled = b;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    private static final long serialVersionUID = 4753159725949221822L;
    private boolean m_enabled;
    private Debug m_debug;
    private Map m_domains = new HashMap();
    private Map m_devices;
    private String m_extCRes;
    /**
     * The zero-length arrays passed to toArray only fix the element type; toArray allocates a new
     * array of the right size.
     */
    private static final Domain[] PROTO_DOMAIN = new Domain[0];
    private static final Device[] PROTO_DEVICE = new Device[0];
}
