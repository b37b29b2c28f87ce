/*
 * Checks that the configuration service decodes encrypted user name and password values from a
 * test configuration resource, reading them through the first connection resource's factory
 * properties.
 */
package com.norsanor.ibo.security.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.norsanor.ibo.conf.impl.ConfigurationServiceImpl;
import com.norsanor.ibo.core.services.rm.FactoryProperties;

class BasicSecurityProviderTest {

    @Test
    void configurationReaderDecodesEncryptedCredentials() {
        // values written by: EncryptTool -text admin / -text secret
        ConfigurationServiceImpl cs =
                new ConfigurationServiceImpl("/com/norsanor/ibo/security/impl/ibo-config-encrypted.xml");
        // The first connection resource in the file holds the encrypted credentials;
        // FactoryProperties gives them back already decoded.
        FactoryProperties fp = cs.getConnectionResources()[0].getFactoryProperties();
        assertEquals("admin", fp.getUserName());
        assertEquals("secret", fp.getPassword());
    }
}
