/*
 * Holds a device's type and a Properties table that is created on the first addProperty.
 */
package com.norsanor.logging.impl;

import com.norsanor.logging.conf.Device;

import java.util.Properties;

public class DeviceImpl implements Device {
    public DeviceImpl(String type) {
        m_type = type;
    }

    public String getType() {
        return m_type;
    }

    /**
     * Properties extends Hashtable, so a null key or value throws NullPointerException.
     */
    public void addProperty(String key, String value) {
        if (m_props == null)
            m_props = new Properties();
        m_props.put(key, value);
    }

    public Properties getProperties() {
        // Returns a copy, so callers cannot change the device's own table; the result is null
        // until a property has been added.
        return (m_props != null) ? (Properties) m_props.clone() : null;
    }

    private static final long serialVersionUID = 2904421506161767831L;
    private String m_type;
    private Properties m_props;
}
