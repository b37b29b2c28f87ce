package com.norsanor.license;

/**
 * Licence check.
 * <p>
 * NO LICENCE EXISTS FOR THIS PROGRAM. This check always refuses: {@link #validate(String, String)}
 * throws a {@link LicenseException} for every product and every edition. There is no key, no
 * property, no file, no date and no class that lets it pass, and none may be added.
 */
public class LicenseManager
{
    /**
     * Initialize this instance.
     */
    LicenseManager()
    {
    }

    /**
     * Checks the licence of a product in an edition. There is no licence, so this always refuses.
     *
     * @param product id of the product, e.g. "ibo.core"
     * @param edition one of the <code>Edition.TYPE_*</code> constants
     * @throws LicenseException always, naming the product and the edition
     */
    public void validate(String product, String edition) throws LicenseException
    {
        throw new LicenseException("No valid license for product '" + product
                + "', edition '" + edition + "'");
    }
}
