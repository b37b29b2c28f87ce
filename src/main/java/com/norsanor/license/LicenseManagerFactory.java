package com.norsanor.license;

/**
 * Hands out the {@link LicenseManager}. The manager it gives always refuses (no licence exists).
 */
public class LicenseManagerFactory
{
    /**
     * Initialize this instance.
     */
    public LicenseManagerFactory()
    {
    }

    /**
     * Returns the licence manager.
     *
     * @return the licence manager
     * @throws LicenseException if no manager can be had
     */
    public LicenseManager getLicenseManager() throws LicenseException
    {
        return new LicenseManager();
    }
}
