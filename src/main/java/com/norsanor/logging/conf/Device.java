/*
 * A typed output device carrying string key/value properties, serializable with the configuration.
 */
package com.norsanor.logging.conf;

import java.io.Serializable;
import java.util.Properties;

public interface Device extends Serializable {
    public String getType();

    public void addProperty(String key, String value);

    public Properties getProperties();
}
