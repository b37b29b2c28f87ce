package com.norsanor.license;

import com.norsanor.util.GenericException;

/**
 * A licence check has refused a product.
 */
public class LicenseException extends GenericException
{
    /**
     * Initialize this instance.
     *
     * @param message
     */
    public LicenseException(String message /* nls */)
    {
        super(message);
    }
}
