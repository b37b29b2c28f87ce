/*
 * Collects logging domains declared inside a debug section of the configuration.
 */
package com.norsanor.logging.conf;

public interface Debug {
    public void addDomain(Domain domain);

    public Domain[] getDomains();
}
