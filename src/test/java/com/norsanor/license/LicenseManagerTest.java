package com.norsanor.license;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LicenseManagerTest {

    @Test
    void validateRefusesNamingProductAndEdition() throws Exception {
        LicenseManager lm = new LicenseManagerFactory().getLicenseManager();
        LicenseException e = assertThrows(LicenseException.class,
                () -> lm.validate("ibo.core", Edition.TYPE_RUNTIME));
        assertTrue(e.getMessage().contains("ibo.core"));
        assertTrue(e.getMessage().contains(Edition.TYPE_RUNTIME));
    }
}
