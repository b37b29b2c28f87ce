package com.norsanor.license;

/**
 * Editions a product is checked against.
 */
public class Edition
{
    /** Edition needed by the runtime (persistence manager factory, caches). */
    public static final String TYPE_RUNTIME = "runtime";

    /** Edition needed by the tools and the IDE. */
    public static final String TYPE_ENTERPRISE = "enterprise";

    private Edition()
    {
    }
}
