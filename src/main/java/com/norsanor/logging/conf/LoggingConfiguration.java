/*
 * Contract for the whole logging setup: an enabled flag, an external resource name, an optional
 * debug section, and lists of domains and devices that can be added either as objects or by name.
 */
package com.norsanor.logging.conf;

import java.io.Serializable;

public interface LoggingConfiguration extends Serializable {
    /**
     * Used by the reader when no resource name is given; the leading slash makes the lookup start
     * at the classpath root.
     */
    public static final String DEFAULT_CONFIGURATION_FILE = "/ibo-config.xml";

    public void setEnabled(boolean b);

    public boolean isEnabled();

    public void setExternalConfigurationResource(String resource);

    public String getExternalConfigurationResource();

    public void setDebug(Debug debug);

    public Debug getDebug();

    public void addDomain(Domain domain);

    public void addDomain(String domain);

    public Domain[] getDomains();

    public void addDevice(Device device);

    public void addDevice(String type);

    public Device[] getDevices();
}
