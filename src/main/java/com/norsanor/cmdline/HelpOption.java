package com.norsanor.cmdline;

/**
 * Simple help option who's parse method will return true.
 * An exception or calling the isSet method will indicate that the option is specified.
 */
public class HelpOption extends SimpleOption
{

    /**
     * Matches -h or -help; parsing consumes nothing and yields Boolean.TRUE.
     */
    public HelpOption()
    {
        super(new String[] { "h", "help" });
    }

}
